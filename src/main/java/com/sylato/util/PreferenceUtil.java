/*
 * Singleton over the default SharedPreferences. init must run before any other method, because
 * preferences stays null until then and every call would throw NullPointerException.
 */
package com.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings store (the default SharedPreferences), set up once by the Application.
 */
public class PreferenceUtil {
	private static final PreferenceUtil instance = new PreferenceUtil();
	private SharedPreferences preferences;

	public static PreferenceUtil getInstance() {
		return instance;
	}

	public void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, blocking the calling thread until the write is done.
		preferences.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public String getString(String key) {
		// Returns null when the key is absent.
		return preferences.getString(key, null);
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}
