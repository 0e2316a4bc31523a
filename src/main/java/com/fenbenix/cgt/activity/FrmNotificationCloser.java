/*
 * Activity with no screen: its layout step removes the notification and finishes the activity at
 * once, so the other hooks stay empty.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;

/**无画面处理
* 这个页面辅助移除notification
 */
public class FrmNotificationCloser extends BaseActivity {

	@Override
	protected void setLayout() {
		//这是一个特殊的activity，仅用于移除通知栏中的通知消息
		removeNotification();
		this.finish();
	}

	@Override
	protected void addEventListener() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		
	}

}
