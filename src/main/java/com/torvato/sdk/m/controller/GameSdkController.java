/*
 * Holds the loaded channel, a PlatformCore, together with the init state, and routes every
 * IFoxMsdk call to it. doInit loads the channel class by name once. On each call it then gives the
 * channel the config and a CoreCallbackWrapper, calls mOnCreate for a new activity, and calls
 * mInit. Account, pay and role calls pass through ready(). Lifecycle calls need a loaded channel,
 * and start and resume also wait for initSucceeded.
 */
package com.torvato.sdk.m.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torvato.open.interfaces.TorvatoCallback;
import com.torvato.open.utils.OUtils;
import com.torvato.sdk.confuse.pay.PayTipChecker;
import com.torvato.sdk.m.IFoxMsdkCallback;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.m.model.constant.MsdkConstant;
import com.torvato.sdk.m.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs each IFoxMsdk call through the channel (the PlatformCore named in the config asset). A start
 * or resume that comes before init succeeds is held until CoreCallbackWrapper.onInitSuccess.
 */
public class GameSdkController {
	/**
	 * Both handlers are static and bound to the main looper, so every controller shares them and
	 * their posted work runs on the UI thread.
	 */
	static final Handler delayHandler = new Handler(Looper.getMainLooper());
	static final Handler timeoutHandler = new Handler(Looper.getMainLooper());

	Context context;
	final StatLogger statLogger = new StatLogger();
	final Lifecycle lifecycle = new Lifecycle();
	boolean statInited;
	/**
	 * Set when onStart or onResume comes before initSucceeded, in place of forwarding the call.
	 */
	boolean pendingStart;
	boolean pendingResume;
	boolean pendingLogStart;
	boolean pendingLogResume;

	private PlatformCore channel;
	private Activity activity;
	/**
	 * True from the start of doInit until finishInit runs; while it is true, later doInit calls
	 * return at once.
	 */
	private boolean initing;
	/**
	 * Set only by afterInitSuccess; onStart and onResume check it.
	 */
	private boolean initSucceeded;

	static void log(GameSdkController core, String msg) {
		OUtils.log(msg);
	}

	static void onAuthSuccess(GameSdkController core, Bundle bundle, IFoxMsdkCallback callback, boolean isUserSwitch) {
		new AccountCallback(core, bundle, isUserSwitch, callback).callback(new JSONObject());
	}

	void finishInit() {
		initing = false;
	}

	void recordError(String type, String msg) {
		OUtils.log("error " + type + ": " + msg);
	}

	void afterInitSuccess() {
		initSucceeded = true;
	}

	public void doInit(Activity activity, String args, IFoxMsdkCallback callback) {
		// A call made while init is running is dropped after a log line; the game's callback hears
		// nothing.
		if (initing) {
			OUtils.log("doInit refused: init in flight");
			return;
		}
		initing = true;
		context = activity;
		// The order cache keeps the application context, not the activity.
		PayOrderCache.getInstance().context = activity.getApplicationContext();
		ToastUtils.init(activity);
		// Built before the channel loads so that a load failure can reach the game through it.
		CoreCallbackWrapper wrapper = new CoreCallbackWrapper(this, callback);
		try {
			MConfigManager config = MConfigManager.getInstance(activity);
			PayTipChecker.init(config);
			// The class is loaded only once; later doInit calls reuse the same channel object but
			// refresh its config and callback below.
			if (channel == null) {
				// The config's channel property must name a PlatformCore subclass with a
				// no-argument constructor. A missing name or class, another type, or a throwing
				// constructor all land in the catch.
				channel = (PlatformCore) Class.forName(config.getChannelClass()).getDeclaredConstructor().newInstance();
			}
			channel.platformConfig = config;
			channel.platformCallBack = wrapper;
		} catch (Exception e) {
			// Returns before the activity is stored, so the next successful doInit still calls
			// mOnCreate.
			wrapper.onInitFail(String.valueOf(e));
			return;
		}
		// mOnCreate runs once per new activity, with a null Bundle; a repeated doInit with the
		// same activity only calls mInit again.
		if (this.activity != activity) {
			this.activity = activity;
			channel.mOnCreate(activity, null);
		}
		channel.mInit(activity);
	}

	public void userLogin(Activity activity) {
		if (ready())
			channel.mUserLogin(activity);
	}

	public void userSwitch(Activity activity) {
		if (ready())
			channel.mUserSwitch(activity);
	}

	public void userLogout(Activity activity) {
		if (ready())
			channel.mUserLogout(activity);
	}

	public void doExitGame(Activity activity) {
		if (ready())
			channel.mExitGame(activity);
	}

	public void userPay(Activity activity, HashMap<String, String> params) {
		if (ready()) {
			// The copy leaves the game's map unchanged, and the cch data is built from the
			// original map, so it does not contain itself. For example, {pay_money=6} is sent with
			// pay_order_cch_data set to {"pay_money":"6"}.
			HashMap<String, String> order = new HashMap<>(params);
			order.put(MsdkConstant.PAY_ORDER_CCH_DATA, channel.mapToJson(params).toString());
			channel.mUserPay(activity, order);
		}
	}

	public void roleCreate(HashMap<String, String> roleData) {
		if (ready())
			channel.mRoleCreate(roleData);
	}

	public void roleEnterGame(HashMap<String, String> roleData) {
		if (ready())
			channel.mRoleEnterGame(roleData);
	}

	public void roleLevelUp(HashMap<String, String> roleData) {
		if (ready())
			channel.mRoleUpgrade(roleData);
	}

	public void roleChangeName(HashMap<String, String> roleData) {
		if (ready())
			channel.mRoleUpdate(roleData);
	}

	/**
	 * This build holds one channel module: code 1 for it, code 2 for any other module.
	 */
	public void handle(Activity activity, JSONObject args, TorvatoCallback callback) {
		String module = args.optString(TorvatoCallback.MODULE_NAME);
		// A missing module reads as "", so it gets code 2, as does any call made before a channel
		// is loaded.
		int code = channel != null && module.equals(channelModule()) ? 1 : 2;
		JSONObject answer = new JSONObject();
		try {
			answer.put(TorvatoCallback.ARGS_CODE, code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.callback(answer);
	}

	// "channel_" and the last part of the channel's package, e.g. channel_commonsdk
	private String channelModule() {
		// E.g. a.b.commonsdk.Core gives the package a.b.commonsdk and then its last part,
		// commonsdk; the class name needs at least one dot.
		String pkg = channel.getClass().getName();
		pkg = pkg.substring(0, pkg.lastIndexOf('.'));
		return "channel_" + pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	public void onStart() {
		// Before init succeeds, neither the channel hook nor the stat log runs; only the flags
		// record the call.
		if (!initSucceeded) {
			pendingStart = true;
			pendingLogStart = true;
			return;
		}
		lifecycle.onStart();
		statLogger.LogStart();
	}

	public void onResume() {
		if (!initSucceeded) {
			pendingResume = true;
			pendingLogResume = true;
			return;
		}
		lifecycle.onResume();
		statLogger.LogResume();
	}

	public void onRestart() {
		// These lifecycle calls reach the channel as soon as it is loaded, even before init
		// succeeds.
		if (channel != null)
			channel.mOnRestart();
	}

	public void onPause() {
		if (channel != null)
			channel.mOnPause();
	}

	public void onStop() {
		if (channel != null)
			channel.mOnStop();
	}

	public void onDestroy() {
		if (channel != null)
			channel.mOnDestroy();
	}

	public void onNewIntent(Intent intent) {
		if (channel != null)
			channel.mOnNewIntent(intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (channel != null)
			channel.mOnConfigurationChanged(newConfig);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (channel != null)
			channel.mOnActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (channel != null)
			channel.mOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Checks only that a channel is loaded, not that init succeeded; when none is loaded it only
	 * logs.
	 */
	private boolean ready() {
		if (channel == null) {
			OUtils.log("SDK not initialised");
			return false;
		}
		return true;
	}

	class Lifecycle {
		void onStart() {
			if (channel != null)
				channel.mOnStart();
		}

		void onResume() {
			if (channel != null)
				channel.mOnResume();
		}
	}

	/**
	 * Each method only writes a fixed log line, with the bundle added for pay; LogInit does not
	 * read its context.
	 */
	static class StatLogger {
		void LogInit(Context context) { OUtils.log("stat init"); }
		void LogStart() { OUtils.log("stat start"); }
		void LogResume() { OUtils.log("stat resume"); }
		void LogDestroy() { OUtils.log("stat destroy"); }
		void LogLogoutSuccess() { OUtils.log("stat logout"); }
		void LogPayFinish(Bundle bundle) { OUtils.log("stat pay " + bundle); }
	}
}
