package com.dorrira.app.fzjh.wxapi;

import android.os.Message;
import android.view.View;

import com.dorrira.app.fzjh.pay.PayItem;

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
		if (!((PayItem) activity.payChannels.get(activity.selectedPosition)).channel.isAvailable()) {
			activity.showToast((new StringBuilder())
					.append("无法支付，可能没有安装")
					.append(((PayItem) activity.payChannels.get(activity.selectedPosition)).title)
					.toString());
			return;
		} else {
			Message msg = activity.workHandler.obtainMessage();
			msg.what = 1;
			activity.workHandler.sendMessage(msg);
			return;
		}
	}
}
