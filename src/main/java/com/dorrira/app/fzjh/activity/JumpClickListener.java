/*
 * Handles a dialog button that closes the dialog and opens a channel app by URL. If the launcher
 * reports the jump failed, it shows an alert naming the app.
 */
package com.dorrira.app.fzjh.activity;

import android.content.DialogInterface;

class JumpClickListener implements DialogInterface.OnClickListener {
    final UpdateResponseHandler host;
    final String url;
    final String appName;

    JumpClickListener(UpdateResponseHandler host, String url, String appName) {
        this.host = host;
        this.url = url;
        this.appName = appName;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        // The launcher finishes only after a successful jump, so on failure the user stays on the
        // launcher to install the app first.
        if (!host.updateThread.activity.jumpToChannelApp(url)) {
            LauncherActivity.alert(host.updateThread.activity, "跳转到" + appName + "失败，请先安装。");
        } else {
            host.updateThread.activity.finish();
        }
    }
}
