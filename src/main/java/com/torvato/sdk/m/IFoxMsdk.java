/*
 * Gives the game one object through which init, account, pay, role and activity-lifecycle calls
 * reach a single GameSdkController. The game calls doInit first. Until a channel is loaded,
 * account, pay and role calls only log, start and resume are recorded for later, and the other
 * lifecycle calls do nothing.
 */
package com.torvato.sdk.m;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.torvato.open.interfaces.TorvatoCallback;
import com.torvato.sdk.m.controller.GameSdkController;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's entry point for the game. Each call is handed to the GameSdkController.
 */
public class IFoxMsdk {
	/**
	 * Created on the first getInstance call and kept in this static field after that.
	 */
	private static IFoxMsdk instance;

	/**
	 * There is only one controller, so its loaded channel and init flags are shared by every
	 * caller.
	 */
	private final GameSdkController controller = new GameSdkController();

	private IFoxMsdk() {
	}

	/**
	 * synchronized so that two threads making the first call cannot each build an instance.
	 */
	public static synchronized IFoxMsdk getInstance() {
		if (instance == null) {
			instance = new IFoxMsdk();
		}
		return instance;
	}

	public void doInit(Activity activity, String args, IFoxMsdkCallback callback) {
		controller.doInit(activity, args, callback);
	}

	public void userLogin(Activity activity) {
		controller.userLogin(activity);
	}

	public void userSwitch(Activity activity) {
		controller.userSwitch(activity);
	}

	public void userLogout(Activity activity) {
		controller.userLogout(activity);
	}

	public void doExitGame(Activity activity) {
		controller.doExitGame(activity);
	}

	/**
	 * The controller pays with a copy of params, so the game's map is not changed.
	 */
	public void userPay(Activity activity, HashMap<String, String> params) {
		controller.userPay(activity, params);
	}

	public void roleEnterGame(HashMap<String, String> roleData) {
		controller.roleEnterGame(roleData);
	}

	public void roleCreate(HashMap<String, String> roleData) {
		controller.roleCreate(roleData);
	}

	public void roleLevelUp(HashMap<String, String> roleData) {
		controller.roleLevelUp(roleData);
	}

	public void roleChangeName(HashMap<String, String> roleData) {
		controller.roleChangeName(roleData);
	}

	/**
	 * Answers at once through the callback with a JSON object whose code is 1 or 2.
	 */
	public void handle(Activity activity, JSONObject args, TorvatoCallback callback) {
		controller.handle(activity, args, callback);
	}

	/**
	 * Held back, not forwarded, until init has succeeded; onResume behaves the same way.
	 */
	public void onStart() {
		controller.onStart();
	}

	/**
	 * Forwarded as soon as a channel is loaded, whether or not init has succeeded, as are the
	 * lifecycle calls below.
	 */
	public void onRestart() {
		controller.onRestart();
	}

	public void onResume() {
		controller.onResume();
	}

	public void onPause() {
		controller.onPause();
	}

	public void onStop() {
		controller.onStop();
	}

	public void onDestroy() {
		controller.onDestroy();
	}

	public void onNewIntent(Intent intent) {
		controller.onNewIntent(intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		controller.onConfigurationChanged(newConfig);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		controller.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
