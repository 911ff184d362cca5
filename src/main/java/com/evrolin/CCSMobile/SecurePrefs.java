/*
 * Stores string preferences encrypted with AesCipher as hex, through a single instance that
 * initialize must create before getInstance returns non-null. On its first empty read, a key
 * ending in "_X" takes over a plain value saved under the same key without the suffix, re-stores
 * it encrypted and deletes the plain entry.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SecurePrefs
{
	static SecurePrefs instance;
	private SharedPreferences prefs;
	/**
	 * Every value goes through this one cipher; changing the key string makes existing values fail
	 * to decrypt, and get turns that into "".
	 */
	private AesCipher cipher = new AesCipher("PLACEHOLDER_ENCRYPTION_KEY");

	private SecurePrefs(Context context)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	static SecurePrefs getInstance()
	{
		return(instance);
	}

	static void initialize(Context context)
	{
		if(instance == null)
		{
			instance = new SecurePrefs(context);
		}
	}

	String get(String key)
	{
		String value = prefs.getString(key, "");
		if(value.length() == 0)
		{
			// For example "pin_X" maps to "pin"; a key shorter than two characters makes substring
			// throw.
			String unmappedKey = key.substring(0, key.length() - 2);
			if(key.endsWith("_X") && prefs.contains(unmappedKey))
			{
				value = prefs.getString(unmappedKey, "");
				put(key, value);
			}
		}
		else
		{
			value = cipher.decrypt(value);
			if(value == null)
				value = "";
		}

		return(value);
	}

	void put(String key, String value)
	{
		SharedPreferences.Editor e = prefs.edit();
		e.putString(key, cipher.encrypt(value));
		String unmappedKey = key.substring(0, key.length() - 2);
		if(key.endsWith("_X") && prefs.contains(unmappedKey))
		{
			e.remove(unmappedKey);
		}
		e.commit();
	}

}
