/*
 * Holds a public enabled flag that starts true; report only logs the bundle and does not check
 * that flag.
 */
package com.torvato.sdk.confuse.report;

import android.os.Bundle;

import com.torvato.open.utils.OUtils;

public class BehaviorReporter {
	public static boolean enabled = true;

	public static void report(Bundle bundle) {
		OUtils.log("report " + bundle);
	}
}
