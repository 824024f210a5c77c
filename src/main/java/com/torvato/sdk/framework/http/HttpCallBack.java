/*
 * Receives a request's outcome: the body on success, or a status code and text.
 */
package com.torvato.sdk.framework.http;

public interface HttpCallBack {
	void onSuccess(String response);

	void onFail(int code, String msg);
}
