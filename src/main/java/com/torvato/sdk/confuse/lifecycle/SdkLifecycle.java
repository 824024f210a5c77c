/*
 * Exit and logout hooks that only write a fixed line to the SDK log; the context is not read.
 */
package com.torvato.sdk.confuse.lifecycle;

import android.content.Context;

import com.torvato.open.utils.OUtils;

public class SdkLifecycle {
	public static void onExit(Context context) {
		OUtils.log("SdkLifecycle onExit");
	}

	public static void onLogout(Context context) {
		OUtils.log("SdkLifecycle onLogout");
	}
}
