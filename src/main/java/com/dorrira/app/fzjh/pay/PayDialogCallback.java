package com.dorrira.app.fzjh.pay;

import android.content.DialogInterface;

/** The choice made in a pay result dialog. */
public interface PayDialogCallback {
	void onConfirm(DialogInterface dialog, int which);

	void onCancel(DialogInterface dialog, int which);
}
