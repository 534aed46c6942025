/*
 * Shows the startup-failure alert on the launcher when UuidFetchThread posts it after a fetch or
 * upload failure.
 */
package com.dorrira.app.fzjh.activity;

class UuidFailureRunnable implements Runnable {
    final UuidFetchThread uuidThread;

    UuidFailureRunnable(UuidFetchThread uuidThread) {
        this.uuidThread = uuidThread;
    }

    @Override
    public void run() {
        LauncherActivity.alert(uuidThread.activity, "启动失败，请稍后再试。");
    }

}
