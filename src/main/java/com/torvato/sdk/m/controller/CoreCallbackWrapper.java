/*
 * Sits between the SDK core and the game's callback. Each result is forwarded to the wrapped
 * callback, with side effects added on the shared GameSdkController: logging, error recording,
 * stat logger calls, and behavior reports when BehaviorReporter.enabled is set. Init success
 * replays lifecycle and stat calls that were deferred through the core's pending flags. Init
 * failure schedules a retry, limited by a failure counter kept through SpUtils. Login and
 * user-switch successes go to GameSdkController.onAuthSuccess rather than straight to the game.
 */
package com.torvato.sdk.m.controller;

import android.app.NotificationManager;
import android.os.Bundle;

import com.torvato.open.utils.IiCc;
import com.torvato.open.utils.SpUtils;
import com.torvato.sdk.confuse.lifecycle.SdkLifecycle;
import com.torvato.sdk.confuse.pay.PayTipChecker;
import com.torvato.sdk.confuse.report.BehaviorReporter;
import com.torvato.sdk.m.IFoxMsdkCallback;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.m.utils.MViewUtil;
import com.torvato.sdk.m.utils.ToastUtils;
import com.torvato.sdk.m.views.ViewIds;

class CoreCallbackWrapper implements IFoxMsdkCallback
{
	final IFoxMsdkCallback callback;
	final GameSdkController core;

	CoreCallbackWrapper(GameSdkController core, IFoxMsdkCallback callback) {
		this.core = core;
		this.callback = callback;
	}

	@Override
	public void onExitGameFail() {
		GameSdkController.log(this.core, IiCc.ee(""));
		GameSdkController.log(this.core, IiCc.ee(""));

		this.callback.onExitGameFail();
	}

	@Override
	public void onExitGameSuccess() {
		GameSdkController.log(this.core, IiCc.ee(""));

		// Each cleanup step has its own try block, so a stat logger exception does not skip the
		// notification cancel or the game callback.
		try {
			if (this.core.statLogger != null) {
				this.core.statLogger.LogDestroy();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int updateNotificationId = ViewIds.updateNotificationId;
			GameSdkController.log(this.core, IiCc.ee(""));
			// The update notification is cancelled only if the stored start state, under a key
			// built from the notification id, reads true.
			if (MConfigManager.getUpdateStartState(this.core.context, IiCc.ee("") + updateNotificationId)) {
				GameSdkController.log(this.core, IiCc.ee(""));
				((NotificationManager)this.core.context.getSystemService(IiCc.ee(""))).cancel(updateNotificationId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		GameSdkController.log(this.core, IiCc.ee(""));
		this.callback.onExitGameSuccess();

		// The lifecycle exit hook runs only after the game has been told of the exit.
		SdkLifecycle.onExit(this.core.context);
	}

	@Override
	public void onInitFail(String msg) {
		GameSdkController.log(this.core, IiCc.ee("") + msg);
		this.core.finishInit();
		this.core.recordError(IiCc.ee(""), msg);

		// The count and last-failure time persist through SpUtils. Example with failures at 0, 2,
		// 4 and 6 s: the stored default time of 0 makes the first gap huge, so the count is stored
		// as 1. The next failures store 2, 3 and 4. A fifth failure at 8 s reaches 5 and gives up.
		int errorCount = SpUtils.get(this.core.context, IiCc.ee(""), 0);
		errorCount++;
		long lastErrorTime = SpUtils.getLong(this.core.context, IiCc.ee(""), 0L);
		long nowTs = System.currentTimeMillis();
		// The timestamp is written before the check, so each gap is measured from the previous
		// failure, not from the first one.
		SpUtils.putLong(this.core.context, IiCc.ee(""), nowTs);
		// Stop retrying after 5 failures that follow each other within 10 seconds
		if (nowTs - lastErrorTime < 10000L && errorCount >= 5) {
			// Giving up skips both the retry and the behavior report. The stored count stays at 4,
			// so another failure within 10 s gives up again.
			ToastUtils.show(IiCc.ee(""));
			return;
		}
		if (nowTs - lastErrorTime < 10000L)
			SpUtils.put(this.core.context, IiCc.ee(""), errorCount);
		else {
			// A gap of 10 s or more restarts the count at 1.
			SpUtils.put(this.core.context, IiCc.ee(""), 1);
		}
		// The retry runs 50 ms later on the shared delay handler, through a RetryInitTask that
		// gets this wrapper and the failure message.
		GameSdkController.delayHandler.postDelayed(new RetryInitTask(this, msg), 50L);

		if (BehaviorReporter.enabled)
			try {
				Bundle bundle = new Bundle();
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				BehaviorReporter.report(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onInitSuccess() {
		GameSdkController.log(this.core, IiCc.ee(""));
		// finishInit runs before the game hears of success. The deferred calls are then replayed
		// in this order: lifecycle onStart, onResume, then stat LogStart, LogResume.
		this.core.finishInit();
		GameSdkController.log(this.core, IiCc.ee(""));
		this.callback.onInitSuccess();

		if (this.core.statLogger != null) {
			this.core.statLogger.LogInit(this.core.context);
			this.core.statInited = true;
		}

		// Each pending flag is cleared only when its target exists. A flag set while the lifecycle
		// or stat logger is null stays set.
		if (this.core.pendingStart && this.core.lifecycle != null) {
			this.core.lifecycle.onStart();
			this.core.pendingStart = false;
		}

		if (this.core.pendingResume && this.core.lifecycle != null) {
			this.core.lifecycle.onResume();
			this.core.pendingResume = false;
		}

		if (this.core.pendingLogStart && this.core.statLogger != null) {
			this.core.statLogger.LogStart();
			this.core.pendingLogStart = false;
		}

		if (this.core.pendingLogResume && this.core.statLogger != null) {
			this.core.statLogger.LogResume();
			this.core.pendingLogResume = false;
		}

		// afterInitSuccess runs only after every deferred call has been replayed.
		this.core.afterInitSuccess();

		if (BehaviorReporter.enabled)
			try {
				Bundle bundle = new Bundle();
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				BehaviorReporter.report(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onLoginFail(String msg) {
		GameSdkController.log(this.core, IiCc.ee("") + msg);
		// The error is recorded for every message except one particular string, but the game is
		// notified either way.
		if (!IiCc.ee("").equals(msg)) {
			this.core.recordError(IiCc.ee(""), msg);
		}
		GameSdkController.log(this.core, IiCc.ee("") + msg);
		this.callback.onLoginFail(msg);

		if (BehaviorReporter.enabled)
			try {
				Bundle bundle = new Bundle();
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), msg);
				BehaviorReporter.report(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onLoginSuccess(Bundle bundle) {
		GameSdkController.log(this.core, IiCc.ee("") + bundle);
		// Success is not forwarded directly here. onAuthSuccess receives the wrapped callback and
		// a false user-switch flag.
		GameSdkController.onAuthSuccess(this.core, bundle, this.callback, false);
	}

	@Override
	public void onLogoutFail(String msg) {
		GameSdkController.log(this.core, IiCc.ee(""));
		GameSdkController.log(this.core, IiCc.ee(""));
		this.callback.onLogoutFail(msg);
	}

	@Override
	public void onLogoutSuccess() {
		GameSdkController.log(this.core, IiCc.ee(""));
		GameSdkController.log(this.core, IiCc.ee(""));
		this.callback.onLogoutSuccess();
		// Clears any queued message with what equal to 0 from the shared timeout handler.
		GameSdkController.timeoutHandler.removeMessages(0);
		this.core.statLogger.LogLogoutSuccess();

		SdkLifecycle.onLogout(this.core.context);
	}

	@Override
	public void onPayFail(String msg) {
		GameSdkController.log(this.core, IiCc.ee("") + msg);
		if (!IiCc.ee("").equals(msg)) {
			this.core.recordError(IiCc.ee(""), msg);
		}

		// With pay tips enabled, three specific messages show a tip instead of reaching the game,
		// and any other message is forwarded. With tips disabled, every message is forwarded.
		if (PayTipChecker.isPayTipEnabled()) {
			if (IiCc.ee("").equals(msg)) {
				MViewUtil.showTips(this.core.context, IiCc.ee(""), null);
			}
			else if (IiCc.ee("").equals(msg)) {
				MViewUtil.showTips(this.core.context, IiCc.ee(""), null);
			}
			else if (IiCc.ee("").equals(msg)) {
				MViewUtil.showTips(this.core.context, IiCc.ee(""), null);
			}
			else {
				GameSdkController.log(this.core, IiCc.ee("") + msg);
				this.callback.onPayFail(msg);
			}
		} else {
			GameSdkController.log(this.core, IiCc.ee("") + msg);
			this.callback.onPayFail(msg);
		}

		if (BehaviorReporter.enabled)
			try {
				Bundle bundle = new Bundle();
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), msg);
				BehaviorReporter.report(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onPaySuccess(Bundle bundle) {
		GameSdkController.log(this.core, IiCc.ee("") + bundle);
		GameSdkController.log(this.core, IiCc.ee("") + bundle);
		// The game is notified before the duplicate check, so a repeated order still reaches it.
		// Only the stat log and the behavior report are skipped.
		this.callback.onPaySuccess(bundle);

		String torvatoOrder = bundle.getString(IiCc.ee(""), IiCc.ee(""));
		if (PayOrderCache.getInstance().isDuplicate(torvatoOrder)) {
			return;
		}

		this.core.statLogger.LogPayFinish(bundle);

		if (BehaviorReporter.enabled)
			try {
				Bundle props = new Bundle();
				props.putString(IiCc.ee(""), IiCc.ee(""));
				props.putString(IiCc.ee(""), IiCc.ee(""));
				props.putString(IiCc.ee(""), IiCc.ee(""));
				// putAll copies the payment bundle over the three event fields, so a payment key
				// with the same name replaces its value.
				props.putAll(bundle);
				BehaviorReporter.report(props);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onUserSwitchFail(String msg) {
		GameSdkController.log(this.core, IiCc.ee("") + msg);
		if (!IiCc.ee("").equals(msg)) {
			this.core.recordError(IiCc.ee(""), msg);
		}
		GameSdkController.log(this.core, IiCc.ee("") + msg);
		this.callback.onUserSwitchFail(msg);

		if (BehaviorReporter.enabled)
			try {
				Bundle bundle = new Bundle();
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), IiCc.ee(""));
				bundle.putString(IiCc.ee(""), msg);
				BehaviorReporter.report(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onUserSwitchSuccess(Bundle bundle) {
		GameSdkController.log(this.core, IiCc.ee("") + bundle);
		// Same route as login success, but with the user-switch flag set to true.
		GameSdkController.onAuthSuccess(this.core, bundle, this.callback, true);
	}
}
