/*
 * Base for objects whose public fields travel as encrypted strings. encodeValues and decodeValues
 * walk the public fields by reflection, pass each String through SecurityUtil's Triple DES CBC
 * helpers, and recurse into ArrayList fields; toJson serializes the object with Gson. The CBC
 * ciphers must already be set through SecurityUtil.setTripleDesKeyAndIV.
 */
package com.garvirio.crema.module.network.object;

import android.util.Base64;

import com.google.gson.Gson;
import com.garvirio.crema.module.network.security.SecurityUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class KEPH_JSON_OBJECT
{
	static byte[]	_iv			= Base64.decode("a3ZnIRCNQio=".getBytes(), Base64.DEFAULT);
	static byte[]	_key		= Base64.decode("ldHQoiJTVucrBbXRjz0QA+NmAGViOfXB".getBytes(), Base64.DEFAULT);
	
	static Gson _gson = new Gson();

	/**
	 * The second argument reaches decryptTripleDesCBC as the charset name for reading value, and a
	 * null result becomes an empty string.
	 */
	public String decode(String value, String key)
	{
		String decryptValue	= SecurityUtil.decryptTripleDesCBC(value, key);

		if (decryptValue == null)
		{
			decryptValue	= "";
		}

		return decryptValue;
	}

	public void decodeValues(String key)
	{
		try
		{
			// getFields returns public fields, inherited ones included. Null fields match neither
			// instanceof test and are skipped, and any exception stops the walk with earlier
			// fields already decoded.
			Field[] fields = getClass().getFields();

			for ( Field field : fields )
			{
				if (field.get(this) instanceof String)
				{
					field.set(this, decode((String) field.get(this), key).trim());
				}
				if (field.get(this) instanceof ArrayList)
				{
					// Elements are assumed to be KEPH_JSON_OBJECT; any other element type throws
					// and ends the walk in the catch below.
					@SuppressWarnings("unchecked")
					ArrayList<KEPH_JSON_OBJECT> list = (ArrayList<KEPH_JSON_OBJECT>) field.get(this);
					for ( KEPH_JSON_OBJECT item : list )
					{
						item.decodeValues(key);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String encode(String value, String key)
	{
		String encryptValue	= SecurityUtil.encryptTripleDesCBC(value, key);
		if (encryptValue == null)
		{
			encryptValue = "";
		}
		return encryptValue;
	}

	public void encodeValues(String key)
	{
		Field[]	fields	= getClass().getFields();

		try
		{
			for ( Field f : fields )
			{
				if (f.get(this) instanceof String)
				{
					// There is no trim here because encryptTripleDesCBC already trims its Base64
					// output.
					f.set(this, encode((String) f.get(this), key));
				}
				if (f.get(this) instanceof ArrayList)
				{
					@SuppressWarnings("unchecked")
					ArrayList<KEPH_JSON_OBJECT> list = (ArrayList<KEPH_JSON_OBJECT>) f.get(this);
					for ( KEPH_JSON_OBJECT item : list )
					{
						item.encodeValues(key);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<String> getFieldNameArray()
	{
		Field[]	fields	= getClass().getFields();
		
		ArrayList<String>	fieldArray	= new ArrayList<>();
		
		for ( Field f : fields )
		{
			fieldArray.add( f.getName() );
		}
		
		return fieldArray;
	}

	/**
	 * Gson skips static fields by default, so only instance fields appear.
	 */
	public String toJson()
	{
		return _gson.toJson(this);
	}
}
