/*
 * Sends JSON POST requests to the account server, whose address is the configured server plus a
 * path, /login or /order. Only HTTP 200 counts as success; every other status, and any exception,
 * goes to onFail.
 */
package com.torvato.sdk.m.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.model.MConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the account server. Each runs on its own thread and answers on the main thread.
 */
public class MReqPublic {
	/**
	 * The boolean argument is not read.
	 */
	public static void mLogin(Activity activity, JSONObject params, HttpCallBack callBack, boolean unused) {
		post(activity, "/login", params, callBack);
	}

	public static void mConfirmOrder(Context context, String order, HttpCallBack callBack) {
		JSONObject params = new JSONObject();
		try {
			// The request body is {"order": order}.
			params.put("order", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(context, "/order", params, callBack);
	}

	private static void post(Context context, String path, JSONObject body, HttpCallBack callBack) {
		// With no server configured the prefix is "null", so "null/order" is not a valid URL and
		// the catch reports it with code -1.
		final String url = MConfigManager.getInstance(context).getAccountServer() + path;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			// Stays -1 if the request throws before any status arrives.
			int code = -1;
			String text;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				// Each timeout is 10 seconds.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
				code = conn.getResponseCode();
				// For a status other than 200 the error body is read; if the server sent none, the
				// status line's message is used.
				InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
				text = in == null ? conn.getResponseMessage() : read(in);
			} catch (Exception e) {
				// The exception text becomes the response passed to onFail.
				text = String.valueOf(e);
			} finally {
				if (conn != null) {
					// Runs whether or not the request succeeded, so the connection is always
					// released.
					conn.disconnect();
				}
			}
			final int httpCode = code;
			final String response = text;
			main.post(() -> {
				// E.g. a 201 or a 500 goes to onFail with that code.
				if (httpCode == HttpURLConnection.HTTP_OK) {
					callBack.onSuccess(response);
				} else {
					callBack.onFail(httpCode, response);
				}
			});
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		// try-with-resources closes the stream even if a read fails. The bytes are decoded as
		// UTF-8 only after all are read, so a character split across two reads stays whole.
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = input.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
