/*
 * Reacts to the buttons of the payment result dialog. Confirming queues another payment status
 * query on the worker thread, and cancelling closes the payment activity, which is reached through
 * the result handler passed in.
 */
package com.dorrira.app.fzjh.wxapi;

import android.content.DialogInterface;

import com.dorrira.app.fzjh.pay.PayDialogCallback;

class PayDialogListener implements PayDialogCallback {

	final PayResultHandler payHandler;

	PayDialogListener(PayResultHandler resultHandler) {
		payHandler = resultHandler;
	}

	@Override
	public void onConfirm(DialogInterface dialog, int which) {
		payHandler.activity.sendQueryMessage();
	}

	@Override
	public void onCancel(DialogInterface dialog, int which) {
		payHandler.activity.finish();
	}

}
