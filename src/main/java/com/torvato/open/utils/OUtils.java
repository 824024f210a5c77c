/*
 * Writes info-level messages under one fixed tag; a null message is logged as "null".
 */
package com.torvato.open.utils;

import android.util.Log;

public class OUtils {
	private static final String TAG = "TorvatoSdk";

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
