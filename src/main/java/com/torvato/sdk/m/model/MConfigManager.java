/*
 * Loads the SDK's properties asset once into a process-wide instance and exposes a few of its
 * values, along with one flag kept in SharedPreferences. A missing or unreadable asset is only
 * logged, which leaves every property null.
 */
package com.torvato.sdk.m.model;

import android.content.Context;

import com.torvato.open.utils.OUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's config asset. The system property torvato.account_server, when set, replaces the
 * account server address.
 */
public class MConfigManager {
	private static final String CONFIG_FILE = "torvato_msdk.properties";
	private static final String UPDATE_SP_NAME = "torvato_update";
	private static MConfigManager instance;

	private final Properties props = new Properties();

	public static synchronized MConfigManager getInstance(Context context) {
		// Only the first call's context is used; later calls return the same instance.
		if (instance == null) {
			instance = new MConfigManager();
			try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
				instance.props.load(in);
			} catch (IOException e) {
				OUtils.log("config " + CONFIG_FILE + " not loaded: " + e);
			}
		}
		return instance;
	}

	public String getPropOrigialValue(String key) {
		return props.getProperty(key);
	}

	public String getChannelClass() {
		return props.getProperty("channel");
	}

	public String getAccountServer() {
		// The system property wins over the asset's account_server; with neither set, this returns
		// null.
		return System.getProperty("torvato.account_server", props.getProperty("account_server"));
	}

	public static boolean getUpdateStartState(Context context, String key) {
		// Reads from its own torvato_update preferences file and gives false for a key that was
		// never stored.
		return context.getSharedPreferences(UPDATE_SP_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
	}
}
