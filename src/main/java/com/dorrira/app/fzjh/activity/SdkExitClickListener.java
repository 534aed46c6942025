/*
 * Handles a dialog button that closes the dialog and then passes the captured activity to the SDK
 * provider's exit routine.
 */
package com.dorrira.app.fzjh.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;

final class SdkExitClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    SdkExitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AndroidSdkProvider.exit(activity);
    }
}
