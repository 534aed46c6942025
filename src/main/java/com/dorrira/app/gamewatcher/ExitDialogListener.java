/*
 * Handles the warning dialog's confirm button. It dismisses the dialog, broadcasts the
 * clear-activity action and stops WatchService, which ends the periodic scans.
 */
package com.dorrira.app.gamewatcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ExitDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // WatchManager.ensureInitialized sends this same action when loading the script fails.
        Intent sendCloseIntent = new Intent("com.dorrira.app.fzjh.CLEAR_ACTIVITY");
        activity.sendBroadcast(sendCloseIntent);

        Intent stopIntent = new Intent(activity, WatchService.class);
        activity.stopService(stopIntent);

    }

}
