/*
 * Runs activity work on the pay thread's looper, so network calls and sleeps stay off the UI
 * thread. Code 0 loads goods, 1 prepares an order and then pays, 2 pays, and 3 queries status;
 * other codes are dropped.
 */
package com.dorrira.app.fzjh.wxapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PayWorkHandler extends Handler {
	final WXPayEntryActivity activity;

	PayWorkHandler(WXPayEntryActivity owner, Looper looper) {
		super(looper);
		activity = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.loadGoodsInfo();
		} else if (msg.what == 1) {
			activity.startPay();
		} else if (msg.what == 2) {
			activity.launchPay();
		} else if (msg.what == 3) {
			activity.queryPayStatus();
		}
	}
}
