/*
 * Posts and cancels Android notifications keyed by one integer id, which also serves as the
 * small-icon resource and the PendingIntent request code. Every create method builds through
 * buildNotification, posts with notify under that id and records the id in a static list.
 * closeNotification cancels the notification and drops the id, and isNotificationAvailable reads
 * the list. The list lives only in memory, so it starts empty in each new process and is not
 * updated when the user dismisses a notification.
 */
package com.fenbenix.cgt.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenbenix.cgt.activity.FrmNotificationCloser;

import java.util.ArrayList;
import java.util.List;

public class NotificationCreater
{
	/**
	 * Checked with contains before each add, so an id appears in it at most once.
	 */
	private static List<Integer> nowNotificationList = new ArrayList<Integer>();
	private static final String CHANNEL_ID = "cgt";

	/**
	 * 经通知渠道创建通知，intent为空时点击通知不做处理
	 */
	private static Notification buildNotification(Context context, Intent intent, int iconId, CharSequence tickerText,
			CharSequence contentTitle, CharSequence contentText, int defaults)
	{
		NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel with an id that already exists is allowed, so doing it before every
		// post is harmless; it needs API 26 or later.
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "城管通", NotificationManager.IMPORTANCE_DEFAULT));
		// Because the id is the request code, FLAG_UPDATE_CURRENT lets a later post with the same
		// id replace the extras of the earlier PendingIntent.
		PendingIntent contentIntent = intent == null ? null : PendingIntent.getActivity(context, iconId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(iconId).setTicker(tickerText).setWhen(System.currentTimeMillis())
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setDefaults(defaults).build();
	}

	public static void createNotification(Context context,Intent intent,int iconId,CharSequence tickerText,
			CharSequence contentTitle,
			CharSequence contentText)
	{
		// The intent must not be null here; the id is added as an extra so the opened activity can
		// tell which notification to close.
		intent.putExtra("NOTIFICATIONIDTOCLOSE", iconId);
		NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 统一制定默认值，设置很方便
		Notification notification = buildNotification(context, intent, iconId, tickerText, contentTitle, contentText, Notification.DEFAULT_ALL);
		// Posting again with an id that is already showing replaces that notification instead of
		// adding a second one.
		notificationManager.notify(iconId, notification);
		if (!nowNotificationList.contains(iconId))
			nowNotificationList.add(iconId);
	}
	/**
	 * 创建仅有闪烁灯的提醒
	 * @param context
	 * @param intent
	 * @param iconId
	 * @param tickerText
	 * @param contentTitle
	 * @param contentText
	 */
	public static void createNotificationOnlyLights(Context context,
			Intent intent, int iconId, CharSequence tickerText,
			CharSequence contentTitle, CharSequence contentText)
	{
		// Unlike the other intent overload, this does not add the id extra, and a null intent
		// gives a notification whose tap opens nothing.
		NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = buildNotification(context, intent, iconId, tickerText, contentTitle, contentText, Notification.DEFAULT_LIGHTS);
		notificationManager.notify(iconId, notification);
		if (!nowNotificationList.contains(iconId))
			nowNotificationList.add(iconId);
	}

	public static void createNotification(Context context, int iconId, CharSequence tickerText,
			CharSequence contentTitle,
			CharSequence contentText)
	{
		createNotification(context, iconId, tickerText, contentTitle, contentText, true);
	}
	/**
	 * 创建新的提醒事项
	 * @param context
	 * @param iconId
	 * @param tickerText
	 * @param contentTitle
	 * @param contentText
	 * @param canCloseByClick 是否可以直接点击closer关闭
	 */
	public static void createNotification(Context context, int iconId, CharSequence tickerText,
			CharSequence contentTitle,
			CharSequence contentText,boolean canCloseByClick)
	{
		// When canCloseByClick is false the intent stays null, so no content intent is attached
		// and a tap does nothing.
		Intent intent = null;
		if (canCloseByClick)
		{
			intent = new Intent(context, FrmNotificationCloser.class);
			intent.putExtra("NOTIFICATIONIDTOCLOSE", iconId);
		}
		NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 统一制定默认值，设置很方便
		Notification notification = buildNotification(context, intent, iconId, tickerText, contentTitle, contentText, Notification.DEFAULT_ALL);
		notificationManager.notify(iconId, notification);
		if (!nowNotificationList.contains(iconId))
			nowNotificationList.add(iconId);
	}

	public static void closeNotification(Context context,int iconId)
	{

		NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(iconId);
		// Passing a boxed Integer selects List.remove(Object); a plain int would call remove(int
		// index) and remove by position.
		if (nowNotificationList.contains(iconId))
			nowNotificationList.remove(new Integer(iconId));
	}

	public static boolean isNotificationAvailable(int iconId)
	{
		return nowNotificationList.contains(iconId);
	}

}
