/*
 * Startup activity that makes the game wait for permissions, a device uuid and an update check.
 * onCreate checks permissions and either requests them or starts UuidFetchThread. Once a game
 * start is triggered, by startGameNN or a START_GAME broadcast, startGame runs UpdateCheckThread,
 * and its UpdateResponseHandler ends in an update dialog, an APK install or startGameActivity.
 * Each overridden lifecycle callback is forwarded to the SDK launcher lifecycle when one is set,
 * and finish() is overridden so that it also kills the process.
 */
package com.dorrira.app.fzjh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import com.dorrira.app.fzjh.AppPrefs;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.base.R;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.util.AppUpdater;
import com.dorrira.app.fzjh.util.Log;
import com.dorrira.app.fzjh.util.NotificationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {
    private static final String START_GAME_ACTION = "com.dorrira.app.fzjh.START_GAME";
    private PackageInfo packageInfo;
    private boolean tapTapInstalled = false;
    /**
     * Wall-clock time taken in onCreate; UpdateResponseHandler uses it to keep the launcher on
     * screen for a minimum time before the game starts.
     */
    long createdTime;
    /**
     * Set to true when a game start is triggered; StartGameReceiver only acts while it is false,
     * so it ignores any broadcast after startGameNN or after an earlier broadcast.
     */
    boolean ss = false;
    public static final String TAG = "LauncherActivity";

    /**
     * Stays null when onCreate returns early, and onDestroy checks for null before unregistering.
     */
    private BroadcastReceiver localBroadcastReceiver = null;

    private AppUpdater appUpdater;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.w(TAG, "onNewIntent");
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) {
            AndroidSdkProvider.getLauncherActivityLifeCycle().onNewIntent(this, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) {
            AndroidSdkProvider.getLauncherActivityLifeCycle().onCreate(this, savedInstanceState);
        }
        createdTime = System.currentTimeMillis();
        NotificationUtil.cancelAll(this);
        Intent intent = getIntent();
        if (intent.getCategories() != null) {
            Log.w(TAG, intent.getCategories().toString());
        }
        if (intent.getComponent() != null) {
            Log.w(TAG, intent.getComponent().toString());
        }
        Log.w(TAG, "action = " + intent.getAction());
        Log.w(TAG, "flags = " + intent.getFlags());
        // When the SDK already has an activity, super.finish() closes only this instance and skips
        // the overridden finish(), which would kill the process. The method returns before the
        // layout and the START_GAME receiver are set up.
        if (AndroidSdkProvider.getActivity() != null) {
            super.finish();
            return;
        }
        setContentView(R.layout.activity_launcher);
        TextView textView = findViewById(R.id.text_view);
        if (FzjhApplication.isDebug()) {
            String text = textView.getText().toString();
            text += "(" + FzjhApplication.getChannel() + ")";
            textView.setText(text);
        }
        // 检查运行所需权限
        boolean isPermissionAllOk = true;
        int result = 0;
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // permission is granted; with three permissions and one of them denied, the sum is -1.
        for (String permission : FzjhApplication.permissions) {
            result += ActivityCompat.checkSelfPermission(this, permission);
        }
        if (result != 0) {
            isPermissionAllOk = false;
        }
        // The receiver is registered before the permission branch, so it is active whether
        // permissions are requested or the uuid step starts right away.
        localBroadcastReceiver = new StartGameReceiver(this);
        registerReceiver(localBroadcastReceiver, new IntentFilter(START_GAME_ACTION));
        if (!isPermissionAllOk) {
            // 请求权限
            // Request code 1 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, FzjhApplication.permissions, 1);
        } else {
            startGameByUpdateUuid();
        }
    }

    /**
     * 权限 监听方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. An empty grantResults (an interrupted request) counts
        // as refused.
        if (requestCode == 1) {
            boolean isAllAllow = grantResults.length > 0;
            // A single refused permission makes the whole request count as refused, and the
            // resulting alert cannot be cancelled.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllAllow = false;
                }
            }
            if (isAllAllow) {
                startGameByUpdateUuid();
            } else {
                alert(this, "缺少必须权限，游戏退出");
            }
        }
    }

    /**
     * Sets ss before running the update check, so any START_GAME broadcast that arrives later has
     * no effect.
     */
    public static void startGameNN(LauncherActivity launcherActivity) {
        launcherActivity.ss = true;
        launcherActivity.startGame();
    }

    /**
     * runOnUiThread runs the failure alert on the UI thread; it runs immediately when the caller
     * is already on that thread.
     */
    public static void startError(LauncherActivity launcherActivity) {
        launcherActivity.runOnUiThread(new StartFailureRunnable(launcherActivity));
    }

    /**
     * Runs the uuid step in the background; success leads to JniNative.ss, and failure leads to
     * the startup-failure alert.
     */
    private void startGameByUpdateUuid() {
        UuidFetchThread uuidThread = new UuidFetchThread(this);
        uuidThread.start();
    }

    /**
     * Each call starts a new UpdateCheckThread; StartGameReceiver uses the ss flag to guard its
     * own call.
     */
    final void startGame() {
        new UpdateCheckThread(this, "getUpdate").start();
    }

    /**
     * Opens the url with ACTION_VIEW and returns true. If that throws, for example on a null url
     * or one with no handler, it retries once with FLAG_ACTIVITY_NEW_TASK and returns false only
     * if the retry also throws.
     */
    final boolean jumpToChannelApp(String url) {
        try {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            try {
                Intent launcher = new Intent(Intent.ACTION_VIEW);
                launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launcher.setData(Uri.parse(url));
                startActivity(launcher);
                return true;
            } catch (Exception e2) {
                Log.w(TAG, e2.getMessage(), e2);
                return false;
            }
        }
    }

    /**
     * Returns defaultValue when the key is absent or getString throws; for example, data without
     * "fzbUrl" and a default of "" gives "".
     */
    final String getJson(JSONObject json, String key, String defaultValue) {
        String value = defaultValue;
        if (json.has(key)) {
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                Log.w(TAG, e.getMessage());
            }
        }
        return value;
    }

    final void updateError() {
        String msg = "新版本《放置江湖》更新失败，请稍后再试";
        alert(this, msg);
    }

    /**
     * The dialog is not cancelable, so only its single button, wired to SdkExitClickListener, can
     * close it; the dialog is returned already showing.
     */
    public static Dialog alert(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.UpdateTheme);
        builder.setMessage(msg);
        builder.setPositiveButton("退出", new SdkExitClickListener(activity));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Posting to the main handler means StartGameRunnable runs on the main thread after the
     * current message, whichever thread calls this method.
     */
    final void startGameActivity() {
        AppPrefs.saveLastTime(this, System.currentTimeMillis());
        FzjhApplication.getMainHandler().post(new StartGameRunnable(this));
    }

    /**
     * Because the process is killed as well, UpdateCancelListener, ClearActivityReceiver and the
     * cached-install path all end the app.
     */
    @Override
    public void finish() {
        super.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * With no updater, one is created. A RUNNING updater only gets this activity reattached, and
     * no second download starts. A FINISHED one is replaced, because an AsyncTask can run only
     * once. A PENDING one is reused, and download(url) is called on it.
     */
    final void gotoDownload(String versionName, String md5, int versionCode, int size, String url) {
        if (appUpdater == null) {
            appUpdater = new AppUpdater(this, versionName, md5, versionCode, size);
        } else if (appUpdater.getStatus() == AsyncTask.Status.RUNNING) {
            appUpdater.setActivity(this);
            return;
        } else if (appUpdater.getStatus() == AsyncTask.Status.FINISHED) {
            appUpdater = new AppUpdater(this, versionName, md5, versionCode, size);
        }
        appUpdater.download(url);
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "onDestroy");
        if (localBroadcastReceiver != null) {
            unregisterReceiver(localBroadcastReceiver);
        }
        // A download that is still running is cancelled before the activity goes away.
        if (appUpdater != null && appUpdater.getStatus() == AsyncTask.Status.RUNNING) {
            appUpdater.cancelDownload(true);
        }
        super.onDestroy();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) {
            AndroidSdkProvider.getLauncherActivityLifeCycle().onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) {
            AndroidSdkProvider.getLauncherActivityLifeCycle().onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) {
            AndroidSdkProvider.getLauncherActivityLifeCycle().onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) {
            AndroidSdkProvider.getLauncherActivityLifeCycle().onResume(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) {
            AndroidSdkProvider.getLauncherActivityLifeCycle().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) {
            AndroidSdkProvider.getLauncherActivityLifeCycle().onStop(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) {
            AndroidSdkProvider.getLauncherActivityLifeCycle().onStart(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing, which would kill the
        // process; with false, this happens only when this activity is the root of its task.
        moveTaskToBack(false);
    }

}
