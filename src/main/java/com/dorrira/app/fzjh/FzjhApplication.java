package com.dorrira.app.fzjh;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dorrira.app.fzjh.pay.PayInstance;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * The manifest's application. It keeps the process-wide context and main handler, and sets up what
 * the launcher and the game need before any activity starts.
 */
public class FzjhApplication extends Application {
    public static Context appContext;

    /** Permissions the launcher requires; each is also declared in the manifest. */
    public static String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Minimum time in ms the launcher stays up before the game activity starts. */
    public static long minLauncherMillis = 2000;

    private static Handler mainHandler;

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        System.loadLibrary("cocos2dlua");
        FileDownloader.setup(this);
        AndroidSdkProvider.init(this);
        AndroidSdkProvider.setPayInstance(new PayInstance());
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The build's channel name, from the manifest's CHANNEL meta-data.
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDebug() {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getMainProcessName() {
        return appContext.getPackageName();
    }
}
