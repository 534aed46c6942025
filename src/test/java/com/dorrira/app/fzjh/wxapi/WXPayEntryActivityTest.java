/*
 * Drives WXPayEntryActivity under Robolectric against the GameServer returned by Device.prepare.
 * Each test opens the screen for an item with load, which waits out the progress dialog, then
 * clicks pay rows and buttons and checks toasts, the result dialog, the result code and the paths
 * the server recorded. setUp notes how many requests the server already holds so count looks only
 * at this test's, and sets a test WeChat app id before registering WeixinManager. tearDown
 * destroys every opened controller and restores the app id. All waits pump Device for up to 30000
 * ms and fail the test on timeout.
 */
package com.dorrira.app.fzjh.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dorrira.app.fzjh.ApiConfig;
import com.dorrira.app.fzjh.Device;
import com.dorrira.app.fzjh.R;
import com.dorrira.app.fzjh.WeixinManager;
import com.dorrira.app.fzjh.pay.PayItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * Every controller built by open, kept so tearDown can destroy it even when an assert fails
     * partway through a test.
     */
    private final List<ActivityController<WXPayEntryActivity>> controllers = new ArrayList<>();
    private GameServer server;
    private Application app;
    private String appId;
    /**
     * Request count at setUp; for example, with base 4 and 7 requests recorded, count looks only
     * at the last 3.
     */
    private int base;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare(false);
        base = server.requests.size();
        app = RuntimeEnvironment.getApplication();
        appId = ApiConfig.weixinAppId;
        ApiConfig.weixinAppId = "wx0123456789abcdef";
        WeixinManager.register(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<WXPayEntryActivity> c : controllers) {
            c.destroy();
        }
        ApiConfig.weixinAppId = appId;
    }

    /**
     * A null bundle gives a first start; a saved bundle imitates the screen being recreated after
     * a state save.
     */
    private ActivityController<WXPayEntryActivity> open(Intent intent, Bundle saved) {
        ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class, intent);
        controllers.add(c);
        return saved == null ? c.setup() : c.setup(saved);
    }

    /**
     * The first assert proves the progress dialog was shown at start; the method then returns only
     * after it has closed.
     */
    private ActivityController<WXPayEntryActivity> load(String item) throws Exception {
        ActivityController<WXPayEntryActivity> c = open(new Intent(app, WXPayEntryActivity.class).putExtra("item", item), null);
        WXPayEntryActivity a = c.get();
        assertTrue(ShadowDialog.getShownDialogs().contains(a.progressDialog));
        wait(() -> !a.progressDialog.isShowing());
        return c;
    }

    private static void wait(BooleanSupplier until) throws Exception {
        assertTrue(Device.pump(until, 30000));
    }

    private void waitToast(String text) throws Exception {
        wait(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int count(String path) {
        return Collections.frequency(server.requests.subList(base, server.requests.size()), path);
    }

    /**
     * Reads the radio button as the third child of the row's root group, so this helper depends on
     * that child order.
     */
    private static boolean checked(PayItemView v) {
        return ((RadioButton) ((ViewGroup) v.getView()).getChildAt(2)).isChecked();
    }

    /**
     * Gives -1 when the result intent carries no code extra.
     */
    private static int code(WXPayEntryActivity a) {
        return shadowOf(a).getResultIntent().getIntExtra("code", -1);
    }

    /**
     * Matches a substring of any captured log message, so the text need only appear somewhere
     * inside a logged line.
     */
    private static void waitLog(String text) throws Exception {
        wait(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text)));
    }

    /** Pays through Alipay and waits until the screen has handled the Alipay result (what 4001). */
    private static void payByAlipay(WXPayEntryActivity a) throws Exception {
        // The row is chosen first because pay stays disabled until a row is selected.
        a.alipayOption.getView().performClick();
        a.payButton.performClick();
        waitLog("what=4001");
    }

    /**
     * Idling the main looper runs whatever the click posted before the caller checks state.
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the result dialog and checks its message and result code. */
    private AlertDialog result(WXPayEntryActivity a, String message, int code) throws Exception {
        // payDialog stays null until the screen first builds it, hence the null check.
        wait(() -> a.payDialog != null && a.payDialog.isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        assertEquals(code, code(a));
        assertFalse(a.progressDialog.isShowing());
        return d;
    }

    @Test
    public void goodsFillTheScreenWithTheListedOptions() throws Exception {
        // Limiting the server's pay list to zhifubao leaves only the Alipay row visible and hides
        // the WeChat row.
        server.settings.getJSONObject("goods").put("pay", new JSONArray().put("zhifubao"));
        WXPayEntryActivity a = load("item_card").get();
        assertEquals(1, count("/android/pay/goods"));
        assertEquals("侠士月卡", a.nameText.getText().toString());
        assertEquals("¥30.00", a.priceText.getText().toString());
        assertEquals("元宝充值", a.titleText.getText().toString());
        assertEquals(R.drawable.goods_point, shadowOf(a.icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.alipayOption.getView().getVisibility());
        assertEquals(View.GONE, a.weixinOption.getView().getVisibility());
        assertEquals(View.VISIBLE, a.optionsLayout.getVisibility());
        assertEquals("确认支付 ¥30.00", a.payButton.getText().toString());
        // No row is chosen yet, so pay stays disabled.
        assertFalse(a.payButton.isEnabled());
    }

    @Test
    public void unknownGoodsShowTheErrorAfterThreeTries() throws Exception {
        WXPayEntryActivity a = load("item_none").get();
        // The unknown item is requested three times before the error text is shown.
        assertEquals(3, count("/android/pay/goods"));
        assertEquals("商品信息获取失败，请稍后再试", a.errorText.getText().toString());
        assertEquals(View.VISIBLE, a.errorText.getVisibility());
        assertEquals(View.GONE, a.optionsLayout.getVisibility());
        assertFalse(a.payButton.isEnabled());
    }

    @Test
    public void choosingARowAndTestModeGoWithTheOrder() throws Exception {
        WXPayEntryActivity a = load("item_60").get();
        // performClick calls the listener even on a disabled button, so this checks the handler's
        // own guard.
        a.payButton.performClick();
        assertEquals("请退出支付页面后再试", ShadowToast.getTextOfLatestToast());
        a.weixinOption.getView().performClick();
        assertTrue(checked(a.weixinOption) && !checked(a.alipayOption));
        assertTrue(a.payButton.isEnabled() && a.testModeButton.isEnabled());
        a.payButton.performClick();
        // No WeChat package is installed in this test, so WeChat pay is refused with a toast.
        assertEquals("无法支付，可能没有安装微信支付", ShadowToast.getTextOfLatestToast());
        a.alipayOption.getView().performClick();
        assertTrue(checked(a.alipayOption) && !checked(a.weixinOption));
        // Three presses switch to test mode, back to online, then to test mode again, so the order
        // below goes out with sandbox true.
        a.testModeButton.performClick();
        assertEquals("关闭测试模式", a.testModeButton.getText().toString());
        assertEquals("现在为测试模式", ShadowToast.getTextOfLatestToast());
        a.testModeButton.performClick();
        assertEquals("打开测试模式", a.testModeButton.getText().toString());
        assertEquals("现在为线上模式", ShadowToast.getTextOfLatestToast());
        a.testModeButton.performClick();
        payByAlipay(a);
        assertTrue(server.lastOrder.getBoolean("sandbox"));
        assertEquals("alipay", server.lastOrder.getString("channel"));
        assertEquals("item_60", server.lastOrder.getString("item"));
    }

    @Test
    public void alipayPaysAndTheStatusDecidesTheDialog() throws Exception {
        ActivityController<WXPayEntryActivity> c = load("item_60");
        WXPayEntryActivity a = c.get();
        // An errcode of 1 from the order endpoint makes the order fail with a toast and the
        // progress dialog closed.
        server.settings.getJSONObject("order").put("errcode", 1);
        a.alipayOption.getView().performClick();
        a.payButton.performClick();
        waitToast("订单生成失败，请重试");
        assertFalse(a.progressDialog.isShowing());
        server.settings.getJSONObject("order").put("errcode", 0);
        payByAlipay(a);
        // 6001 is what the PayTask class returns for any non-empty order.
        waitLog("resultStatus=6001");
        // Every recorded order gets status 2; pausing then resuming makes the screen query status
        // again.
        server.orders.replaceAll((id, s) -> 2);
        c.pause().resume();
        AlertDialog d = result(a, "支付异常，请稍后再试", 4);
        assertEquals("再次查询", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // By the time the dialog shows, the status endpoint has been asked three times.
        assertEquals(3, count("/android/pay/status"));
        server.orders.replaceAll((id, s) -> 4);
        // With the orders now at status 4, the retry button turns the same dialog into the paid
        // result with code 0.
        click(d, DialogInterface.BUTTON_POSITIVE);
        d = result(a, "订单已支付", 0);
        assertEquals(4, count("/android/pay/status"));
        // The paid dialog hides its negative button, and its positive button finishes the screen.
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void weixinPaysThroughWeChatAndQueriesOnResume() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing com.tencent.mm lets the WeChat route get past the installed check that
        // refused pay in the earlier test.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ActivityController<WXPayEntryActivity> c = load("item_60");
        WXPayEntryActivity a = c.get();
        // An empty weixinAppId in the update data makes pay fail with a toast before any activity
        // is started.
        server.settings.getJSONObject("update").getJSONObject("data").put("weixinAppId", "");
        a.weixinOption.getView().performClick();
        a.payButton.performClick();
        waitToast("无法跳转到微信支付");
        assertFalse(a.progressDialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        server.settings.getJSONObject("update").getJSONObject("data").put("weixinAppId", "wx0123456789abcdef");
        a.payButton.performClick();
        // The started intent targets WXPayEntryActivity itself and is fed back below through
        // newIntent as WeChat's answer.
        wait(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent answer = shadowOf(app).getNextStartedActivity();
        wait(() -> !a.progressDialog.isShowing());
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("weixin", server.lastOrder.getString("channel"));
        // The answer arrives while paused; the screen adopts it as its intent and logs what=4002
        // before it resumes.
        c.pause().newIntent(answer);
        assertSame(answer, a.getIntent());
        waitLog("what=4002");
        c.resume();
        result(a, "支付已取消", 4);
        assertEquals(2, count("/android/pay/order"));

        // A fresh screen started with only the answer intent toasts a restart request and finishes
        // at once.
        WXPayEntryActivity fresh = open(answer, null).get();
        assertEquals("请重启应用", ShadowToast.getTextOfLatestToast());
        assertTrue(fresh.isFinishing());
    }

    @Test
    public void backFinishesWithCodeNine() throws Exception {
        WXPayEntryActivity a = load("item_60").get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(9, code(a));
        WXPayEntryActivity b = load("item_60").get();
        b.findViewById(R.id.back).performClick();
        assertTrue(b.isFinishing());
        assertEquals(9, code(b));
    }

    @Test
    public void recreatedScreenQueriesItsOrderOnResume() throws Exception {
        ActivityController<WXPayEntryActivity> c = load("item_60");
        payByAlipay(c.get());
        Bundle saved = new Bundle();
        // The saved bundle holds the order id under "order"; marking that order paid first means
        // the recreated screen's resume query finds status 4.
        c.saveInstanceState(saved);
        server.orders.put(saved.getString("order"), 4);
        WXPayEntryActivity a = open(c.getIntent(), saved).get();
        result(a, "订单已支付", 0);
        // The recreated screen restores its choice: the Alipay row is checked and pay is enabled.
        assertTrue(checked(a.alipayOption) && a.payButton.isEnabled());
    }
}
