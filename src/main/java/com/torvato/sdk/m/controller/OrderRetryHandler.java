/*
 * Handles delayed retry messages for PayOrderCache. msg.obj is an order key, looked up in the
 * owner's SharedPreferences file. A stored JSON record is passed to tryCallCallback. While the
 * record's timestamp is within expireMillis, the retry is rescheduled with msg.arg1 doubled.
 */
package com.torvato.sdk.m.controller;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torvato.open.utils.IiCc;
import com.torvato.open.utils.OUtils;
import com.torvato.open.utils.SpUtils;

import org.json.JSONObject;

class OrderRetryHandler implements Handler.Callback {
	OrderRetryHandler(PayOrderCache owner) {
		this.owner = owner;
	}

	final PayOrderCache owner;

	@Override
	public boolean handleMessage(Message msg) {
		try {
			String json = SpUtils.get(this.owner.context, this.owner.spName, (String)msg.obj, IiCc.ee(""));
			// A missing record ends retries for that key.
			if (TextUtils.isEmpty(json)) {
				OUtils.log(IiCc.ee("") + msg.obj);
				return true;
			}
			JSONObject obj = new JSONObject(json);
			OUtils.log(IiCc.ee("") + json);
			this.owner.tryCallCallback(obj);

			// Reschedule only while the stored order is within its expiry window
			long ts = obj.optLong(IiCc.ee(""), 0L);
			if (System.currentTimeMillis() - ts > this.owner.expireMillis)
			{
				return true;
			}
			// Example: an arg1 of 500 is passed on as 1000, then 2000. Doubling continues until
			// the record expires or disappears.
			this.owner.scheduleRetry((String)msg.obj, msg.arg1 * 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The message is marked handled even after an exception, and no retry is then scheduled
		// for that key.
		return true;
	}
}
