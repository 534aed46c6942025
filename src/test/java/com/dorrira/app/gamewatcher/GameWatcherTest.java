/*
 * Exercises the game watcher under Robolectric with the GameServer from Device.prepare(true): the
 * launcher's update check and script fetch, the debuggable shortcut, ProcessScanTask's scan of
 * running user apps, the WatchService task and the warning dialog over the game activity, and the
 * inputs that give no warning. device fills the shadow ActivityManager and PackageManager with a
 * fixed process list and installed packages that the scan tests read. Broadcasts and stopped
 * services read from the shadow application show whether the watcher cleared activities and
 * stopped itself. scripts counts the SCRIPT path over all requests, so tests compare against a
 * count taken first.
 */
package com.dorrira.app.gamewatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrira.app.fzjh.Device;
import com.dorrira.app.fzjh.activity.LauncherActivity;
import com.dorrira.app.gamewatcher.util.TaskEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameWatcherTest {
    /**
     * SCRIPT is the request path counted as a script fetch; CLEAR and RESULT are broadcast actions
     * looked for among sent intents.
     */
    private static final String SCRIPT = "/android/game/config", CLEAR = "com.dorrira.app.fzjh.CLEAR_ACTIVITY",
            RESULT = "com.dorrira.fzb.CHECK_RESULT";
    private GameServer server;
    private Application app;
    private Intent stopped;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare(true);
        app = RuntimeEnvironment.getApplication();
        ServerConfig.configure("", false);
    }

    @Test
    public void updateCheckLoadsScriptFromFzbUrl() throws Exception {
        // The test only needs the GameServer to record the /watch/check path of this url.
        update().put("fzbUrl", "http://api.gamewatch.example/watch/check");
        launch();
        assertTrue(Device.pump(() -> LuaScriptRunner.initialized, 30000));
        assertTrue(server.requests.contains("/watch/check"));
        // A successful load sends no clear broadcast.
        assertFalse(sent(CLEAR));
    }

    @Test
    public void scriptWithoutMarkOrNoAnswerClearsAndStopsWatcher() throws Exception {
        // Without fzbUrl, each round fetches the script from SCRIPT, hence the n + 2 after two
        // rounds.
        update().remove("fzbUrl");
        int n = scripts();
        for (String reply : new String[]{"plain", "none"}) {
            server.settings.getJSONObject("watcher").put("reply", reply);
            // Old broadcasts and the last stopped intent are reset so each round checks only its
            // own.
            shadowOf(app).clearBroadcastIntents();
            stopped = null;
            launch();
            // getNextStoppedService hands each stop out once, so the first one seen is kept in
            // stopped rather than lost on a later poll.
            assertTrue(Device.pump(() -> stopped != null || (stopped = shadowOf(app).getNextStoppedService()) != null, 30000));
            assertEquals(WatchService.class.getName(), stopped.getComponent().getClassName());
            assertTrue(sent(CLEAR));
            assertFalse(LuaScriptRunner.initialized);
        }
        assertEquals(n + 2, scripts());
    }

    @Test
    public void debuggableBuildSkipsScript() {
        int n = server.requests.size();
        // With the debuggable flag set, ensureInitialized returns true without any request and
        // without starting the script.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            assertTrue(WatchManager.ensureInitialized(app));
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        assertEquals(n, server.requests.size());
        assertFalse(LuaScriptRunner.initialized);
    }

    @Test
    public void scanHandsRunningUserAppsToScript() throws Exception {
        device();
        int n = scripts();
        ProcessScanTask task = new ProcessScanTask(app);
        // The first run starts the script with one fetch and broadcasts no result; only the second
        // run broadcasts RESULT.
        task.run();
        assertTrue(LuaScriptRunner.initialized);
        assertEquals(n + 1, scripts());
        assertFalse(sent(RESULT));
        task.run();
        Intent result = shadowOf(app).getBroadcastIntents().stream().filter(i -> RESULT.equals(i.getAction())).findFirst().get();
        assertEquals("{\"errcode\":0,\"errmsg\":\"\",\"kill\":false,\"show\":true,\"data\":[{\"op\":101,"
                + "\"pkname\":\"com.example.speedhack\"}]}", result.getStringExtra("rets"));
        StringBuilder apps = new StringBuilder();
        for (AppInfo a : ProcessScanTask.scanRunningApps(app)) {
            apps.append(a.getPkName()).append(' ').append(a.getName()).append(' ').append(a.getVersion()).append(';');
        }
        // Of the six processes, only speedhack and notes are listed: the app's own package and its
        // :remote process, System UI with FLAG_SYSTEM, and com.example.gone with no installed
        // package are all left out.
        assertEquals("com.example.speedhack Speed Hack 2.1;com.example.notes Notes 1.0;", apps.toString());
    }

    @Test
    public void gameActivityScansAndWarnsUntilConfirmed() throws Exception {
        device();
        assertTrue(WatchManager.ensureInitialized(app));
        // Setting up the game activity starts WatchService; the start intent is kept to create
        // that service below.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WatchService.class.getName(), start.getComponent().getClassName());
        // TaskEngine's private tasks map is read through reflection to see the watch task added on
        // start and removed on destroy.
        Field f = TaskEngine.class.getDeclaredField("tasks");
        f.setAccessible(true);
        Map<?, ?> tasks = (Map<?, ?>) f.get(TaskEngine.getInstance());
        int n = tasks.size();
        ServiceController<WatchService> watch = Robolectric.buildService(WatchService.class, start).create().startCommand(0, 1);
        try {
            assertEquals(n + 1, tasks.size());
            assertTrue(Device.pump(() -> Device.latestDialog() != null, 30000));
        } finally {
            watch.destroy();
        }
        assertEquals(n, tasks.size());
        AlertDialog dialog = (AlertDialog) Device.latestDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("火眼金睛防作弊引擎", shadow.getTitle().toString());
        assertEquals(R.drawable.warn_icn, shadow.getIconId());
        // The dialog cannot be cancelled, so only its button closes it.
        assertFalse(shadow.isCancelable());
        ListAdapter list = ((ListView) shadow.getView()).getAdapter();
        // One header row plus one row for the single flagged app that is installed.
        assertEquals(2, list.getCount());
        assertTrue(((TextView) list.getView(0, null, null)).getText().toString().startsWith("你的行为已被记录!"));
        TextView row = (TextView) list.getView(1, null, null);
        assertEquals("Speed Hack", row.getText().toString());
        assertNotNull(row.getCompoundDrawables()[0]);
        // Confirming sends CLEAR, stops WatchService and finishes the game activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent(CLEAR));
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void noWarningOnErrorHiddenOrNoneInstalled() throws Exception {
        device();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String flagged = "\"data\":[{\"op\":101,\"pkname\":\"com.example.speedhack\"}]}";
        // A nonzero errcode gives no dialog.
        assertNull(WatchManager.showWarningDialog(activity, "{\"errcode\":3," + flagged));
        // show false gives no dialog, even with kill true.
        assertNull(WatchManager.showWarningDialog(activity, "{\"kill\":true,\"show\":false," + flagged));
        // com.example.gone has a process but no installed package, and speedhack appears only with
        // op 102, so this input also gives no dialog.
        assertNull(WatchManager.showWarningDialog(activity, "{\"data\":[{\"op\":101,\"pkname\":\"com.example.gone\"},"
                + "{\"op\":102,\"pkname\":\"com.example.speedhack\"}]}"));
        assertNull(Device.latestDialog());
    }

    private void device() {
        List<RunningAppProcessInfo> procs = new ArrayList<>();
        for (String p : new String[]{app.getPackageName(), app.getPackageName() + ":remote", "com.android.systemui",
                "com.example.speedhack", "com.example.gone", "com.example.notes"}) {
            // Pids run from 100 to 105, following list order.
            procs.add(new RunningAppProcessInfo(p, 100 + procs.size(), null));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(procs);
        for (String[] p : new String[][]{{"com.android.systemui", "System UI", "15", "1"},
                {"com.example.speedhack", "Speed Hack", "2.1", "0"}, {"com.example.notes", "Notes", "1.0", "0"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p[0];
            info.versionName = p[2];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p[0];
            info.applicationInfo.nonLocalizedLabel = p[1];
            // "1" gives FLAG_SYSTEM, so only System UI counts as a system app; "0" leaves flags at
            // zero.
            info.applicationInfo.flags = Integer.parseInt(p[3]) * ApplicationInfo.FLAG_SYSTEM;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Starts the launcher as a MAIN/LAUNCHER intent, which sets off the update check.
     */
    private void launch() {
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, LauncherActivity.class.getName())).setup();
    }

    private JSONObject update() throws Exception {
        return server.settings.getJSONObject("update").getJSONObject("data");
    }

    private int scripts() {
        return Collections.frequency(server.requests, SCRIPT);
    }

    private boolean sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }
}
