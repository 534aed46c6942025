/*
 * Runs on the main thread with the update-info response and decides how startup continues. It
 * decrypts and parses the response, copies server settings into ApiConfig, AppPrefs and the
 * watcher config, and then compares the server versionCode with the installed one. A newer open
 * version leads to installing a matching cached APK or to an update dialog; otherwise the game
 * starts, delayed so that the launcher stays up for minLauncherMillis after onCreate. Any
 * exception ends in updateError().
 */
package com.dorrira.app.fzjh.activity;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.dorrira.app.fzjh.ApiConfig;
import com.dorrira.app.fzjh.AppPrefs;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.WeixinManager;
import com.dorrira.app.fzjh.base.R;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.util.AppUpdater;
import com.dorrira.app.fzjh.util.HttpResult;
import com.dorrira.app.fzjh.util.Log;
import com.dorrira.app.fzjh.util.Md5Util;
import com.dorrira.app.fzjh.util.StringDecryptor;
import com.dorrira.app.gamewatcher.ServerConfig;

import java.io.File;

import org.json.JSONObject;

class UpdateResponseHandler implements Runnable {
    final UpdateCheckThread updateThread;
    final HttpResult response;

    UpdateResponseHandler(UpdateCheckThread updateThread, HttpResult response) {
        this.updateThread = updateThread;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // A null response means the request threw; both that case and an empty body get the
            // startup-failure alert.
            if (response == null || TextUtils.isEmpty(response.content)) {
                LauncherActivity.alert(updateThread.activity, "启动失败，请稍后再试。");
                return;
            }
            StringDecryptor decryptor = new StringDecryptor(this.updateThread.activity);
            String decrypted = decryptor.decrypt(response.content);
            Log.w("LauncherActivity", "get_update_info: " + decrypted);
            JSONObject jsonObject = new JSONObject(decrypted);
            // A nonzero errcode gets the alert, while a missing errcode throws and goes to
            // updateError() instead.
            if (jsonObject.getInt("errcode") != 0) {
                LauncherActivity.alert(updateThread.activity, "启动失败，请稍后再试。");
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            if (data.has("ads")) {
                ApiConfig.adsType = data.getString("ads");
            }
            // Applies when "ads" is absent and adsType was already empty, or when the server sends
            // an empty string.
            if (TextUtils.isEmpty(ApiConfig.adsType)) {
            	// 默认切换成有米
                ApiConfig.adsType = "youmi";
            }

            // configure is called before WatcherInitThread starts; fzbUrl becomes "" when the
            // server omits it.
            ServerConfig.configure(
                    this.updateThread.activity.getJson(data, "fzbUrl", ""), FzjhApplication.isDebug());
            new WatcherInitThread(this).start();
            // Each id keeps its current ApiConfig value when the server omits its key.
            ApiConfig.youmiAdsAppId = this.updateThread.activity.getJson(data, "youmiAdsAppId", ApiConfig.youmiAdsAppId);
            ApiConfig.youmiAdsAppSecret = this.updateThread.activity.getJson(data, "youmiAdsAppSecret", ApiConfig.youmiAdsAppSecret);
            ApiConfig.vungleAdsAppId = this.updateThread.activity.getJson(data, "vungleAdsAppId", ApiConfig.vungleAdsAppId);
            ApiConfig.unityAdsAppId = this.updateThread.activity.getJson(data, "unityAdsAppId", ApiConfig.unityAdsAppId);
            ApiConfig.weixinAppId = this.updateThread.activity.getJson(data, "weixinAppId", ApiConfig.weixinAppId);
            Log.w(LauncherActivity.TAG, "Constants.YOUMI_ADS_APP_ID: " + ApiConfig.youmiAdsAppId);
            // The secret value is not logged, only whether it is empty.
            Log.w(LauncherActivity.TAG, "Constants.YOUMI_ADS_APP_SECRET: "
                    + (TextUtils.isEmpty(ApiConfig.youmiAdsAppSecret) ? "empty" : "set"));
            Log.w(LauncherActivity.TAG, "Constants.VUNGLE_ADS_APP_ID: " + ApiConfig.vungleAdsAppId);
            Log.w(LauncherActivity.TAG, "Constants.UNITY_ADS_APP_ID: " + ApiConfig.unityAdsAppId);
            Log.w(LauncherActivity.TAG, "Constants.WEIXIN_APP_ID: " + ApiConfig.weixinAppId);
            // All three share keys must be present; a missing key skips the share setup, and
            // because the exception is caught here, startup continues.
            try {
                AndroidSdkProvider.WeiXin_setAboutLink(data.getString("shareLink"),
                        data.getString("shareTitle"), data.getString("shareContent"));
            } catch (Exception e2) {
                Log.w(LauncherActivity.TAG, e2.getMessage());
            }
            WeixinManager.register(this.updateThread.activity.getApplicationContext());
            // 写入payChannel
            if (data.has("payChannel")) {
                String payChannel = data.getString("payChannel");
                AppPrefs.putString(FzjhApplication.appContext, "payChannel", payChannel);
            } else {
                AppPrefs.putString(FzjhApplication.appContext, "payChannel", FzjhApplication.getChannel());
            }
            data.getInt("lowestVersionCode");
            // The value defaults to "yes" and is lower-cased, so "YES" or "Yes" also allows the
            // update.
            String isOpen = (data.has("isOpen")) ? data.getString("isOpen").toLowerCase() : "yes";
            int versionCode = data.getInt("versionCode");
            String versionName = data.getString("versionName");
            int installedVersionCode = this.updateThread.activity.getPackageManager().getPackageInfo(
                    FzjhApplication.appContext.getPackageName(), 0).versionCode;
            // Example: a server versionCode of 120, an installed 118 and isOpen "yes" take the
            // update path; isOpen "no", or a server versionCode of 118, starts the game instead.
            if (versionCode > installedVersionCode && isOpen.equals("yes")) {
                // getString throws when url is absent, which leads to the outer catch and
                // updateError().
                String url = data.getString("url");
                // An empty url or md5 cannot be updated from and ends in updateError().
                if (TextUtils.isEmpty(url)) {
                    updateThread.activity.updateError();
                    return;
                }
                String md5 = data.getString("md5");
                if (TextUtils.isEmpty(md5)) {
                    updateThread.activity.updateError();
                    return;
                }

                // check install
                int savedCode = AppPrefs.getCode(this.updateThread.activity, 0);
                String path = AppPrefs.getPath(this.updateThread.activity);
                Log.w(LauncherActivity.TAG, "code = " + savedCode + " filePath = " + path);
                // A stored APK is reused only if its saved code is at least the server's and its
                // file MD5 matches; the server md5 is compared as given against a lower-cased
                // hash.
                if ((savedCode >= versionCode && !TextUtils.isEmpty(path))){
                    File file = new File(path);
                    if (file.exists()) {
                        String savedMd5 = Md5Util.fileMd5(file.getAbsolutePath()).toLowerCase();
                        if(md5.equals(savedMd5)){
                            Log.w(LauncherActivity.TAG, "file exists");
                            AppUpdater.installApk(this.updateThread.activity, file);
                            // finish() kills the process once the install has been handed off.
                            this.updateThread.activity.finish();
                            return;
                        }
                    }
                }


                int size;
                if (data.has("size")) {
                    size = data.getInt("size");
                } else {
                    // The message shows size / 1024 with integer division, so 61440 shows as 60
                    // and 1500 as 1.
                    size = 61440;
                }
                String updateWay = "false";
                String jumpUrl = "";
                if (data.has("updateWay")) {
                    updateWay = data.getString("updateWay");
                }
                if (data.has("url")) {
                    jumpUrl = data.getString("url");
                }

                String msg;
                AlertDialog.Builder builder = new AlertDialog.Builder(this.updateThread.activity, R.style.UpdateTheme);
                // "local" in any letter case gives the in-app download dialog; every other value,
                // including the default "false", gives the jump dialog with that value shown in
                // its message.
                if ("local".equalsIgnoreCase(updateWay)) {
                    msg = "更新包大小:" + (size / 1024) + "m，建议在wifi环境下更新，是否继续？";
                    builder.setMessage(msg);
                    builder.setNegativeButton("取消", new UpdateCancelListener(this));
                    builder.setPositiveButton("继续", new DownloadClickListener(this, versionName, md5,
                            versionCode, size, url));
                } else {
                    // 当前版本不是最新,加更新提示
                    msg = "放置江湖新版本" + versionName + "，必须更新后进入游戏。\n跳转到" + updateWay + "进行更新？";
                    builder.setTitle("更新提示");
                    builder.setMessage(msg);
                    builder.setNegativeButton("取消", new ExitClickListener(this));
                    builder.setPositiveButton("确认", new JumpClickListener(this, jumpUrl,
                            updateWay));
                }
                // The dialog cannot be cancelled, so the game stays unstarted until one of its
                // buttons acts.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }

            AppPrefs.saveLastTime(this.updateThread.activity, System.currentTimeMillis());

            // Keeps the launcher up at least minLauncherMillis ms after onCreate. Example: created
            // at 0, minLauncherMillis 3000, now 1200 gives an 1800 ms delay.
            long delayMillis = this.updateThread.activity.createdTime + FzjhApplication.minLauncherMillis - System.currentTimeMillis();
            // A delay of exactly 0 still goes through postDelayed; only a negative delay starts
            // the game at once.
            if (delayMillis < 0) {
                this.updateThread.activity.startGameActivity();
            } else {
                FzjhApplication.getMainHandler().postDelayed(new DelayedStartRunnable(this), delayMillis);
            }
        } catch (Exception e) {
            Log.e(LauncherActivity.TAG, e.getMessage(), e);
            // Parse errors, missing keys and a failed package lookup all end here with the
            // update-failure alert.
            updateThread.activity.updateError();
        }
    }
}
