/*
 * Wraps an AlertDialog so callers can only show it, check it or dismiss it. Its package-private
 * constructor leaves PayDialogBuilder as the way to make one.
 */
package com.dorrira.app.fzjh.pay;

import android.app.AlertDialog;

/** The pay result dialog PayDialogBuilder builds. */
public class PayConfirmDialog {
	private final AlertDialog dialog;

	PayConfirmDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
