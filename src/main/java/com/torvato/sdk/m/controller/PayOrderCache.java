/*
 * Stores each new order as a JSON record in the torvato_pay_orders preferences file, keyed by the
 * order string, and queues a retry message on a main-thread Handler. tryCallCallback asks the
 * account server to confirm the order and, when the answer has code 0, rewrites the record with
 * confirmed set to true. context must be set before use, as doInit does.
 */
package com.torvato.sdk.m.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torvato.open.utils.IiCc;
import com.torvato.open.utils.OUtils;
import com.torvato.open.utils.SpUtils;
import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.http.MReqPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each paid order (with the time it was kept) and asks the account server to confirm it,
 * retrying through OrderRetryHandler until it is confirmed or expires.
 */
class PayOrderCache {
	private static PayOrderCache instance;

	Context context;
	final String spName = "torvato_pay_orders";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
	 */
	final long expireMillis = 24L * 60 * 60 * 1000;
	/**
	 * Messages sent to this handler reach OrderRetryHandler, which is built with this cache, on
	 * the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), new OrderRetryHandler(this));

	static synchronized PayOrderCache getInstance() {
		if (instance == null) {
			instance = new PayOrderCache();
		}
		return instance;
	}

	/**
	 * Returns true when the order already has a stored record. Otherwise it stores one and returns
	 * false, so the same order gives false once and then true.
	 */
	boolean isDuplicate(String order) {
		if (!TextUtils.isEmpty(SpUtils.get(context, spName, order, ""))) {
			return true;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put(IiCc.ee(""), System.currentTimeMillis());
			obj.put("order", order);
			obj.put("confirmed", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SpUtils.put(context, spName, order, obj.toString());
		// The first retry comes one second later.
		scheduleRetry(order, 1000);
		return false;
	}

	void scheduleRetry(String order, int delayMillis) {
		Message msg = handler.obtainMessage(0, order);
		// The message carries the order as obj and its own delay in arg1.
		msg.arg1 = delayMillis;
		handler.sendMessageDelayed(msg, delayMillis);
	}

	void tryCallCallback(final JSONObject obj) {
		// A record that is already confirmed sends no request.
		if (obj.optBoolean("confirmed")) {
			return;
		}
		final String order = obj.optString("order");
		MReqPublic.mConfirmOrder(context, order, new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject answer = new JSONObject(response);
					// A non-zero code, or a missing one (read as -1), leaves the record
					// unconfirmed.
					if (answer.optInt("code", -1) != 0) {
						OUtils.log("order " + order + " not confirmed: " + answer.optString("msg"));
						return;
					}
					// Updates the caller's obj and rewrites the stored record under the same key.
					obj.put("confirmed", true);
					SpUtils.put(context, spName, order, obj.toString());
				} catch (JSONException e) {
					OUtils.log("order " + order + " answer not JSON: " + response);
				}
			}

			@Override
			public void onFail(int code, String msg) {
				// A failed request is only logged, and the record stays unconfirmed.
				OUtils.log("order " + order + " confirm failed: " + code + " " + msg);
			}
		});
	}
}
