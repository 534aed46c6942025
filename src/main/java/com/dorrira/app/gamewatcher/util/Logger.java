/*
 * Static logging front end that sends formatted messages to Android's Log and can also queue
 * timestamped lines for a file writer. Each level method does nothing unless enabled is true; it
 * prefixes the calling thread's name, logs, then passes the same text to writeToFile. File lines
 * reach the queue only when writeToFile is true and a Logger instance exists with a non-null
 * queue; whatever drains that queue lies outside this class.
 */
package com.dorrira.app.gamewatcher.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;

public class Logger {

	/**
	 * Master switch checked by every public level method; while false, calls do nothing.
	 */
	public static boolean enabled = false;
	public static boolean writeToFile = false;
	public static boolean verbose = false;
	/**
	 * Lines go here for a consumer to write out; enqueue drops them while this is null.
	 */
	private BlockingQueue<String> writeQueue;
	private static Logger instance;
	
	/**
	 * put blocks while a bounded queue is full; if interrupted, the line is lost and only the
	 * stack trace is printed.
	 */
	private void enqueue(String s){
		if(null != writeQueue){
			try {
				writeQueue.put(s);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For example, "start" logged from thread "main" becomes "Thread:main  start".
	 */
	public static String formatMessage(String msg){
		StringBuilder builder = new StringBuilder();
		builder.append("Thread:" +Thread.currentThread().getName() +"  ");
		builder.append(msg);
		return builder.toString();
	}

	public static final void info(String tag, String msg) {
		if(enabled){
			String info = formatMessage(msg);
			Log.i(tag, info);
			writeToFile("INFO", tag, info);
		}
	}

	public static void debug(String tag, String msg) {
		if(enabled){
			String info = formatMessage(msg);
			Log.d(tag, info);
			writeToFile("DEBUG", tag, info);
		}
	}

	public static final void warn(String tag, String msg) {
		if(enabled){
			String info = formatMessage(msg);
			Log.w(tag, info);
			writeToFile("WARN", tag, info);
		}
	}

	public static final void error(String tag, String msg) {
		if(enabled){
			String info = formatMessage(msg);
			Log.e(tag, info);
			writeToFile("ERROR", tag, info);
		}
	}

	/**
	 * Android's Log receives the exception together with the message, but the file gets two
	 * separate entries: the message, then the full stack trace text.
	 */
	public static final void errorWithException(String tag, String msg, Throwable ex) {
		if(enabled){
			String info = formatMessage(msg);
			Log.e(tag, info, ex);
			writeToFile("ERROR", tag, info);
			String excep = stackTraceToString(ex);
			writeToFile("ERROR", tag, excep);
		}
	}

	/**
	 * Builds "time level  tag  msg  " plus a newline; both static flags and the instance are
	 * checked on every call.
	 */
	private static final void writeToFile(String level, String tag, String msg){
		 if(Logger.writeToFile){
			 if(null != instance){
				 Date d = new Date();
				 String da = formatTime(d);
				 StringBuffer sb = new StringBuffer();
				 sb.append(da).append(" ").append(level).append("  ").append(tag).append("  ").append(msg).append("  ").append("\n");
				 instance.enqueue(sb.toString());
			 }
		 }
	}
	
	/**
	 * A new SimpleDateFormat is created per call because that class is not thread-safe and callers
	 * log from many threads.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final String formatTime(Date d){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return format.format(d);
	}
	
	/**
	 * Returns an empty string for null instead of throwing.
	 */
	private static final String stackTraceToString(Throwable e) {
		if(e == null){
			return "";
		}
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		e.printStackTrace(pw);
		return writer.toString();
	}
	
}
