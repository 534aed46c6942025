/*
 * Turns the final payment status from queryPayStatus (message 4000) into a result dialog and an
 * activity result code, on the thread that created the payment activity. Any result dialog already
 * showing is dismissed first, so repeated queries leave only one dialog.
 */
package com.dorrira.app.fzjh.wxapi;

import android.os.Handler;
import android.os.Message;

import com.dorrira.app.fzjh.pay.PayDialogBuilder;
import com.dorrira.app.fzjh.util.Log;

class PayResultHandler extends Handler {
	final WXPayEntryActivity activity;

	PayResultHandler(WXPayEntryActivity owner) {
		activity = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		Log.w("WXPayEntryActivity", "fzjh " + msg.toString());

		// 4001 and 4002 are ignored here
		if (msg.what == 4001 || msg.what == 4002) {
		}
		else if (msg.what == 4000) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			// msg.obj holds the boxed int status set in queryPayStatus.
			int status = (Integer) msg.obj;

			if (activity.payDialog != null && activity.payDialog.isShowing()) {
				activity.payDialog.dismiss();
			}
			PayDialogBuilder builder = new PayDialogBuilder(activity);
			builder.setCallback(new PayDialogListener(this));

			// Statuses 0 to 3 count as not paid (code 4); any other value, including 4 and 5 where
			// polling stops, means paid (code 0). For example, three failed queries leave the
			// initial status 1, which shows the cancelled dialog.
			switch (status) {
				case 0:
				case 1:
					activity.setResultCode(4);
					builder.setButtonType(status);
					builder.setMessage("支付已取消");
					activity.payDialog = builder.build();
					activity.payDialog.show();
					break;
				case 2:
				case 3:
					activity.setResultCode(4);
					builder.setButtonType(status);
					builder.setMessage("支付异常，请稍后再试");
					activity.payDialog = builder.build();
					activity.payDialog.show();
					break;
				default:
					activity.setResultCode(0);
					builder.setButtonType(0);
					builder.setMessage("订单已支付");
					activity.payDialog = builder.build();
					activity.payDialog.show();
					break;
			}
        } else {
			super.handleMessage(msg);
		}
	}
}
