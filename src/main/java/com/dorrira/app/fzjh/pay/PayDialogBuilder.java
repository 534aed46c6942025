/*
 * Chained setters store the callback, the message and the button type. build reads the message and
 * type once, but the callback field is looked up when a button is pressed, so setting it after
 * build still takes effect.
 */
package com.dorrira.app.fzjh.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds the pay result dialog. Button type 0 has one button that closes (onCancel); any other
 * type adds "query again" (onConfirm). Back cannot close it: a button must be chosen.
 */
public class PayDialogBuilder {
	private final Activity activity;
	private PayDialogCallback callback;
	private int buttonType = 0;
	private String message;

	public PayDialogBuilder(Activity activity) {
		this.activity = activity;
	}

	public PayDialogBuilder setCallback(PayDialogCallback callback) {
		this.callback = callback;
		return this;
	}

	public PayDialogBuilder setButtonType(int type) {
		buttonType = type;
		return this;
	}

	public PayDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public PayConfirmDialog build() {
		// One listener serves the single button of type 0 and the negative button of any other
		// type, so both paths report onCancel.
		DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a callback, a press only closes the dialog, because AlertDialog buttons
				// dismiss it after their listener runs.
				if (callback != null) {
					callback.onCancel(dialog, which);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("支付结果");
		builder.setMessage(message);
		builder.setCancelable(false);
		// Only exactly 0 gives one button; for example, type 1 or -1 both reach the else branch
		// and get two.
		if (buttonType == 0) {
			builder.setPositiveButton("关闭", close);
		} else {
			builder.setPositiveButton("再次查询", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.onConfirm(dialog, which);
					}
				}
			});
			builder.setNegativeButton("关闭", close);
		}
		return new PayConfirmDialog(builder.create());
	}
}
