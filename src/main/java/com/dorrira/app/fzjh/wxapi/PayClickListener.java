/*
 * Handles taps on the pay button. It checks that the activity's selectedPosition is a valid index
 * into payChannels and that the selected channel reports itself available, then sends message 1 to
 * the activity's workHandler; otherwise it shows a toast and stops.
 */
package com.dorrira.app.fzjh.wxapi;

import android.os.Message;
import android.view.View;


class PayClickListener implements View.OnClickListener {
	final WXPayEntryActivity activity;

	PayClickListener(WXPayEntryActivity wxPayEntryActivity) {
		activity = wxPayEntryActivity;
	}

	@Override
	public void onClick(View view) {
		if (activity.selectedPosition < 0
				|| activity.selectedPosition >= activity.payChannels.size()) {
			activity.showToast("请退出支付页面后再试");
			return;
		}
		if (!activity.payChannels.get(activity.selectedPosition).channel.isAvailable()) {
			activity.showToast("无法支付，可能没有安装"
					+ activity.payChannels.get(activity.selectedPosition).title);
			return;
		} else {
			Message msg = activity.workHandler.obtainMessage();
			msg.what = 1;
			activity.workHandler.sendMessage(msg);
			return;
		}
	}
}
