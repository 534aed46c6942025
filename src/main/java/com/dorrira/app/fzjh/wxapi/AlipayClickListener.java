/*
 * Selects Alipay when its row is clicked. It stores index 0 in the activity's channel list, checks
 * only that row, and enables the pay and test-mode buttons.
 */
package com.dorrira.app.fzjh.wxapi;

import android.view.View;

class AlipayClickListener implements View.OnClickListener {

	final WXPayEntryActivity activity;
	
	AlipayClickListener(WXPayEntryActivity owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		activity.selectedPosition = 0;
		activity.alipayOption.setChecked(true);
		activity.weixinOption.setChecked(false);
		activity.payButton.setEnabled(true);
		activity.testModeButton.setEnabled(true);
	}

}
