package com.torvato.sdk.m.controller;

/**
 * Tells the game that init failed; the game may then start init again.
 */
class RetryInitTask implements Runnable {
	final CoreCallbackWrapper wrapper;
	final String msg;

	RetryInitTask(CoreCallbackWrapper wrapper, String msg) {
		this.wrapper = wrapper;
		this.msg = msg;
	}

	@Override
	public void run() {
		wrapper.callback.onInitFail(msg);
	}
}
