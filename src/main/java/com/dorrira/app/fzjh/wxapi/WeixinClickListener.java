/*
 * Selects WeChat Pay when its row is clicked. It stores index 1 in the channel list, checks only
 * that row, and enables the pay and test-mode buttons.
 */
package com.dorrira.app.fzjh.wxapi;

import android.view.View;

class WeixinClickListener implements View.OnClickListener {
	final WXPayEntryActivity activity;
	
	WeixinClickListener(WXPayEntryActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		activity.selectedPosition = 1;
		activity.alipayOption.setChecked(false);
		activity.weixinOption.setChecked(true);
		activity.payButton.setEnabled(true);
		activity.testModeButton.setEnabled(true);
	}

}
