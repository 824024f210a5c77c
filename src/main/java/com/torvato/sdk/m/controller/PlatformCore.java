/*
 * Gives default, empty versions of every channel hook, which a channel subclass overrides, plus
 * shared helpers for login answers and results. GameSdkController calls the hooks and sets
 * platformConfig and platformCallBack on each doInit. mLoginSuccess turns a server answer into an
 * MLoginCallback result, and the handleLoginAndSwitch methods pass results on to the game's
 * callback, choosing login or switch by a flag.
 */
package com.torvato.sdk.m.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvato.open.utils.OUtils;
import com.torvato.sdk.m.IFoxMsdkCallback;
import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.m.model.MConfigManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel base class. GameSdkController loads the subclass named in the config asset and
 * sets its config and callback.
 */
public class PlatformCore {
	/**
	 * Null until doInit sets it, and replaced on every doInit.
	 */
	MConfigManager platformConfig;
	/**
	 * The CoreCallbackWrapper set by doInit; the handleLoginAndSwitch methods throw
	 * NullPointerException if it is still null.
	 */
	IFoxMsdkCallback platformCallBack;

	// ***************************** Base *****************************
	public void mInit(Context context) {}
	/**
	 * Each hook here is empty, so a channel that does not override one just ignores that call.
	 */
	public void mUserLogin(Context context) {}
	public void mUserLogout(Context context) {}
	public void mUserSwitch(Context context) {}
	public void mUserPay(Context context, HashMap<String, String> cchData) {}
	public void mExitGame(Context context) {}

	// ***************************** Role Submit *****************************
	public void mRoleCreate(HashMap<String, String> roleData) {}
	public void serverSelect(HashMap<String, String> roleData) {}
	public void mRoleEnterGame(HashMap<String, String> roleData) {}
	public void mRoleUpgrade(HashMap<String, String> roleData) {}
	public void mRoleUpdate(HashMap<String, String> roleData) {}

	// ***************************** Activity Lifecycle *****************************
	public void mOnCreate(Context context, Bundle bundle) {}
	public void mOnRestart() {}
	public void mOnStart() {}
	public void mOnResume() {}
	public void mOnPause() {}
	public void mOnStop() {}
	public void mOnDestroy() {}
	public void mOnActivityResult(int requestCode, int resultCode, Intent data) {}
	public void mOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
	public void mOnNewIntent(Intent intent) {}
	public void mOnConfigurationChanged(Configuration newConfig) {}
	public void mOnBackPressed() {}
	public void mOnWindowFocusChanged(boolean hasFocus) {}
	public void mOnSaveInstanceState(Bundle outState) {}
	public void mOnRestoreInstanceState(Bundle savedInstanceState) {}

	// ***************************** Common *****************************
	public void sendLog(String msg) {
		OUtils.log(msg);
	}

	public MConfigManager getPlatformConfig() {
		return platformConfig;
	}

	public IFoxMsdkCallback getPlatformCallBack() {
		return platformCallBack;
	}

	/**
	 * Reads the account server's login answer: code 0 with data {token, nickname, headurl} is a
	 * success; anything else fails with its msg, or with the whole answer when it has none.
	 */
	public void mLoginSuccess(String response, MLoginCallback callback) {
		Bundle bundle = null;
		// Starts as the raw answer, so an answer that is not JSON, or that has no msg, goes to
		// onFail whole.
		String error = response;
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.optJSONObject("data");
			// Success needs both code 0 and a data object, and a missing code counts as -1. E.g.
			// {"code":0,"data":{"token":"t"}} gives token "t" with nickname and headurl "".
			if (json.optInt("code", -1) == 0 && data != null) {
				bundle = new Bundle();
				bundle.putString("token", data.optString("token"));
				bundle.putString("nickname", data.optString("nickname"));
				bundle.putString("headurl", data.optString("headurl"));
			} else if (!TextUtils.isEmpty(json.optString("msg"))) {
				error = json.optString("msg");
			}
		} catch (JSONException e) {
			// This is only logged; bundle stays null, so onFail gets the raw text.
			sendLog("login answer not JSON: " + response);
		}
		if (bundle != null) {
			callback.onSuccess(bundle);
		} else {
			callback.onFail(error);
		}
	}

	public void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
		// isSwitch picks which of the game's callbacks hears the result.
		if (isSwitch) {
			platformCallBack.onUserSwitchSuccess(bundle);
		} else {
			platformCallBack.onLoginSuccess(bundle);
		}
	}

	public void handleLoginAndSwitchCallbackFail(boolean isSwitch, String error) {
		if (isSwitch) {
			platformCallBack.onUserSwitchFail(error);
		} else {
			platformCallBack.onLoginFail(error);
		}
	}

	public JSONObject mapToJson(HashMap<String, String> map) {
		// Copies each entry into a new JSON object; userPay uses it to build the cch data.
		return new JSONObject(map);
	}
}
