/*
 * Handles the button on the update dialog that closes both the dialog and the launcher activity
 * reached through the handler's update thread.
 */
package com.dorrira.app.fzjh.activity;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final UpdateResponseHandler host;

    ExitClickListener(UpdateResponseHandler host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        host.updateThread.activity.finish();
    }
}
