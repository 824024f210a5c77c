/*
 * Keeps the application context from init and shows short toasts with it.
 */
package com.torvato.sdk.m.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void show(String msg) {
		// Until init has run, show does nothing.
		if (appContext != null) {
			Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
