package com.fenbenix.cgt.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenbenix.cgt.activity.FrmNotificationCloser;

import java.util.ArrayList;
import java.util.List;

public class NotificationCreater
{
	private static List<Integer> nowNotificationList = new ArrayList<Integer>();

	public static void createNotification(Context context,Intent intent,int iconId,CharSequence tickerText,
			CharSequence contentTitle,
			CharSequence contentText)
	{
		intent.putExtra("NOTIFICATIONIDTOCLOSE", iconId);
		NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// 统一制定默认值，设置很方便
		notification.defaults = Notification.DEFAULT_ALL;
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
		NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.defaults = Notification.DEFAULT_LIGHTS;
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
		Intent intent = null;
		if (canCloseByClick)
		{
			intent = new Intent(context, FrmNotificationCloser.class);
			intent.putExtra("NOTIFICATIONIDTOCLOSE", iconId);
		}
		NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// 统一制定默认值，设置很方便
		notification.defaults = Notification.DEFAULT_ALL;
		notificationManager.notify(iconId, notification);
		if (!nowNotificationList.contains(iconId))
			nowNotificationList.add(iconId);
	}

	public static void closeNotification(Context context,int iconId)
	{

		NotificationManager notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(iconId);
		if (nowNotificationList.contains(iconId))
			nowNotificationList.remove(new Integer(iconId));
	}

	public static boolean isNotificationAvailable(int iconId)
	{
		return nowNotificationList.contains(iconId);
	}

}
