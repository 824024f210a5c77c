/*
 * Reads and writes ints, longs and strings in private SharedPreferences files. Int and long values
 * use the fixed torvato_sdk file, while the string methods take the file name from the caller, as
 * PayOrderCache does.
 */
package com.torvato.open.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers. A value stored under the key with another type reads as the default.
 */
public class SpUtils {
	private static final String SP_NAME = "torvato_sdk";

	private static SharedPreferences sp(Context context, String spName) {
		// MODE_PRIVATE keeps the file to this app; the same name always opens the same
		// preferences.
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public static int get(Context context, String key, int def) {
		try {
			// def comes back both when the key is absent and, through the catch, when the key
			// holds another type.
			return sp(context, SP_NAME).getInt(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static long getLong(Context context, String key, long def) {
		try {
			return sp(context, SP_NAME).getLong(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static String get(Context context, String spName, String key, String def) {
		try {
			return sp(context, spName).getString(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static void put(Context context, String key, int value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// get that follows already sees the new value.
		sp(context, SP_NAME).edit().putInt(key, value).apply();
	}

	public static void putLong(Context context, String key, long value) {
		sp(context, SP_NAME).edit().putLong(key, value).apply();
	}

	public static void put(Context context, String spName, String key, String value) {
		sp(context, spName).edit().putString(key, value).apply();
	}
}
