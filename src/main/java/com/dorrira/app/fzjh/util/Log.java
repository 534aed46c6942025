package com.dorrira.app.fzjh.util;

import android.content.Context;

import com.dorrira.app.fzjh.FzjhApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's log. Every line goes to android.util.Log; in a debuggable build it also goes to the log
 * file, written by LogWriterThread from a queue.
 */
public class Log {
	private static Log sInstance;

	/** The log file LogWriterThread appends to. */
	String nLogFile;

	private final BlockingQueue<String> nQueue = new LinkedBlockingQueue<String>();

	private Log(String logFile) {
		nLogFile = logFile;
		new LogWriterThread(this, nQueue).start();
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
		write("D", tag, msg, null);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
		write("I", tag, msg, null);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
		write("W", tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, String.valueOf(msg), tr);
		write("W", tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
		write("E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
		write("E", tag, msg, tr);
	}

	/**
	 * Logs the low byte of each of the first len chars as two hex digits.
	 */
	public static void hex(String tag, char[] buffer, int len) {
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = 0; i < len; i++) {
			sb.append(Md5Util.charToHex(buffer[i])).append(' ');
		}
		d(tag, sb.toString());
	}

	/**
	 * Keeps a crash record, the message and the stack trace, in its own file under files/crash.
	 */
	public static void crashLog(Context context, String msg, Throwable ex) {
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		File file = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write(time() + " " + msg + "\n" + stackTrace(ex));
		} catch (Exception e) {
			android.util.Log.e("Log", "crashLog", e);
		} finally {
			StorageUtil.closeQuietly(writer);
		}
	}

	private static void write(String level, String tag, String msg, Throwable tr) {
		if (FzjhApplication.appContext == null || !FzjhApplication.isDebug()) {
			return;
		}
		synchronized (Log.class) {
			if (sInstance == null) {
				sInstance = new Log(new File(FzjhApplication.appContext.getFilesDir(), "fzjh.log").getPath());
			}
		}
		String line = time() + " " + level + "/" + tag + ": " + msg;
		sInstance.nQueue.offer(tr == null ? line : line + "\n" + stackTrace(tr));
	}

	private static String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	private static String stackTrace(Throwable ex) {
		StringWriter writer = new StringWriter();
		if (ex != null) {
			ex.printStackTrace(new PrintWriter(writer));
		}
		return writer.toString();
	}
}
