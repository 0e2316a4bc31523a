/*
 * UI message helpers: a toast that can be shown from any thread, and dialogs that report the
 * user's choice through a MsgCallback. The dialogs are built and shown at once, so they must be
 * called on the main thread with a Context that can host a dialog. The overloads without button
 * texts just fill in the platform OK and Cancel labels.
 */
package com.fenbenix.cgt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * 提示信息：Toast提示、确认框、选择框、自定义视图对话框、进度框
 */
public class Msg {

	/**
	 * Bound to the main looper when the class loads, so posts from any thread run on the UI
	 * thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 显示提示信息，可在工作线程中调用
	 */
	public static void showInfo(final Context context, final String message) {
		// On the main thread the toast is shown at once; elsewhere it is posted, since a toast
		// needs a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 确认框，确定时回调true，取消时回调false
	 */
	public static void confirm(Context context, String message, String title,
			final MsgCallback callback) {
		confirm(context, message, title, callback,
				context.getString(android.R.string.ok),
				context.getString(android.R.string.cancel));
	}

	public static void confirm(Context context, String message, String title,
			final MsgCallback callback, String okText, String cancelText) {
		// The callback must be non-null. Closing the dialog with back or an outside touch calls
		// neither button listener, so the callback hears nothing in that case.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.callBack(true);
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.callBack(false);
					}
				}).show();
	}

	/**
	 * 单选列表框，选中后回调选中项的序号
	 */
	public static void showChoiceDialog(Activity activity, String title,
			final CharSequence[] items, boolean cancelable,
			final MsgCallback callback) {
		// The tapped index is passed along with the items array, e.g. tapping the third item gives
		// 2; the list closes itself after a tap.
		new AlertDialog.Builder(activity).setTitle(title)
				.setCancelable(cancelable)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.callBack(true, items, which);
					}
				}).show();
	}

	/**
	 * 显示自定义视图的对话框，确定时回调true，取消时回调false
	 */
	public static AlertDialog showViewDialog(Context context, String title,
			View view, final MsgCallback callback) {
		return showViewDialog(context, title, view, callback,
				context.getString(android.R.string.ok),
				context.getString(android.R.string.cancel));
	}

	public static AlertDialog showViewDialog(Context context, String title,
			View view, final MsgCallback callback, String okText,
			String cancelText) {
		// The shown dialog is returned so the caller can read its view or dismiss it.
		return new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.callBack(true);
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.callBack(false);
					}
				}).show();
	}

	public static ProgressDialog showProgressDialog(Context context,
			String message, String title) {
		// The caller must keep the returned dialog and dismiss it when the work ends.
		return ProgressDialog.show(context, title, message);
	}
}
