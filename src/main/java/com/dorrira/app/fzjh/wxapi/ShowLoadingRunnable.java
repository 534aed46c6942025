/*
 * Shows the progress dialog with the order-loading string; startPay posts it before preparing an
 * order on the worker thread.
 */
package com.dorrira.app.fzjh.wxapi;

import com.dorrira.app.fzjh.R;

class ShowLoadingRunnable implements Runnable {

	final WXPayEntryActivity activity;

	ShowLoadingRunnable(WXPayEntryActivity owner) {
		activity = owner;
	}

	@Override
	public void run() {
		activity.showProgress(activity.getString(R.string.loading_order_text));
	}	
}
