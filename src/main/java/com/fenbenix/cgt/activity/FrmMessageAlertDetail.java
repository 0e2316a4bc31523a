/*
 * Displays one message taken from the intent extra "messageItem". If the message is not yet read,
 * a background thread marks it read on the server and, only when that call succeeds, inserts its
 * fields as a row into the local "message" table. A failed server call is logged and the insert is
 * skipped. The handler and progress hooks are empty because this thread never posts a message
 * back.
 */
package com.fenbenix.cgt.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.config.DbExecuteHelper;
import com.fenbenix.cgt.view.TitleBar;

/**
 * 消息的详细信息
 */
public class FrmMessageAlertDetail extends BaseActivity {

	/**
	 * 消息的标题
	 */
	private TextView txtMsgTitle;

	/**
	 * 发表日期时间
	 */
	private TextView txtDateTime;

	/**
	 * 发布人员
	 */
	private TextView txtAuthor;

	/**
	 * 消息内容
	 */
	private TextView txtContent;

	/**
	 * 添加事件
	 */
	@Override
	protected void addEventListener() {

	}

	/**
	 * handle事件
	 */
	@Override
	protected void handleMessage(Message msg) {

	}

	/**
	 * 当进度条窗口取消时触发
	 */
	@Override
	protected void onCancelProgress(DialogInterface dialog) {

	}

	/**
	 * 设置页面布局
	 */
	@Override
	protected void setLayout() {
		this.initActivity();
		this.setContentView(R.layout.messagedetail);

		this.txtMsgTitle = (TextView) this.findViewById(R.id.txtMsgTitle);
		this.txtDateTime = (TextView) this.findViewById(R.id.txtDateTime);
		this.txtAuthor = (TextView) this.findViewById(R.id.txtAuthor);
		this.txtContent = (TextView) this.findViewById(R.id.txtContent);

		// 构建标题栏
		TitleBar titlebar = (TitleBar) this.findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_mymessage);
		titlebar.setToHelpPanelId(R.id.layoutWdxxHelp);
	}

	/**
	 * 初始化页面数据
	 */
	@Override
	protected void doInit() {
		this.getMessageItemData();
	}

	/**
	 * 根据传入的消息数据获取数据
	 */
	private void getMessageItemData() {
		// Expects the extras to carry the MessageModel stored under "messageItem" by the list
		// screen.
		Bundle bundle = this.getIntent().getExtras();
		MessageModel messageItem = (MessageModel) bundle
				.getSerializable("messageItem");

		this.txtMsgTitle.setText(messageItem.getTitle());
		this.txtDateTime.setText(messageItem.getPublishTime());
		this.txtAuthor.setText(messageItem.getAuthor());
		this.txtContent.setText(messageItem.getContent());

		// A null read flag is treated the same as unread.
		if (messageItem.getIsread() == null || !messageItem.getIsread()) {
			// 标示数据为已读状态
			final MessageModel messageItemTemp = messageItem;
			final String messageId = messageItem.getId();
			BaseThread thread = new BaseThread(this.baseHandler) {
				@Override
				public void runThread() {
					boolean boolThread = true;

					try {
						// 标示数据为已读
						Request.getRequest().updateMessageReadState(messageId);
					} catch (Exception e) {
						Log.e(FrmMessageAlertDetail.this.toString(),
								String.valueOf(e.getMessage()));
						// Clearing the flag keeps the local row from being written when the server
						// update failed.
						boolThread = false;
					}

					// The local table therefore only receives messages that the server accepted as
					// read.
					if (boolThread) {
						// 将已读消息保存到本地数据库
						FrmMessageAlertDetail.this
								.getDbHelper()
								.exeSql(new DbExecuteHelper() {
									@Override
									public void exeSqlMethod(SQLiteDatabase db) {
										ContentValues values = new ContentValues();
										values.put("id", messageId);
										values.put("author",
												messageItemTemp.getAuthor());
										values.put("publishTime",
												messageItemTemp
														.getPublishTime());
										values.put("title",
												messageItemTemp.getTitle());
										values.put("content",
												messageItemTemp.getContent());

										// A null second argument is the nullColumnHack.
										// SQLiteDatabase.insert reports its own failures by
										// returning -1 rather than throwing.
										db.insert("message", null, values);
									}
								});
					}
				}
			};
			thread.start();
		}
	}
}
