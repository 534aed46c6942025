/*
 * Tests the static AndroidSdkProvider bridge between AppActivity, the game script and Android
 * services. It covers lifecycle forwarding, the anti-cheat broadcast, device and app info strings,
 * the multi-touch flag, the GL-thread crash handler, key events, notifications, WeChat sharing,
 * the exit paths and purchase results. Script callbacks are observed as "CallFunc <handle> <arg>"
 * lines: setUp points System.out at the out buffer, printed() idles the main looper and drains
 * that buffer into lines, and tearDown restores the real stdout and clears the lifecycle listener.
 * Several tests change static fields (appContext, the WeChat api, weixinAppId, channel metadata)
 * and put them back before they end.
 */
package com.dorrira.app.fzjh.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorrira.app.fzjh.ApiConfig;
import com.dorrira.app.fzjh.AppPrefs;
import com.dorrira.app.fzjh.Device;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.WeixinManager;
import com.dorrira.app.fzjh.activity.LauncherActivity;
import com.dorrira.app.fzjh.base.R;
import com.dorrira.app.fzjh.pay.PayInstance;
import com.dorrira.app.fzjh.service.MainService;
import com.dorrira.app.fzjh.wxapi.WXEntryActivity;
import com.dorrira.app.fzjh.wxapi.WXPayEntryActivity;
import com.dorrira.app.gamewatcher.WatchService;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AndroidSdkProviderTest {
    /**
     * Collects everything printed during a test; script callbacks appear here as text lines.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real stdout, kept from construction so tearDown can restore it.
     */
    private final PrintStream stdout = System.out;
    private Application app;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare(false);
        app = RuntimeEnvironment.getApplication();
        // Autoflush makes each println land in out at once, so printed() sees it without an
        // explicit flush.
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        AndroidSdkProvider.setAppActivityLifeCycle(null);
    }

    private static AppActivity game() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> printed() throws Exception {
        idle();
        // \R matches any line break. split drops trailing empty strings, so output ending in a
        // newline gives no empty last line, while an empty buffer still gives a one-element list
        // holding "".
        List<String> lines = Arrays.asList(out.toString("UTF-8").split("\\R"));
        // Clearing the buffer means the next call returns only lines printed after this one.
        out.reset();
        return lines;
    }

    private static AlertDialog clickLatest() {
        // The first idle lets a posted dialog appear; the idle after the click lets the button's
        // action run before the caller asserts on the returned dialog.
        idle();
        AlertDialog dialog = (AlertDialog) Device.latestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /**
     * Registers a minimal PackageInfo with the shadow package manager, so package queries for pkg
     * find it installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void gameActivityRegistersForwardsWatchesAndCloses() throws Exception {
        List<String> calls = new ArrayList<>();
        // The proxy records each lifecycle method name it receives. calls.add returns true, and
        // the ternary returns null either way, which suits the interface's void methods.
        AndroidSdkProvider.setAppActivityLifeCycle((AppActivityLifeCycle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppActivityLifeCycle.class}, (p, m, a) -> calls.add(m.getName()) ? null : null));
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity game = controller.get();
        assertSame(game, AndroidSdkProvider.getActivity());
        // setup() forwards create, start and resume to the registered lifecycle in that order.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), calls);
        // Bringing up the game activity starts WatchService.
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        shadowOf(app).grantPermissions(FzjhApplication.permissions);
        // With the game already up, a new launcher finishes during create.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
        assertTrue(launcher.isFinishing());
        // The pump must time out after 1000: the finished launcher neither contacts the server nor
        // starts an activity.
        assertFalse(Device.pump(() -> !server.requests.isEmpty() || shadowOf(launcher).peekNextStartedActivity() != null, 1000));

        // The check-result JSON has errcode 0 and one entry with op 101 naming this package, which
        // is now installed. Clicking the resulting warning finishes the game.
        install("com.cheat.tool");
        app.sendBroadcast(new Intent("com.dorrira.fzb.CHECK_RESULT")
                .putExtra("rets", "{\"errcode\":0,\"data\":[{\"op\":101,\"pkname\":\"com.cheat.tool\"}]}"));
        AlertDialog warning = clickLatest();
        assertEquals("火眼金睛防作弊引擎", shadowOf(warning).getTitle());
        assertTrue(game.isFinishing());
        // Tearing the activity down appends pause, stop and destroy after the first three names.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        // The uuid is cached in a static field; clearing it makes getDevInfo read the one saved in
        // AppPrefs next.
        Field cached = AndroidSdkProvider.class.getDeclaredField("uuid");
        cached.setAccessible(true);
        cached.set(null, null);
        AppPrefs.saveUuid(app, "0123456789abcdef0123456789abcdef");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int m = ConnectivityManager.TYPE_MOBILE;
        // Each row is a network type and subtype paired with the label at the same index: WIFI
        // gives "WIFI", EDGE "2G", UMTS "3G", NR "WWAN" and LTE "4G".
        int[][] nets = {{ConnectivityManager.TYPE_WIFI, 0}, {m, TelephonyManager.NETWORK_TYPE_EDGE},
                {m, TelephonyManager.NETWORK_TYPE_UMTS}, {m, TelephonyManager.NETWORK_TYPE_NR}, {m, TelephonyManager.NETWORK_TYPE_LTE}};
        String[] types = {"WIFI", "2G", "3G", "WWAN", "4G"};
        for (int i = 0; i < nets.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    nets[i][0], nets[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(types[i], AndroidSdkProvider.GetNetWorkType());
        }
        // dev_net is "4G" because the loop ended on LTE, and dev_idfv is the saved uuid. The JSON
        // is compared as a string, so key order must match as well as values.
        assertEquals(new JSONObject().put("dev_name", Build.DEVICE).put("dev_model", Build.MODEL)
                .put("dev_systemName", "android 35").put("dev_systemVersion", Build.VERSION.RELEASE)
                .put("dev_idfv", "0123456789abcdef0123456789abcdef").put("dev_net", "4G")
                .put("app_name", "放置江湖").put("app_version", "1.0").put("app_build", app.getString(R.string.app_compile_version))
                .put("app_channel", "official").toString(), AndroidSdkProvider.getDevInfo());
        // With the cache cleared and no active network, the type falls back to "WWAN".
        cached.set(null, null);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("WWAN", AndroidSdkProvider.GetNetWorkType());

        assertEquals("1.0", AndroidSdkProvider.getVersion());
        assertEquals(1, AndroidSdkProvider.getAppVersionCode(app));
        // The signature is expected as the lower-case hex MD5 of that certificate string's bytes.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
                .digest("robolectric-device-certificate".getBytes())), AndroidSdkProvider.getSignature());
        assertTrue(AndroidSdkProvider.getUuidByDeviceInfo().matches("[0-9a-f]{32}"));
        assertEquals("official", AndroidSdkProvider.getChannel());
        assertEquals("android phone", AndroidSdkProvider.getUserId());

        // Setting the CHANNEL metadata to "test" changes channel, user id, system name and
        // platform name to "test", while the version stays "1.0".
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.putString("CHANNEL", "test");
        assertEquals(Arrays.asList("test", "test", "test", "test", "1.0"), Arrays.asList(AndroidSdkProvider.getChannel(),
                AndroidSdkProvider.getUserId(), AndroidSdkProvider.getSystemName(), AndroidSdkProvider.getPlatformName(),
                AndroidSdkProvider.getVersion()));
        // Restores the default channel so later assertions see "official" again.
        info.metaData.putString("CHANNEL", "official");
    }

    @Test
    public void multipleTouchBackKeyAndGlCrashHandler() throws Exception {
        // Before any game activity exists the flag reads false, and a setMultipleTouch(false) made
        // then does not stop game creation from turning it on.
        assertFalse(AndroidSdkProvider.isEnableMultipleTouch());
        AndroidSdkProvider.setMultipleTouch(false);
        AppActivity game = game();
        assertTrue(AndroidSdkProvider.isEnableMultipleTouch());
        // Once the game is up, the setter reaches the GL view as well as the flag.
        AndroidSdkProvider.setMultipleTouch(false);
        assertFalse(game.getGLSurfaceView().isMultipleTouchEnabled());
        assertFalse(AndroidSdkProvider.isEnableMultipleTouch());

        // Slot name.length() / 8: "worker" (6) goes to 0 and "GLThread 7" (10) to 1. A thread with
        // no handler of its own reports its ThreadGroup, so "androidtrue" shows the worker kept
        // the default and "androidfalse" shows the GL thread got its own handler.
        String[] names = new String[2];
        for (String name : new String[]{"worker", "GLThread 7"}) {
            Thread thread = new Thread(() -> {
                // The handler is read from inside the thread because the GL thread's handler is in
                // place while it runs.
                names[name.length() / 8] = AndroidSdkProvider.getPlatformName()
                        + (Thread.currentThread().getUncaughtExceptionHandler() instanceof ThreadGroup);
                if (name.startsWith("GL")) {
                    throw new IllegalStateException("boom");
                }
            }, name);
            thread.start();
            thread.join();
        }
        assertEquals(Arrays.asList("androidtrue", "androidfalse"), Arrays.asList(names));
        // The GL thread's exception leads to a dialog; the wait's result is not asserted, but the
        // next line requires exactly one shown dialog.
        Device.pump(() -> Device.latestDialog() != null, 10000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(shadowOf(Device.latestDialog()).isCancelable());
        AlertDialog crash = clickLatest();
        assertEquals("很抱歉，放置江湖出现了异常！", shadowOf(crash).getMessage());
        assertFalse(crash.isShowing());
        // The crash also leaves exactly one file in the crash dir.
        assertEquals(1, new File(app.getFilesDir(), "crash").list().length);

        // Of the three key pairs, only 6 with 39 finishes the game; pairs that differ in either
        // value leave it running.
        AndroidSdkProvider.platformProcessKeyEvent(6, 40);
        AndroidSdkProvider.platformProcessKeyEvent(4, 39);
        idle();
        assertFalse(game.isFinishing());
        // Idling after the event lets the finish posted to the main looper happen before the
        // check.
        AndroidSdkProvider.platformProcessKeyEvent(6, 39);
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void callbacksReachTheScript() throws Exception {
        // Each SetCallback stores a handle, and the matching CallFunc prints "CallFunc <handle>
        // <arg>", as the expected list below shows.
        AndroidSdkProvider.UnityAds_SetCallback(11);
        AndroidSdkProvider.UnityAds_CallFunc("u");
        AndroidSdkProvider.UPLTV_SetCallback(12);
        AndroidSdkProvider.UPLTV_CallFunc("v");
        AndroidSdkProvider.Purchase_SetCallback(13);
        AndroidSdkProvider.Purchase_CallFunc("p");
        AndroidSdkProvider.Noti_SetCallback(14);
        AndroidSdkProvider.Noti_CallFunc("n");
        AndroidSdkProvider.WeiXin_SetCallback(15);
        AndroidSdkProvider.WeiXin_CallFunc("w");
        // With no login interface and a zero handle, the first login callback prints nothing.
        AndroidSdkProvider.setLoginInterface(null);
        AndroidSdkProvider.setLoginCallBack(0);
        AppActivity game = game();
        // Handle 0 prints nothing, and neither does a null activity with handle 16; only handle 16
        // with the game set prints "CallFunc 16 登录".
        AndroidSdkProvider.onLoginCallback("no handle");
        AndroidSdkProvider.setLoginCallBack(16);
        // Clearing the activity shows the callback also needs an activity before it prints.
        AndroidSdkProvider.setActivity(null);
        AndroidSdkProvider.onLoginCallback("no activity");
        AndroidSdkProvider.setActivity(game);
        AndroidSdkProvider.onLoginCallback("登录");
        AndroidSdkProvider.setLoginCallBack(0);
        assertEquals(Arrays.asList("CallFunc 11 u", "CallFunc 12 v", "CallFunc 13 p", "CallFunc 14 n",
                "CallFunc 15 w", "CallFunc 16 登录"), printed());
        // With no login interface set, loginInfo reports not logged in.
        assertEquals("{\"login\":false}", AndroidSdkProvider.loginInfo());
    }

    @Test
    public void localNotificationOpensTheGame() {
        // The notification is expected under id 100, and its tap intent opens AppActivity.
        AndroidSdkProvider.postLocalNotification("体力已满", 2.1, "stamina");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("放置江湖通知", shadowOf(n).getContentTitle());
        assertEquals("体力已满", shadowOf(n).getContentText());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void shareThroughWeChat() throws Exception {
        // Saved so the test can put the global app id back at the end.
        String appId = ApiConfig.weixinAppId;
        // The first setAboutLink replaces the "old" title; the second call leaves the first values
        // in place.
        AndroidSdkProvider.SHARE_TITLE = "old";
        AndroidSdkProvider.WeiXin_setAboutLink("http://fzjh.example/s", "放置江湖", "来玩");
        AndroidSdkProvider.WeiXin_setAboutLink("http://other.example", "x", "y");
        assertEquals(Arrays.asList("http://fzjh.example/s", "放置江湖", "来玩"),
                Arrays.asList(AndroidSdkProvider.SHARE_TEXT, AndroidSdkProvider.SHARE_TITLE, AndroidSdkProvider.SHARE_DESC));
        // Without WeChat installed, sharing returns false and starts no activity.
        ApiConfig.weixinAppId = "wx0123";
        WeixinManager.register(app);
        AndroidSdkProvider.WeiXin_SetCallback(15);
        assertFalse(AndroidSdkProvider.shareToWeixinFriend());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the WeChat package installed, the api is swapped for a proxy that records each
        // SendMessageToWX.Req and forwards every call to the real api.
        install("com.tencent.mm");
        IWXAPI api = WeixinManager.getApi();
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        Field field = WeixinManager.class.getDeclaredField("api");
        field.setAccessible(true);
        // The proxy is placed through reflection because WeixinManager keeps the api in a private
        // static field.
        field.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if (a != null && a[0] instanceof SendMessageToWX.Req) {
                sent.add((SendMessageToWX.Req) a[0]);
            }
            // m.invoke passes a null argument array unchanged, which fits methods that take no
            // arguments.
            return m.invoke(api, a);
        }));
        // The three share calls send scenes 0, 1 and 2 in call order, each with the same link,
        // title and description.
        assertTrue(AndroidSdkProvider.shareToWeixinFriend());
        assertTrue(AndroidSdkProvider.shareToWeixinFriends());
        assertTrue(AndroidSdkProvider.shareToWeixinCollect());
        out.reset();
        // Error code 0 prints 成功, user cancel prints 取消, and auth denied or a common error prints
        // 失败. Rounds 3 to 5 reuse the last WXEntryActivity intent with a new code.
        String[] results = {"成功", "成功", "成功", "取消", "失败", "失败"};
        int[] codes = {0, 0, 0, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM};
        Intent answer = null;
        for (int i = 0; i < results.length; i++) {
            // Only the first three rounds have a request of their own to check.
            if (i < 3) {
                SendMessageToWX.Req req = sent.get(i);
                assertEquals(i, req.scene);
                assertEquals("http://fzjh.example/s", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                assertEquals(Arrays.asList("放置江湖", "来玩"), Arrays.asList(req.message.title, req.message.description));
                answer = shadowOf(app).getNextStartedActivity();
                assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            }
            // Putting the extra again overwrites the previous round's code on the same intent.
            answer.putExtra(BaseResp.EXTRA_ERR_CODE, codes[i]);
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
            assertEquals(Arrays.asList("CallFunc 15 " + results[i]), printed());
        }
        // Restores the real api and app id so static state does not carry into later tests.
        field.set(null, api);
        ApiConfig.weixinAppId = appId;
    }

    @Test
    public void exitClosesLauncherAndGame() throws Exception {
        // Without an app context exit() returns false, and exit(null) returns false too.
        Context context = FzjhApplication.appContext;
        FzjhApplication.appContext = null;
        assertFalse(AndroidSdkProvider.exit());
        FzjhApplication.appContext = context;
        // Before any game activity exists, showDialogAndExit shows no dialog.
        assertFalse(AndroidSdkProvider.exit(null));
        // The idle lets any posted dialog appear, so the null check below is meaningful.
        AndroidSdkProvider.showDialogAndExit("无人");
        idle();
        assertNull(Device.latestDialog());
        // Way 0 calls exit(), way 1 exit(game) and way 2 the warning dialog; each round builds a
        // new launcher and game after clearing the activity.
        for (int way = 0; way < 3; way++) {
            AndroidSdkProvider.setActivity(null);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
            AppActivity game = game();
            if (way == 0) {
                assertTrue(AndroidSdkProvider.exit());
            } else if (way == 1) {
                assertTrue(AndroidSdkProvider.exit(game));
            } else {
                AndroidSdkProvider.showDialogAndExit("账号异常");
                AlertDialog dialog = clickLatest();
                assertEquals("警告", shadowOf(dialog).getTitle());
                assertEquals("账号异常", shadowOf(dialog).getMessage());
                assertFalse(shadowOf(dialog).isCancelable());
            }
            idle();
            assertTrue(launcher.isFinishing());
            assertTrue(game.isFinishing());
            // Every exit way stops WatchService, then MainService.
            assertEquals(WatchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }

    @Test
    public void purchaseChecksSignatureAndOpensPayScreen() throws Exception {
        AppActivity game = game();
        AndroidSdkProvider.Purchase_SetCallback(13);
        // Buying starts WXPayEntryActivity for a result, with the item id as an extra and
        // PayInstance.REQUEST_CODE as the request code.
        AndroidSdkProvider.Purchase_BuyItem("yuanbao_60");
        ShadowActivity.IntentForResult pay = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(WXPayEntryActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("yuanbao_60", pay.intent.getStringExtra("item"));
        assertEquals(PayInstance.REQUEST_CODE, pay.requestCode);
        // A RESULT_OK with code 1 is passed to the script as "CallFunc 13 1".
        shadowOf(game).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("code", 1));
        assertEquals(Arrays.asList("CallFunc 13 1"), printed());
        // After the result, a dialog follows; clicking its positive button finishes the game.
        AlertDialog dialog = clickLatest();
        assertEquals("该应用为盗版，请去各大应用市场或官网下载！", shadowOf(dialog).getMessage());
        assertTrue(game.isFinishing());
    }
}
