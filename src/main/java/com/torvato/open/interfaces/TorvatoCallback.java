/*
 * A callback that takes one JSON object; the constants are key names used in those objects.
 */
package com.torvato.open.interfaces;

import org.json.JSONObject;

public interface TorvatoCallback {
	String MODULE_NAME = "module";
	String EVENT_NAME = "event";
	String ARGS_CODE = "code";

	void callback(JSONObject args);
}
