/*
 * Wraps a native map object reached through an int handle that newCreate returns. Each public
 * method forwards to the matching native method. Once the handle is 0, each returns nothing, 0 or
 * null instead of calling native code. dispose releases the native object and zeroes the handle,
 * so later calls, including the one from finalize, do nothing.
 */
package udk.android.util;

/**
 * Java Native 객체로 구현한 Fast Access Map
 */
public class NativeHistoricalBinaryMap {
	
	// ### MAGIC METHOD ########################################

	private int nativeHandle = 0;

	/**
	 * 생성자
	 *
	 */
	public NativeHistoricalBinaryMap() {
		// If newCreate returns 0, the object stays inert, since every public method treats 0 as no
		// native object.
		nativeHandle = newCreate();
	}

	/**
	 * 소멸자
	 *
	 */
	@Override
	protected void finalize() throws Throwable {
		// Runs when the collector reclaims the object; after an explicit dispose it does nothing.
		dispose();
	}

	// ### JNI METHODS ########################################

	private native int newCreate();
	private native void clear(int nativeHandle);
	private native void dispose(int nativeHandle);
	private native int size(int nativeHandle);
	private native void put(int nativeHandle, String key, byte[] data);
	private native byte[] getDataFromLocation(int nativeHandle, int location);
	private native byte[] getDataFromKey(int nativeHandle, String key);
	private native byte[] getDataFromFirst(int nativeHandle);
	private native byte[] getDataFromLast(int nativeHandle);
	private native void removeFromLocation(int nativeHandle, int location);
	private native void removeFromKey(int nativeHandle, String key);
	private native void removeFirst(int nativeHandle);
	private native void removeLast(int nativeHandle);

	// ### PUBLIC API ########################################

	public void clear() {
		if (nativeHandle == 0) {
			return;
		}
		clear(nativeHandle);
	}

	public void dispose() {
		if (nativeHandle == 0) {
			return;
		}
		dispose(nativeHandle);
		// Zeroing the handle keeps a second dispose from passing a released handle to native code.
		nativeHandle = 0;
	}

	public int size() {
		if (nativeHandle == 0) {
			// Returns 0 both for an empty map and for a disposed one.
			return 0;
		}
		return size(nativeHandle);
	}

	public void put(String key, byte[] data) {
		if (nativeHandle == 0) {
			return;
		}
		put(nativeHandle, key, data);
	}

	public byte[] getFromLocation(int location) {
		if (nativeHandle == 0) {
			return null;
		}
		return getDataFromLocation(nativeHandle, location);
	}

	public byte[] getFromKey(String key) {
		if (nativeHandle == 0) {
			return null;
		}
		return getDataFromKey(nativeHandle, key);
	}

	public byte[] getFirst() {
		if (nativeHandle == 0) {
			return null;
		}
		return getDataFromFirst(nativeHandle);
	}

	public byte[] getLast() {
		if (nativeHandle == 0) {
			return null;
		}
		return getDataFromLast(nativeHandle);
	}

	public void removeFromLocation(int location) {
		if (nativeHandle == 0) {
			return;
		}
		removeFromLocation(nativeHandle, location);
	}

	public void removeFromKey(String key) {
		if (nativeHandle == 0) {
			return;
		}
		removeFromKey(nativeHandle, key);
	}

	public void removeFirst() {
		if (nativeHandle == 0) {
			return;
		}
		removeFirst(nativeHandle);
	}

	public void removeLast() {
		if (nativeHandle == 0) {
			return;
		}
		removeLast(nativeHandle);
	}

}
