/*
 * The outcome of a login: a Bundle on success, a switch, or an error text.
 */
package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

public interface MLoginCallback {
	void onSuccess(Bundle bundle);

	void onSwitch();

	void onFail(String error);
}
