/*
 * Shows the progress dialog with a payment-status message; queryPayStatus posts it before polling.
 */
package com.dorrira.app.fzjh.wxapi;

class ShowQueryStatusRunnable implements Runnable {

	final WXPayEntryActivity activity;

	ShowQueryStatusRunnable(WXPayEntryActivity owner) {
		activity = owner;
	}

	@Override
	public void run() {
		activity.showProgress("正在查询支付状态");
	}

}
