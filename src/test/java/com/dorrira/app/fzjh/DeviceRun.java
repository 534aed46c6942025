/*
 * Runs one launch from the home-screen intent and echoes to standard output what the user would
 * see: the launcher's text view, each new dialog with its title, message and button labels, and
 * each activity the launcher starts. The printed list and gameIntent are the state shared between
 * run and the printNew callback that Device.pump calls each round. That callback ends the pump
 * either by returning true or by setting gameIntent. When gameIntent is set, run builds
 * AppActivity from that same intent.
 */
package com.dorrira.app.fzjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dorrira.app.fzjh.activity.LauncherActivity;
import com.dorrira.app.fzjh.base.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): launches LauncherActivity on the Robolectric device against the
 * stand-in game server, prints each screen, dialog and started activity, and ends once the game
 * activity is up or a dialog waits for the user. Not part of the test suite (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRun {
    /**
     * ShadowDialog.getShownDialogs returns every dialog shown so far, not just new ones, so this
     * list keeps a dialog from being echoed again on later pump rounds.
     */
    private final List<Dialog> printed = new ArrayList<>();
    /**
     * Stays null until printNew sees a started intent naming AppActivity; once it is non-null, the
     * pump condition turns true and run builds the game screen from it.
     */
    private Intent gameIntent;

    @Test
    public void run() throws Exception {
        Device.prepare(true);
        // The intent carries the MAIN action and LAUNCHER category a home screen sends, and its
        // class name is set explicitly so it resolves to LauncherActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LauncherActivity.class.getName());
        // setup() takes the activity through create, start and resume, so the launcher's start
        // work has begun before its text is read.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        System.out.println("[screen] LauncherActivity: "
                + ((TextView) launcher.findViewById(R.id.text_view)).getText());
        // printNew sits on the left of the || so it runs on every round, printing whatever
        // appeared before the game-intent check is made.
        Device.pump(() -> printNew(launcher) || gameIntent != null, 60000);
        // gameIntent is still null here if the pump stopped on a dialog with a button or ran out
        // of its 60000 limit; then only the output printed so far remains.
        if (gameIntent != null) {
            // Building AppActivity with the captured intent gives the game the same component,
            // extras and data the launcher put in it.
            AppActivity game = Robolectric.buildActivity(AppActivity.class, gameIntent).setup().get();
            System.out.println("[screen] AppActivity is up (game view: "
                    + game.getGLSurfaceView().getClass().getSimpleName() + ")");
        }
    }

    /** Prints new dialogs and started activities; true once a dialog waits for the user. */
    private boolean printNew(LauncherActivity launcher) {
        boolean waiting = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (printed.contains(dialog)) {
                continue;
            }
            printed.add(dialog);
            StringBuilder text = new StringBuilder("[dialog]");
            // A missing or empty title adds nothing, so an untitled dialog prints as "[dialog]"
            // followed directly by its message.
            if (shadowOf(dialog).getTitle() != null && shadowOf(dialog).getTitle().length() > 0) {
                text.append(" ").append(shadowOf(dialog).getTitle()).append(":");
            }
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                text.append(" ").append(shadowOf(alert).getMessage());
                // Only the positive and negative buttons are read. If either has a non-empty
                // label, the dialog counts as waiting for the user; for example, message "X" with
                // an "OK" button prints "[dialog] X [OK]" and makes printNew return true.
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = alert.getButton(which);
                    if (button != null && button.getText().length() > 0) {
                        text.append(" [").append(button.getText()).append("]");
                        waiting = true;
                    }
                }
            }
            System.out.println(text);
        }
        Intent started;
        // getNextStartedActivity removes the intent it returns, so this loop drains every start
        // since the last round and none is printed twice.
        while ((started = shadowOf(launcher).getNextStartedActivity()) != null) {
            // Explicit intents print their target class and implicit ones their action; a data
            // URI, when present, is appended after a space.
            System.out.println("[activity] started " + (started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getAction())
                    + (started.getData() != null ? " " + started.getData() : ""));
            // Only an explicit start of AppActivity is kept; starts of other activities later in
            // the loop leave an already captured intent in place.
            if (started.getComponent() != null && AppActivity.class.getName().equals(started.getComponent().getClassName())) {
                gameIntent = started;
            }
        }
        // Returns true when any newly seen dialog in this round has a labelled button, even if
        // other new dialogs have none.
        return waiting;
    }
}
