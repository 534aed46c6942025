/*
 * Posted when order preparation fails: it hides the progress dialog and asks the user to retry.
 */
package com.dorrira.app.fzjh.wxapi;

class OrderFailedRunnable implements Runnable {
	final WXPayEntryActivity activity;

	OrderFailedRunnable(WXPayEntryActivity owner) {
		activity = owner;
	}

	@Override
	public void run() {
		activity.dismissProgress();
		activity.showToast("订单生成失败，请重试");
	}
}
