/*
 * Reads and writes int, string and boolean settings in the one private SharedPreferences file
 * named by NAME. Each call looks the file up through the Context it is given, and each put commits
 * synchronously before it returns.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, in one shared preferences file. */
public class SimplePreferences {
	private static final String NAME = "lanveria";

	/**
	 * Every accessor goes through here, so all keys share one file and one namespace.
	 */
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return get(context).getInt(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return get(context).getBoolean(key, defValue);
	}

	/**
	 * commit writes to storage before returning; its boolean result is ignored.
	 */
	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}
}
