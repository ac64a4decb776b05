package udk.android.util;

/**
 * A value holder that an inner Runnable can write and its caller read after the run.
 */
public class StateObject<T> {
	public T value;

	public StateObject(T value) {
		this.value = value;
	}
}
