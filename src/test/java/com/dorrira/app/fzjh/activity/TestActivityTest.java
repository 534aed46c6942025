/*
 * Checks that a back press on TestActivity's first dialog brings up an exit confirmation whose
 * positive button closes it, sends CLEAR_ACTIVITY and stops WatchService, then MainService.
 */
package com.dorrira.app.fzjh.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorrira.app.fzjh.Device;
import com.dorrira.app.fzjh.service.MainService;
import com.dorrira.app.gamewatcher.WatchService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void cancelShowsExitDialogWhoseConfirmExits() throws Exception {
        Device.prepare(false);
        Application app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws NameNotFoundException when TestActivity is not declared in the
        // manifest, so an undeclared activity fails here before it is built.
        app.getPackageManager().getActivityInfo(new ComponentName(app, TestActivity.class), 0);
        Robolectric.buildActivity(TestActivity.class).setup();
        Dialog first = Device.latestDialog();
        assertEquals("123123", shadowOf(first).getTitle().toString());
        // The back press cancels the first dialog; the exit dialog appears only after the looper
        // runs the posted work.
        first.onBackPressed();
        // Without this idle, latestDialog would still return the first dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = (AlertDialog) Device.latestDialog();
        assertNotSame(first, exit);
        assertEquals("确定退出游戏吗？", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked; earlier ones from setup are ignored.
        assertEquals("com.dorrira.app.fzjh.CLEAR_ACTIVITY", sent.get(sent.size() - 1).getAction());
        // Stopped services are queued in order, so WatchService must stop before MainService.
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
