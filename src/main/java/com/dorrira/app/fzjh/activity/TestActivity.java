/*
 * Builds and shows a titled dialog through DialogBuilder as soon as the activity is created, with
 * an ExitDialog bound to the same activity attached before the dialog is created.
 */
package com.dorrira.app.fzjh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.dorrira.app.fzjh.dialog.DialogBuilder;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle("123123");
        // ExitDialog is not imported, so it resolves to this package.
        builder.setExitDialog(new ExitDialog(this))
                .create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
