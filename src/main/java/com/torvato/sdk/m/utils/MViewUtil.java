/*
 * Shows an alert dialog with the message and one OK button that runs the given listener.
 */
package com.torvato.sdk.m.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MViewUtil {
	public static void showTips(Context context, String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}
}
