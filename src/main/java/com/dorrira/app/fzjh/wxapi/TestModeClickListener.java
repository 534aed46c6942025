/*
 * Toggles sandbox mode on the selected payment channel and does nothing while no channel is chosen
 * (position -1). The button text then offers the opposite action, and a toast names the mode now
 * active.
 */
package com.dorrira.app.fzjh.wxapi;

import android.view.View;

import com.dorrira.app.fzjh.pay.PayChannel;

class TestModeClickListener implements View.OnClickListener {
	final WXPayEntryActivity activity;
	
	TestModeClickListener(WXPayEntryActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		if (activity.selectedPosition >= 0) {
			PayChannel channel = activity.payChannels.get(activity.selectedPosition).channel;
			channel.setSandbox(!channel.isSandbox());
			if (channel.isSandbox()) {
				activity.testModeButton.setText("关闭测试模式");
				activity.showToast("现在为测试模式");
			}
			else {
				activity.testModeButton.setText("打开测试模式");
				activity.showToast("现在为线上模式");
			}
		}
	}
}
