package com.dorrira.app.fzjh.pay;

import android.app.Activity;
import android.content.Intent;

import com.dorrira.app.fzjh.sdk.MultPayInterface;
import com.dorrira.app.fzjh.util.Log;
import com.dorrira.app.fzjh.wxapi.WXPayEntryActivity;

/**
 * Opens the pay screen for the item. The screen's result (its "code" extra) reaches the calling
 * activity's onActivityResult with REQUEST_CODE.
 */
public class PayInstance implements MultPayInterface {
	public static final int REQUEST_CODE = 4100;

	@Override
	public void init(Activity activity) {
	}

	@Override
	public void pay(Activity activity, String productName) {
		Log.w("PayInstance", "pay " + productName);
		Intent intent = new Intent(activity, WXPayEntryActivity.class);
		intent.putExtra("item", productName);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
