/*
 * Cancel button of the local-download dialog: it cancels the dialog and then finishes the
 * launcher, whose finish() also kills the process.
 */
package com.dorrira.app.fzjh.activity;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
    final UpdateResponseHandler handler;

    UpdateCancelListener(UpdateResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        handler.updateThread.activity.finish();
    }

}
