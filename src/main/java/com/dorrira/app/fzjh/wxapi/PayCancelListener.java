/*
 * Handles cancelling the initial loading dialog: it dismisses the dialog, logs the cancellation
 * and closes the payment activity.
 */
package com.dorrira.app.fzjh.wxapi;

import android.content.DialogInterface;

import com.dorrira.app.fzjh.util.Log;

class PayCancelListener implements DialogInterface.OnCancelListener {

	final WXPayEntryActivity activity;
	
	PayCancelListener(WXPayEntryActivity owner) {
		activity = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		Log.w("WXPayEntryActivity", "pay had cancel");
		activity.finish();
	}
}
