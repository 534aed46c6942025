/*
 * Background thread that POSTs an empty body to the update-info URL and hands the result to
 * UpdateResponseHandler on the main handler.
 */
package com.dorrira.app.fzjh.activity;

import com.dorrira.app.fzjh.ApiConfig;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.util.HttpResult;
import com.dorrira.app.fzjh.util.HttpUtil;
import com.dorrira.app.fzjh.util.Log;

class UpdateCheckThread extends Thread {
    final LauncherActivity activity;

    UpdateCheckThread(LauncherActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    @Override
    public void run() {
        HttpResult result = null;
        try {
            result = HttpUtil.plainRequest(ApiConfig.updateInfoUrl, "POST", null, "UTF-8", "");
        } catch (Exception e) {
            Log.e(LauncherActivity.TAG, e.getMessage());
        }
        // A failed request leaves result null but is still posted, and the handler turns a null
        // result into the startup-failure alert.
        FzjhApplication.getMainHandler().post(new UpdateResponseHandler(this, result));
        System.gc();
    }

}
