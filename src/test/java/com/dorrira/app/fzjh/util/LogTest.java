/*
 * Checks that Log, while the app is debuggable, writes info and error lines with the exception
 * trace to fzjh.log in the files dir, and that crashLog writes one crash_<digits>.log under
 * files/crash holding the message and trace.
 */
package com.dorrira.app.fzjh.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.dorrira.app.fzjh.Device;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Test
    public void debugLinesReachFileAndCrashLogKeepsTrace() throws Exception {
        Device.prepare(false);
        java.lang.reflect.Field instance = Log.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null); // another test's debuggable run may have fixed its own files dir
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getFilesDir(), "fzjh.log");
        // The finally clears the flag again so later tests in this process see a release build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            Log.i("LogTest", "first");
            Log.e("LogTest", "second", new IllegalStateException("boom"));
            // The file is polled through Device.pump for up to 10000 ms until the error's trace
            // shows up.
            assertTrue(Device.pump(() -> read(log).contains("IllegalStateException: boom"), 10000));
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        // Needs a digit right before I/LogTest and only digits, dashes, colons, dots and spaces
        // ahead of E/LogTest, then the exception line and a tab-indented frame.
        assertTrue(read(log).matches("(?s).*[0-9] I/LogTest: first\n[-: .0-9]+ E/LogTest: second\njava.lang.IllegalStateException: boom\n\tat .*"));
        Log.crashLog(app, "crashed", new RuntimeException("gl"));
        File[] crash = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, crash.length);
        assertTrue(crash[0].getName().matches("crash_\\d+\\.log"));
        String text = read(crash[0]);
        assertTrue(text.contains(" crashed\njava.lang.RuntimeException: gl\n\tat " + LogTest.class.getName()));
    }

    /**
     * A missing or unreadable file reads as empty, so polling keeps waiting instead of throwing.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
