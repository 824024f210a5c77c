/*
 * Finishes a login or user-switch result. When the response JSON has an integer field equal to 1
 * and a non-empty string field, that string is copied into the extras bundle. The extras are then
 * logged and passed to onUserSwitchSuccess or onLoginSuccess, based on the flag fixed at
 * construction.
 */
package com.torvato.sdk.m.controller;

import android.os.Bundle;
import android.text.TextUtils;

import com.torvato.open.interfaces.TorvatoCallback;
import com.torvato.open.utils.IiCc;
import com.torvato.sdk.m.IFoxMsdkCallback;

import org.json.JSONObject;

class AccountCallback implements TorvatoCallback {
	final GameSdkController core;
	final Bundle extras;
	final boolean isUserSwitch;
	final IFoxMsdkCallback callback;

	AccountCallback(GameSdkController core, Bundle extras, boolean isUserSwitch, IFoxMsdkCallback callback) {
		this.core = core;
		this.extras = extras;
		this.isUserSwitch = isUserSwitch;
		this.callback = callback;
	}

	@Override
	public void callback(JSONObject data) {
		// A malformed response is only printed, and the success callback below still fires with
		// the extras unchanged.
		try {
			String href = data.optString(IiCc.ee(""));
			int showProtocol = data.optInt(IiCc.ee(""));
			// Both conditions must hold. A missing integer field reads as 0 through optInt, so
			// either that or an empty string leaves the extras untouched.
			if (showProtocol == 1 && !TextUtils.isEmpty(href)) {
				extras.putString(IiCc.ee(""), href);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.isUserSwitch) {
			GameSdkController.log(core, IiCc.ee("") + this.extras);
			callback.onUserSwitchSuccess(this.extras);
		}
		else {
			GameSdkController.log(core, IiCc.ee("") + this.extras);
			callback.onLoginSuccess(this.extras);
		}
	}
}
