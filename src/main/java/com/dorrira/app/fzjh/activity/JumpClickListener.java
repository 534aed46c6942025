package com.dorrira.app.fzjh.activity;

import android.content.DialogInterface;

class JumpClickListener implements DialogInterface.OnClickListener {
    final UpdateResponseHandler host;
    final String packageName;
    final String appName;

    JumpClickListener(UpdateResponseHandler host, String packageName, String appName) {
        this.host = host;
        this.packageName = packageName;
        this.appName = appName;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        // Finishes only when the jump succeeds; otherwise the activity stays open and an alert
        // asks the user to install the app first.
        if (!host.updateThread.activity.jumpToChannelApp(packageName)) {
            LauncherActivity.alert(host.updateThread.activity, "跳转到" + appName + "失败，请先安装。");
        } else {
            host.updateThread.activity.finish();
        }
    }
}
