/*
 * Shows the startup-failure alert on the launcher; LauncherActivity.startError runs it through
 * runOnUiThread.
 */
package com.dorrira.app.fzjh.activity;

final class StartFailureRunnable implements Runnable {
    final LauncherActivity activity;

    StartFailureRunnable(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LauncherActivity.alert(activity, "启动失败，请稍后再试。");
    }

}
