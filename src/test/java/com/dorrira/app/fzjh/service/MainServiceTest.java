/*
 * Checks that MainService keeps the static sBinderCount in step with bind, rebind and unbind, and
 * that binding takes a foreground service out of the foreground and removes its notification.
 */
package com.dorrira.app.fzjh.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.dorrira.app.fzjh.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    @Test
    public void bindsCountAndLeaveForeground() throws Exception {
        Device.prepare(false);
        // Starting at 5 shows that onCreate resets the counter to zero instead of carrying over a
        // leftover value.
        MainService.sBinderCount = 5;
        ServiceController<MainService> c = Robolectric.buildService(MainService.class).create();
        MainService s = c.get();
        assertEquals(0, MainService.sBinderCount);
        s.startForeground(1, new Notification());
        c.bind();
        assertEquals(1, MainService.sBinderCount);
        assertTrue(shadowOf(s).isForegroundStopped());
        assertTrue(shadowOf(s).getNotificationShouldRemoved());
        c.rebind();
        assertEquals(2, MainService.sBinderCount);
        assertTrue(s.onUnbind(new Intent()));
        assertEquals(1, MainService.sBinderCount);
        c.destroy();
        // The static outlives this test in the same JVM, so it is zeroed here whatever destroy
        // leaves.
        MainService.sBinderCount = 0;
    }
}
