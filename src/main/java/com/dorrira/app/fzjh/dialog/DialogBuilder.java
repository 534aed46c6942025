/*
 * Chained setters collect a title and an optional ExitDialog. create then makes an AlertDialog
 * whose cancel listener shows that exit dialog; create does not show the dialog itself.
 */
package com.dorrira.app.fzjh.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorrira.app.fzjh.activity.ExitDialog;

/**
 * Builds a titled dialog; cancelling it (back) shows the exit dialog it carries.
 */
public class DialogBuilder {
    private final Context context;
    private String title;
    private ExitDialog exitDialog;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setExitDialog(ExitDialog exitDialog) {
        this.exitDialog = exitDialog;
        return this;
    }

    /**
     * The listener reads the exitDialog field when the cancel happens, not when create runs, so
     * calling setExitDialog after create still takes effect.
     */
    public Dialog create() {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // With no exit dialog set, cancelling just closes this dialog.
                if (exitDialog != null) {
                    exitDialog.show();
                }
            }
        });
        return dialog;
    }
}
