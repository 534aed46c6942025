/*
 * Builds and shows a two-button confirm dialog styled with UpdateTheme. The positive button hands
 * the stored activity to SdkExitClickListener, and the negative one only closes.
 */
package com.dorrira.app.fzjh.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.dorrira.app.fzjh.base.R;

/**
 * Asks whether to leave the game; confirming leaves through AndroidSdkProvider.exit.
 */
public class ExitDialog {
    private final Activity activity;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the dialog already showing, so the caller can dismiss it.
     */
    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.UpdateTheme);
        builder.setMessage("确定退出游戏吗？");
        builder.setPositiveButton("退出", new SdkExitClickListener(activity));
        // A null listener makes this button simply close the dialog.
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
