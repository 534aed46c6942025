/*
 * Hides the activity's progress dialog; launchPay posts it from the pay worker thread before
 * starting Alipay.
 */
package com.dorrira.app.fzjh.wxapi;

class DismissProgressRunnable implements Runnable {

	final WXPayEntryActivity activity;

	DismissProgressRunnable(WXPayEntryActivity owner) {
		activity = owner;
	}

	@Override
	public void run() {
		activity.dismissProgress();
	}
}
