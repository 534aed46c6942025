package com.dorrira.app.fzjh.activity;

import android.content.DialogInterface;

/**
 * Closes the dialog, then forwards the captured version name, MD5, version code, size and URL to
 * the launcher activity's gotoDownload.
 */
class DownloadClickListener implements DialogInterface.OnClickListener {
    final UpdateResponseHandler host;
    final String versionName;
    final int size;
    final String url;
    final String md5;
    final int versionCode;

    DownloadClickListener(UpdateResponseHandler host, String versionName, String md5, int versionCode, int size,
                          String url) {
        this.host = host;
        this.versionName = versionName;
        this.md5 = md5;
        this.versionCode = versionCode;
        this.size = size;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        host.updateThread.activity.gotoDownload(versionName, md5, versionCode, size, url);
    }
}
