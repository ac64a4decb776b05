/*
 * Wraps one Android SharedPreferences file in a process-wide singleton with typed getters and
 * setters, each setter writing through at once with commit. getInstance binds the shared instance
 * to a named file, so every holder uses that file until getInstance names another. A pluggable key
 * filter decides per key whether string values are Base64-encoded on write and decoded on read.
 */
package com.garvirio.crema.module.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class JHPreferenceManager {

	private SharedPreferences _pref;
	private SharedPreferences.Editor _editor;
	/**
	 * Defaults to a filter that marks no key, so strings are stored unchanged until
	 * setEncryptionKey replaces it.
	 */
	private EncryptionKey _encryptionKey = new NoEncryptionKey(); 
	
	private static JHPreferenceManager _instance;
	
	private JHPreferenceManager() {}
	
	private void loadSharedPreference(Context context, String prefXmlName) {
		// A null context keeps whatever file the instance was bound to before.
		if (context == null) {
			return;
		}
		
		_pref = context.getSharedPreferences(prefXmlName, Context.MODE_PRIVATE);
        _editor = _pref.edit();	
	}
	
	public static JHPreferenceManager getInstance(Context context, String prefXmlName) {
		if (_instance == null)  {
			_instance = new JHPreferenceManager();
		}
		
		// Runs on every call, not only on creation, so the name given here rebinds the instance
		// for all callers.
		_instance.loadSharedPreference(context, prefXmlName);
		return _instance;
	}
	
	public static JHPreferenceManager getInstance(Context context) {
		return getInstance(context, "pref");
	}
	
	public void setBoolean(String Key, boolean bVal) {
		_editor.putBoolean(Key, bVal);
		_editor.commit();
	}

	public boolean getBoolean(String Key) {
		return getBoolean(Key, false);
	}

	public boolean getBoolean(String Key, boolean defValue) {
		return _pref.getBoolean(Key, defValue);
	}

	/**
	 * The context argument is not used, so this behaves like setFloat(String, float).
	 */
	public void setFloat(Context context, String Key, float fVal) {
		_editor.putFloat(Key, fVal);
		_editor.commit();
	}
	public void setFloat(String Key, float fVal) {
		_editor.putFloat(Key, fVal);
		_editor.commit();
	}

	public float getFloat(String Key) {
		return getFloat(Key, 0);
	}

	public float getFloat(String Key, float defValue) {
		return _pref.getFloat(Key, defValue);
	}

	public void setInt(String Key, int nVal) {
		_editor.putInt(Key, nVal);
		_editor.commit();
	}

	public int getInt(String Key) {
		return getInt(Key, 0);
	}

	public int getInt(String Key, int defValue) {
		return _pref.getInt(Key, defValue);
	}

	public void setLong(String Key, long nVal) {
		_editor.putLong(Key, nVal);
		_editor.commit();
	}

	public long getLong(String Key) {
		return getLong(Key, 0);
	}

	public long getLong(String Key, int defValue) {
		return _pref.getLong(Key, defValue);
	}
	
	public String encryptedString(String aValue) {
	    // Base64.DEFAULT appends a line break, so "ab" is stored as "YWI=" followed by a newline.
	    return Base64.encodeToString(aValue.getBytes(), Base64.DEFAULT);
	}
	
	public String decryptedString(String aValue)  {
        return new String(Base64.decode(aValue, Base64.DEFAULT));	          
	}
	
	public void setString(String Key, String sVal) {		
		if (_encryptionKey.isEncryptionKey(Key) == true) {
			sVal = encryptedString(sVal);
		}
		
		_editor.putString(Key, sVal);
		_editor.commit();
	}

    public String getString(String Key) {
        return getString(Key, "");
    }

	public String getString(String Key, String defValue) {
		String strResult = _pref.getString(Key, defValue);
		
		// The filter must answer as it did in setString, or encoded text comes back raw or plain
		// text gets decoded.
		if (_encryptionKey.isEncryptionKey(Key) == true) {
			strResult = decryptedString(strResult);
		}
		
		return strResult;
	}
	
	/**
	 * Removes every key in the currently bound file, not only keys this class wrote.
	 */
	public void allClear() {
		_editor.clear();
		_editor.commit();
	}
	
	public static interface EncryptionKey {
		public boolean isEncryptionKey(String keyName);
	}
	
	public class NoEncryptionKey implements JHPreferenceManager.EncryptionKey {
		@Override
		public boolean isEncryptionKey(String keyName) { return false; }
	}
	
	public void setEncryptionKey(EncryptionKey key) {
		_encryptionKey = key;
	}
}
