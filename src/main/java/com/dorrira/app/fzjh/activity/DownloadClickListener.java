package com.dorrira.app.fzjh.activity;

import android.content.DialogInterface;

/**
 * Closes the dialog, then forwards the captured package, app name, channel, type and URL to the
 * launcher activity's gotoDownload.
 */
class DownloadClickListener implements DialogInterface.OnClickListener {
    final UpdateResponseHandler host;
    final String packageName;
    final int downloadType;
    final String downloadUrl;
    final String appName;
    final int channelId;

    DownloadClickListener(UpdateResponseHandler host, String packageName, String appName, int channelId, int downloadType,
                          String downloadUrl) {
        this.host = host;
        this.packageName = packageName;
        this.appName = appName;
        this.channelId = channelId;
        this.downloadType = downloadType;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        host.updateThread.activity.gotoDownload(packageName, appName, channelId, downloadType, downloadUrl);
    }
}
