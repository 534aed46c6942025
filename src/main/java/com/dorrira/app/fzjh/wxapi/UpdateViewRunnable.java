/*
 * Applies the outcome of loadGoodsInfo to the payment screen once the worker thread is done. On
 * success it fills in the goods name, price, title and the pay methods the server listed;
 * otherwise it shows an error and disables paying. It always ends by hiding the progress dialog.
 */
package com.dorrira.app.fzjh.wxapi;

import android.text.TextUtils;
import android.view.View;

import com.dorrira.app.fzjh.R;

class UpdateViewRunnable implements Runnable {

	final WXPayEntryActivity activity;
	final String yuanbao;
	final String[] payMethods;

	UpdateViewRunnable(WXPayEntryActivity owner, String yuanbaoText, String[] methods) {
		activity = owner;
		yuanbao = yuanbaoText;
		payMethods = methods;
	}

	@Override
	public void run() {
		// Restores the selection saved before recreation, so the checked state set below matches
		// the choice made before leaving for the payment app.
		if (activity.savedState != null) {
			activity.selectedPosition = activity.savedState.getInt("selectPosition", -1);
		}
		if (activity.goodsLoaded) {
			if (!TextUtils.isEmpty(yuanbao)) {
				activity.titleText.setText(yuanbao);
			}
			// Only methods the server names become visible; with no pay list, both rows keep the
			// visibility PayItemView gave them.
			if (payMethods != null) {
				for (String s : payMethods) {
					if ("zhifubao".equals(s)) {
						activity.alipayOption.getView().setVisibility(View.VISIBLE);
					}
					if ("weixin".equals(s)) {
						activity.weixinOption.getView().setVisibility(View.VISIBLE);
					}
				}
			}

			activity.nameText.setText(activity.goodsName);
			activity.priceText.setText(activity.goodsPrice);
			activity.optionsLayout.setVisibility(View.VISIBLE);
			activity.errorText.setVisibility(View.GONE);
			// Appends the price to the button's current text, so each run of this runnable adds it
			// again.
			activity.payButton.setText(activity.payButton.getText() + " " + activity.goodsPrice);
			activity.payButton.setVisibility(View.VISIBLE);

			activity.resultView.setVisibility(View.VISIBLE);
			// The icon is picked by characters in the goods name; a name matching neither rule
			// keeps the layout's default image.
			if (activity.goodsName.contains("士")) {
				activity.icon.setImageResource(R.drawable.goods_point);
			}
			else if (activity.goodsName.contains("元") || activity.goodsName.contains("钱")
					 || activity.goodsName.contains("宝")) {
				activity.icon.setImageResource(R.drawable.goods_yuanbao);
			}

			if (activity.selectedPosition == 0) {
				activity.alipayOption.setChecked(true);
				activity.weixinOption.setChecked(false);
				activity.payButton.setEnabled(true);
				activity.testModeButton.setEnabled(true);
			} else if (activity.selectedPosition == 1) {
				activity.alipayOption.setChecked(false);
				activity.weixinOption.setChecked(true);
				activity.payButton.setEnabled(true);
				activity.testModeButton.setEnabled(true);
			}
		} else {
			activity.errorText.setText("商品信息获取失败，请稍后再试");
			activity.errorText.setVisibility(View.VISIBLE);
			activity.optionsLayout.setVisibility(View.GONE);
			activity.payButton.setEnabled(false);
		}
		activity.dismissProgress();
	}

}
