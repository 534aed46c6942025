/*
 * Posts and clears this app's notifications through the system NotificationManager.
 * showNotification titles each notification with the app name plus "通知", shows the caller's text
 * and opens the given PendingIntent when tapped; tapping also dismisses it. cancelAll removes
 * every notification the app has posted.
 */
package com.dorrira.app.fzjh.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.dorrira.app.fzjh.base.R;

public class NotificationUtil {

	/**
	 * 
	 * @param ticker
	 *            显示在通知栏上的名字
	 * @param nId
	 *            不同通知的id 同一个id的通知会覆盖
	 * @param intent
	 *            点击消息后产生的意图
	 */
	public static void showNotification(Context sAppContext, String ticker,
			int nId, PendingIntent intent, int delaySec) {
		NotificationManager manager = (NotificationManager) sAppContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				sAppContext);

		String tickerTxt = sAppContext.getString(R.string.app_name) + "通知";

		// delaySec shifts only the timestamp shown by setWhen, so 60 gives now + 60000 ms; the
		// notification itself is still posted at once.
		builder
				.setContentTitle(tickerTxt)
				// 标题栏显示的标题
				.setSmallIcon(R.drawable.ic_launcher)
				// 状态栏小图标
				.setContentText(ticker) // 拉伸状态栏下显示的内容
				.setContentIntent(intent) // 点击后产生的意图
				.setTicker(tickerTxt) // 通知栏显示的内容
				.setWhen(System.currentTimeMillis() + delaySec * 1000L) // 通知的时间
				.setOngoing(false) // 在Notification中的提示是否为正在进行中
				.setAutoCancel(true) // 点击后意图调用后自动调用cancel()
				.setDefaults(Notification.DEFAULT_LIGHTS); // 默认闪光灯
		Notification notification = builder.build();
		// Cancelling this id first means a notification with the same nId is replaced by a new
		// post rather than updated in place.
		manager.cancel(nId);
		manager.notify(nId, notification); // 发送该通知
	}

	public static void cancelAll(Context sAppContext) {
		NotificationManager nm = (NotificationManager) sAppContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
}
