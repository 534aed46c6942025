/*
 * Drives LauncherActivity's start flow against the GameServer from Device.prepare, choosing each
 * branch by editing server.settings before launch. The branches covered are the uuid fetch and
 * upload, the update-info request and the settings it applies, permission denial, and uuid and
 * update failures. The others are downloading and installing a newer package, installing a package
 * already on disk, an update through another way, and the start-game broadcast. Most tests launch,
 * pump the main looper through Device.pump until a dialog, a started activity or finishing shows
 * up, then assert on server.requests and the static config. setUp clears that static config and
 * the FileProvider path cache, and tearDown clears it again.
 */
package com.dorrira.app.fzjh.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dorrira.app.fzjh.ApiConfig;
import com.dorrira.app.fzjh.AppPrefs;
import com.dorrira.app.fzjh.Device;
import com.dorrira.app.fzjh.DownloadRecord;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.service.MainService;
import com.dorrira.app.fzjh.util.HttpUtil;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.gamewatcher.LuaScriptRunner;
import com.dorrira.app.gamewatcher.ServerConfig;
import com.dorrira.app.gamewatcher.WatchService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import gameserver.GameServer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * FAIL is the expected alert when a launch step fails (uuid fetch or upload, or an unusable
     * update-info reply), and UPDATE_FAIL when the update data or the download is bad.
     */
    private static final String FAIL = "启动失败，请稍后再试。", UPDATE_FAIL = "新版本《放置江湖》更新失败，请稍后再试";
    /**
     * Paths the server records in server.requests, in arrival order; tests assert which of them
     * were hit and in what sequence.
     */
    private static final String FETCH = "/android/uuid/fetch", UPLOAD = "/android/uuid/upload",
            INFO = "/android/update/info", APK = "/android/update/fzjh.apk";
    /**
     * Reference bytes: the install tests require the downloaded file, the stored copy and the
     * content URI to read back exactly this file's content.
     */
    private static final File PACKAGE = new File("stubs/gameserver/fzjh.apk");
    /**
     * Read once when the class loads, so reset can put back the default after a test raises
     * minLauncherMillis.
     */
    private static final long MIN_LAUNCHER_MILLIS = FzjhApplication.minLauncherMillis;
    private GameServer server;
    private Application app;
    /**
     * The "data" object of the update reply; tests edit it before launch to change versionCode,
     * md5, url or updateWay in what the launcher receives.
     */
    private JSONObject data;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare(true);
        app = RuntimeEnvironment.getApplication();
        data = server.settings.getJSONObject("update").getJSONObject("data");
        // Each test has new dirs while FileProvider caches the first test's roots.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        reset();
    }

    @After
    public void tearDown() throws Exception {
        if (!ServerConfig.serverUrl.isEmpty()) { // the update info started WatcherInitThread
            // A non-empty serverUrl means the update info was applied, so the test also fails if
            // LuaScriptRunner does not report initialized within 20000.
            assertTrue(Device.pump(() -> LuaScriptRunner.initialized, 20000));
        }
        reset();
    }

    private static void reset() {
        // Static fields outlive a test, so each test starts and ends with minLauncherMillis at its
        // default and every ads, WeChat and server value blank. tearDown reads an empty serverUrl
        // as meaning the update info was never applied.
        FzjhApplication.minLauncherMillis = MIN_LAUNCHER_MILLIS;
        ApiConfig.adsType = ApiConfig.youmiAdsAppId = ApiConfig.youmiAdsAppSecret = ApiConfig.vungleAdsAppId
                = ApiConfig.unityAdsAppId = ApiConfig.weixinAppId = ServerConfig.serverUrl = "";
    }

    /**
     * No intent is given, and setup() runs create, start and resume, so the launcher's start work
     * begins right away.
     */
    private static LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    private static Intent next(LauncherActivity launcher) {
        // Removes the returned intent from the queue; null means nothing was started since the
        // previous call.
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static void assertGameStarts(LauncherActivity launcher) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so next() can still take it on the
        // following line.
        assertTrue(Device.pump(() -> shadowOf(launcher).peekNextStartedActivity() != null, 30000));
        assertEquals(AppActivity.class.getName(), next(launcher).getComponent().getClassName());
    }

    /** Waits for a dialog shown after {@code before}; returns it. */
    private static AlertDialog alertAfter(Dialog before) throws Exception {
        // Compares by identity, so passing the previous round's dialog makes the wait end only on
        // a newer one; passing null waits for the first dialog.
        assertTrue(Device.pump(() -> Device.latestDialog() != before, 20000));
        return (AlertDialog) Device.latestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Running the main looper after the click lets the dismissal and the button's listener
        // take effect before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void assertInstalls(LauncherActivity launcher) throws Exception {
        // Handing off the package finishes the launcher, so the install intent is read only after
        // finishing is seen.
        assertTrue(Device.pump(launcher::isFinishing, 30000));
        Intent install = next(launcher);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        // The package is offered as a content URI from the app's FileProvider authority, not as a
        // file path.
        assertEquals("official.fzjh.files.provider", uri.getAuthority());
        // Reading through the content resolver shows the provider maps the URI back to a file with
        // the same bytes as the reference package.
        assertArrayEquals(Files.readAllBytes(PACKAGE.toPath()),
                launcher.getContentResolver().openInputStream(uri).readAllBytes());
    }

    @Test
    public void startFetchesUuidChecksUpdateAndStartsGame() throws Exception {
        // Both values come back through the update reply; payChannel is later expected in the
        // fzjh_prefs preferences and ads in ApiConfig.adsType.
        data.put("payChannel", "weixin").put("ads", "vungle");
        // Raising the minimum makes the launcher hold the game start, which the following lines
        // check against the looper clock.
        FzjhApplication.minLauncherMillis = 20000;
        LauncherActivity launcher = launch();
        // A non-empty serverUrl marks the update info as applied; at that point nothing may be
        // started yet, because the minimum launcher time has not passed on the paused clock.
        assertTrue(Device.pump(() -> !ServerConfig.serverUrl.isEmpty(), 30000));
        assertNull(next(launcher));
        // Advancing the main looper clock by the full 20000 lets the delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FzjhApplication.minLauncherMillis));
        assertGameStarts(launcher);
        // The first launch must request, in order, a new uuid, its upload and then the update
        // info.
        assertEquals(Arrays.asList(FETCH, UPLOAD, INFO), server.requests.subList(0, 3));
        assertEquals(server.issuedUuid, server.uploadedUuid);
        assertEquals(server.issuedUuid, AppPrefs.getUuid(app));
        assertEquals(data.getString("ads"), ApiConfig.adsType);
        for (String key : new String[]{"youmiAdsAppId", "youmiAdsAppSecret", "vungleAdsAppId", "unityAdsAppId", "weixinAppId"}) {
            assertEquals(key, data.getString(key), ApiConfig.class.getField(key).get(null));
        }
        assertEquals(data.getString("fzbUrl"), ServerConfig.serverUrl);
        assertEquals(Arrays.asList(data.getString("shareLink"), data.getString("shareTitle"), data.getString("shareContent")),
                Arrays.asList(AndroidSdkProvider.SHARE_TEXT, AndroidSdkProvider.SHARE_TITLE, AndroidSdkProvider.SHARE_DESC));
        assertEquals("weixin", app.getSharedPreferences("fzjh_prefs", 0).getString("payChannel", ""));

        // With the uuid now stored, a second launch must go straight to the update info and skip
        // fetch and upload.
        server.requests.clear();
        LauncherActivity again = launch();
        assertGameStarts(again);
        assertEquals(INFO, server.requests.get(0));
        assertFalse(server.requests.contains(FETCH) || server.requests.contains(UPLOAD));
    }

    @Test
    public void deniedPermissionAlertsAndExitClearsLauncher() throws Exception {
        // Denying the permissions makes the launcher request them instead of contacting the
        // server.
        shadowOf(app).denyPermissions(FzjhApplication.permissions);
        LauncherActivity launcher = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(FzjhApplication.permissions, request.requestedPermissions);
        // A mixed result with one denial is enough to trigger the exit alert.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog alert = (AlertDialog) Device.latestDialog();
        assertEquals("缺少必须权限，游戏退出", message(alert));
        // The alert cannot be dismissed with back, so the button is the only way out.
        assertFalse(shadowOf(alert).isCancelable());
        click(alert, BUTTON_POSITIVE);
        // Exiting stops WatchService first and MainService second; the queue order is checked.
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(Device.pump(launcher::isFinishing, 10000));
        // Nothing reaches the server while permissions are missing.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void uuidFailureAlertsAndSavesNothing() throws Exception {
        Dialog before = null;
        // Each pair names a settings section and a fault. An "errcode" fault sets errcode 500 in
        // that section, and any other value is written to its "reply" field.
        for (String[] fault : new String[][]{{"uuid", "errcode"}, {"uuid", "garbage"}, {"uuid", "none"}, {"upload", "errcode"}}) {
            // Reloading restores the default settings so a fault from the previous round does not
            // stack onto this one.
            server.reload();
            JSONObject section = server.settings.getJSONObject(fault[0]);
            if (fault[1].equals("errcode")) {
                section.put("errcode", 500);
            } else {
                section.put("reply", fault[1]);
            }
            server.requests.clear();
            LauncherActivity launcher = launch();
            // Chaining before through the rounds makes each round wait for a dialog newer than the
            // previous round's alert.
            before = alertAfter(before);
            assertEquals(fault[0] + fault[1], FAIL, message((AlertDialog) before));
            // A failure at any uuid step leaves no uuid saved, starts nothing and stops before the
            // update-info request.
            assertEquals("", AppPrefs.getUuid(app));
            assertNull(next(launcher));
            assertFalse(server.requests.contains(INFO));
        }
    }

    @Test
    public void updateCheckFailuresAlert() throws Exception {
        // A saved uuid makes the launch skip fetch and upload, so each fault below hits the
        // update-info step directly.
        AppPrefs.saveUuid(app, "0123456789abcdef0123456789abcdef");
        Dialog before = null;
        for (String fault : new String[]{"none", "errcode", "lowestVersionCode", "url", "md5"}) {
            server.reload();
            JSONObject update = server.settings.getJSONObject("update");
            if (fault.equals("none")) {
                update.put("reply", "none");
            } else if (fault.equals("errcode")) {
                update.put("errcode", 500);
            } else if (fault.equals("lowestVersionCode")) {
                update.getJSONObject("data").remove("lowestVersionCode");
            } else { // a newer version without a url or md5
                // versionCode 2 is above the app's own version code of 1, so the launcher takes
                // the update path and then meets the blank url or md5.
                update.getJSONObject("data").put("versionCode", 2).put(fault, "");
            }
            LauncherActivity launcher = launch();
            before = alertAfter(before);
            // Faults in the reply itself ("none" and "errcode") give FAIL; faults in its data give
            // UPDATE_FAIL.
            assertEquals(fault, fault.equals("none") || fault.equals("errcode") ? FAIL : UPDATE_FAIL, message((AlertDialog) before));
            assertNull(next(launcher));
        }
        // An error status reaches the caller with its code.
        assertEquals(404, HttpUtil.plainRequest(ApiConfig.updateInfoUrl + "/none", "GET", null, "UTF-8", null).code);
        assertEquals(404, HttpUtil.plainRequest(ApiConfig.updateInfoUrl + "/none", "POST", null, "UTF-8", "{}").code);
    }

    @Test
    public void localUpdateDownloadsAndInstalls() throws Exception {
        data.put("versionCode", 2).put("versionName", "2.0");
        LauncherActivity launcher = launch();
        AlertDialog offer = alertAfter(null);
        // The size is rounded up to whole KiB, then truncated to MiB. For example, 3,000,000 bytes
        // gives (3,000,000 + 1023) / 1024 = 2930, and 2930 / 1024 = 2, so the text reads "2m"; a
        // package under 1 MiB shows "0m".
        assertEquals("更新包大小:" + (PACKAGE.length() + 1023) / 1024 / 1024 + "m，建议在wifi环境下更新，是否继续？", message(offer));
        click(offer, BUTTON_POSITIVE);
        // Accepting the offer replaces it with a progress dialog while the package downloads.
        assertTrue(Device.latestDialog() instanceof ProgressDialog);
        assertInstalls(launcher);
        assertTrue(server.requests.contains(APK));
        // After a good download, AppPrefs records version 2 and a path whose file matches the
        // reference package.
        assertEquals(2, AppPrefs.getCode(app, 0));
        assertArrayEquals(Files.readAllBytes(PACKAGE.toPath()), Files.readAllBytes(new File(AppPrefs.getPath(app)).toPath()));
    }

    @Test
    public void localUpdateWithOtherMd5FailsAndCancelExits() throws Exception {
        // The md5 cannot match the served package, so the download must be rejected after it is
        // fetched.
        data.put("versionCode", 2).put("md5", "00000000000000000000000000000000");
        LauncherActivity launcher = launch();
        AlertDialog offer = alertAfter(null);
        click(offer, BUTTON_POSITIVE);
        // Waiting for a dialog newer than the progress dialog catches the failure alert.
        AlertDialog failure = alertAfter(Device.latestDialog());
        assertEquals(UPDATE_FAIL, message(failure));
        assertTrue(server.requests.contains(APK));
        // The rejected file is gone from the downloads dir and no version is recorded, so a later
        // launch has nothing stored to install.
        assertFalse(new File(launcher.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "fzjh.apk").exists());
        assertEquals(0, AppPrefs.getCode(app, 0));
        assertNull(next(launcher));

        // A fresh launch shows a dialog newer than the failure; its negative button finishes the
        // launcher without starting anything.
        LauncherActivity second = launch();
        click(alertAfter(failure), BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
        assertNull(next(second));
    }

    @Test
    public void storedPackageInstallsAtOnce() throws Exception {
        // Recording version 2 with this file's path, and having the reply also name version 2,
        // lets the launcher install the stored file directly.
        File stored = new File(app.getFilesDir(), "fzjh.apk");
        Files.copy(PACKAGE.toPath(), stored.toPath());
        DownloadRecord.save(app, 2, stored.getAbsolutePath());
        data.put("versionCode", 2);
        LauncherActivity launcher = launch();
        assertInstalls(launcher);
        assertNull(Device.latestDialog());
        // No offer dialog and no download request: the stored package is used as is.
        assertFalse(server.requests.contains(APK));
    }

    @Test
    public void otherUpdateWayJumpsOrExits() throws Exception {
        // An updateWay other than the local download makes the offer a prompt to leave for the
        // named place, with the version name in its text.
        data.put("versionCode", 2).put("versionName", "2.0").put("updateWay", "应用商店");
        LauncherActivity launcher = launch();
        AlertDialog offer = alertAfter(null);
        assertEquals("更新提示", shadowOf(offer).getTitle().toString());
        assertEquals("放置江湖新版本2.0，必须更新后进入游戏。\n跳转到应用商店进行更新？", message(offer));
        // Accepting opens the reply's url with a VIEW intent and finishes the launcher.
        click(offer, BUTTON_POSITIVE);
        Intent view = next(launcher);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(data.getString("url"), view.getDataString());
        assertTrue(launcher.isFinishing());

        // On a second launch, declining the same prompt finishes the launcher and starts nothing.
        LauncherActivity second = launch();
        click(alertAfter(offer), BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
        assertNull(next(second));
    }

    @Test
    public void startGameBroadcastChecksUpdateOnce() throws Exception {
        // With permissions denied, the normal flow stops at the permission request, so only the
        // broadcast can start the game.
        shadowOf(app).denyPermissions(FzjhApplication.permissions);
        LauncherActivity launcher = launch();
        // Clears anything queued by the launch itself, so the next started activity comes from the
        // broadcasts.
        shadowOf(launcher).clearNextStartedActivities();
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent("com.dorrira.app.fzjh.START_GAME"));
        }
        assertGameStarts(launcher);
        // Three broadcasts lead to exactly one update-info request and no uuid fetch.
        assertEquals(1, Collections.frequency(server.requests, INFO));
        assertFalse(server.requests.contains(FETCH));
    }
}
