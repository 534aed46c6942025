package com.dorrira.app.fzjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.gamewatcher.LuaScriptRunner;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device the tests and the start command run the app on: the stand-in game server behind the
 * JVM's HTTP proxy settings, the permissions granted, the app signed with a certificate of its own,
 * free storage, and a loop that runs the main looper and the services the app starts.
 */
public class Device {
    private static GameServer server;
    private static Application servicesOf;
    private static int servicesSeen;

    /** Starts the server once per JVM and resets the app's process-wide state for a new launch. */
    public static GameServer prepare(boolean grantPermissions) throws Exception {
        if (server == null) {
            server = GameServer.start(new File(System.getProperty("settings", "stubs/gameserver/settings.json")), 0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        server.reload();
        server.requests.clear();
        Application app = RuntimeEnvironment.getApplication();
        if (grantPermissions) {
            shadowOf(app).grantPermissions(FzjhApplication.permissions);
        }
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("robolectric-device-certificate".getBytes())};
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), app.getExternalFilesDir(null),
                app.getFilesDir()}) {
            ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
        }
        AndroidSdkProvider.setActivity(null);
        LuaScriptRunner.initialized = false;
        AndroidSdkProvider.SHARE_TEXT = AndroidSdkProvider.SHARE_TITLE = AndroidSdkProvider.SHARE_DESC = "";
        return server;
    }

    /**
     * Runs the main looper (its clock included) and the started FileDownloader service until the
     * condition holds or timeoutMs of real time pass; returns the condition.
     */
    public static boolean pump(BooleanSupplier until, long timeoutMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            List<Intent> started = shadowOf(app).getAllStartedServices();
            if (app != servicesOf) {
                servicesOf = app;
                servicesSeen = 0;
            }
            for (; servicesSeen < started.size(); servicesSeen++) {
                Intent service = started.get(servicesSeen);
                if (service.getComponent() != null && service.getComponent().getClassName()
                        .equals(FileDownloadService.SharedMainProcessService.class.getName())) {
                    Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service)
                            .create().startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return until.getAsBoolean();
    }

    /** The dialog shown last, or null. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
