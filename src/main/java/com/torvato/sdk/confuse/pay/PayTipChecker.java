/*
 * Keeps in a static field whether the config's pay_tip property is true; it reads false until init
 * runs.
 */
package com.torvato.sdk.confuse.pay;

import com.torvato.sdk.m.model.MConfigManager;

public class PayTipChecker {
	private static boolean payTipEnabled;

	public static void init(MConfigManager config) {
		// parseBoolean gives true only for "true" in any letter case, so a missing key gives
		// false.
		payTipEnabled = Boolean.parseBoolean(config.getPropOrigialValue("pay_tip"));
	}

	public static boolean isPayTipEnabled() {
		return payTipEnabled;
	}
}
