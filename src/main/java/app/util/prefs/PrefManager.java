/*
 * Wraps one SharedPreferences file behind a single process-wide instance. Each getInstance call
 * re-points that instance at the named file, so every holder reads and writes the last caller's
 * file. Writes commit through one Editor created at init. Strings pass through Base64 when the
 * KeyChecker flags the key, which the default checker never does.
 */
package app.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * @class PrefManager
 * @brief Preference
 */
public class PrefManager
{
	// Singletone pattern
	private static PrefManager instance;
	
	
	
	
	
	// Members
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * DefaultKeyChecker returns false for every key, so with this checker no value is
	 * Base64-encoded on write or decoded on read.
	 */
	private KeyChecker keyChecker = new DefaultKeyChecker();

    // Interface - 키 판별 인터페이스
    public interface KeyChecker
    {
        // 암호화 되었는지 아닌지를 검사한다
        public boolean isEncrypted(String key);
    }
	
	
	
	
	
	// Singletone pattern : private constructor
	private PrefManager()
	{
		// Do nothing..
	}
	
	public static PrefManager getDefault(Context context)
	{
		return getInstance(context, "pref");
	}
	
	/**
	 * A null context skips init and keeps whichever file was loaded before. On the very first call
	 * this leaves prefs and editor null.
	 */
	public static PrefManager getInstance(Context context, String appName)
	{
		if (instance == null)
			instance = new PrefManager();

		instance.init(context, appName);

		return instance;
	}




	
	private void init(Context context, String appName)
	{
		if (context == null)
			return;

		prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	
	
	//--------------------------------------------------
    // put 
    //--------------------------------------------------
    public void putString(String key, String value)
    {
        if(keyChecker.isEncrypted(key))
            value = encodeBase64(value);
        
        editor.putString(key, value);
        // commit writes synchronously before returning, unlike remove, which uses apply.
        editor.commit();
    }

    public void putInt(String key, int value)
    {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value)
    {
        editor.putLong(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value);
        editor.commit();
    }

	
	//--------------------------------------------------
    // get 
    //--------------------------------------------------
	public float getFloat(String key, float defaultValue)
	{
		return prefs.getFloat(key, defaultValue);
	}

	
    public String getString(String key)
    {
        return getString(key, "");
    }
    
    
    public String getString(String key, String defaultValue)
	{
	    String result = prefs.getString(key, defaultValue);
        
	    // Decoding on read mirrors the encoding in putString. For a flagged key the default value
	    // is decoded as well, so it must itself be Base64 text.
	    if(keyChecker.isEncrypted(key))
            result = decodeBase64(result);
	    
		return result;
	}

	
	public int getInt(String key)
	{
		return getInt(key, 0);
	}
    
    
    public int getInt(String key, int defaultValue)
	{
		return prefs.getInt(key, defaultValue);
	}




	public boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}
	
	public boolean getBoolean(String key, boolean defaultValue)
	{
		return prefs.getBoolean(key, defaultValue);
	}	
	
	
	//--------------------------------------------------
	// 기타 함수
	//--------------------------------------------------
	public boolean contains(String key)
	{
		return prefs.contains(key);
	}
	
	public void remove(String key)
	{
		editor.remove(key);
		editor.apply();
	}
	
	
	//--------------------------------------------------
    // base64 encrypt / decrypt
    //--------------------------------------------------
    public String encodeBase64(String rawStr)
    {
        // getBytes uses the platform default charset and Base64.DEFAULT inserts line breaks;
        // decodeBase64 reverses both with the same settings.
        return Base64.encodeToString(rawStr.getBytes(), Base64.DEFAULT);
    }
    
    public String decodeBase64(String base64Str)
    {
        return new String(Base64.decode(base64Str, Base64.DEFAULT));
    }
	
	
	//--------------------------------------------------
    // inner class - 디폴트 키 판별기
    //--------------------------------------------------
	public class DefaultKeyChecker implements KeyChecker
	{
		@Override
		public boolean isEncrypted(String key)
		{
			return false;
		}
	}
}
