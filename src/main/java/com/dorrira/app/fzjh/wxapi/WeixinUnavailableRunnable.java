/*
 * Posted after the WeChat pay call: it warns that WeChat could not be opened when the launch
 * failed, then always hides the progress dialog.
 */
package com.dorrira.app.fzjh.wxapi;

class WeixinUnavailableRunnable implements Runnable {

	final WXPayEntryActivity activity;
	final boolean launched;

	WeixinUnavailableRunnable(WXPayEntryActivity owner, boolean result) {
		activity = owner;
		launched = result;
	}

	@Override
	public void run() {
		if (!launched) {
			activity.showToast("无法跳转到微信支付");
		}
		activity.dismissProgress();
	}
}
