/*
 * Shows a paged list of the current user's messages, switching between unread messages (fetched
 * with getMessageList) and read ones (fetched with getCacheMessageList). Each page loads on a
 * BaseThread that posts a REQUEST_GETMESSAGELIST message back to handleMessage. On page zero
 * handleMessage builds a new adapter; on later pages it appends to the existing one, and in both
 * cases it advances nowPage. Scrolling to the last row at rest asks for the next page while pages
 * remain. The two buttons flip the mode and reset paging, and itemClick, handed to the adapter
 * with the detail button id, opens FrmMessageAlertDetail.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.NotificationCreater;
import com.fenbenix.cgt.view.ListModelAdapterUseListItemView;
import com.fenbenix.cgt.view.TitleBar;

import java.util.List;

/**
 * 消息提醒图标触发
 */
public class FrmMessageAlert extends BaseActivity {

	/**
	 * 显示消息列表控件
	 */
	private ListView listMessage;

	/**
	 * 当前消息列表的页数
	 */
	private int nowPage = 0;

	/**
	 * 总消息数
	 */
	private int totalCount = 0;

	/**
	 * 查看未读消息按钮
	 */
	private Button btnViewUnReaded;

	/**
	 * 查看已读消息按钮
	 */
	private Button btnViewReaded;

	/**
	 * 是否获取未读消息
	 */
	private boolean getUnReaded = true;

	/**
	 * 获取是否是未读消息
	 * 
	 * @return 是否是未读消息
	 */
	public boolean isGetUnReaded() {
		return getUnReaded;
	}

	/**
	 * 设置是否是未读消息
	 * 
	 * @param getUnReaded
	 *            是否是未读消息
	 */
	public void setGetUnReaded(boolean getUnReaded) {
		// Only a real mode change resets paging and reloads; passing the current value just
		// refreshes the button states.
		if (getUnReaded != this.getUnReaded) {
			this.getUnReaded = getUnReaded;
			this.nowPage = 0;
			this.totalCount = 0;

			this.getMessageList();
		}

		// The button for the current mode is disabled, so only the other mode's button can be
		// pressed.
		this.btnViewUnReaded.setEnabled(!this.getUnReaded);
		this.btnViewReaded.setEnabled(this.getUnReaded);
	}

	/**
	 * 调入本窗口时触发
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Clears the message notification each time this screen returns to the foreground.
		NotificationCreater.closeNotification(this,
				R.drawable.main_icon_message);
	}

	/**
	 * 添加事件
	 */
	@Override
	protected void addEventListener() {
		this.listMessage.setOnItemClickListener(this.onItemClickListener);
		this.listMessage.setOnScrollListener(this.onScrollListener);
		this.btnViewUnReaded.setOnClickListener(this.onClickListener);
		this.btnViewReaded.setOnClickListener(this.onClickListener);
	}

	/**
	 * handle事件
	 */
	@Override
	protected void handleMessage(Message msg) {

		if (msg.what == HandlerStatus.REQUEST_GETMESSAGELIST) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				@SuppressWarnings("unchecked")
				ResponseResult<List<MessageModel>> listItem = (ResponseResult<List<MessageModel>>) msg.obj;
				// The server's total count is what the scroll listener uses to decide whether more
				// pages exist.
				this.totalCount = listItem.getAllCount();
				// A nowPage of 0 means this is the first page of the current mode, so a new
				// adapter replaces any old list. Unread messages use the messageitem layout and
				// read ones use messagenoitem.
				if (this.nowPage == 0) {
					if (this.getUnReaded) {
						ListModelAdapterUseListItemView<MessageModel> listItemAdapter = new ListModelAdapterUseListItemView<MessageModel>(
								this, listItem.getResultObj(),
								R.layout.messageitem,
								new String[] { "title", "publishTimeDate",
										"publishTimeTime", "content" },
								new int[] { R.id.txtTitle,
										R.id.txtDateTimeDate,
										R.id.txtDateTimeTime, R.id.txtContent },
								R.id.btnViewDetail, this.itemClick);
						this.listMessage.setAdapter(listItemAdapter);
					} else {
						ListModelAdapterUseListItemView<MessageModel> listItemAdapter = new ListModelAdapterUseListItemView<MessageModel>(
								this, listItem.getResultObj(),
								R.layout.messagenoitem,
								new String[] { "title", "publishTimeDate",
										"publishTimeTime", "content" },
								new int[] { R.id.txtTitle,
										R.id.txtDateTimeDate,
										R.id.txtDateTimeTime, R.id.txtContent },
								R.id.btnViewDetail, this.itemClick);
						this.listMessage.setAdapter(listItemAdapter);
					}
				} else {
					// Later pages are appended to the adapter that an earlier page-zero response
					// installed.
					@SuppressWarnings("unchecked")
					ListModelAdapterUseListItemView<MessageModel> adapter = (ListModelAdapterUseListItemView<MessageModel>) this.listMessage
							.getAdapter();
					adapter.addData(listItem.getResultObj());
					adapter.notifyDataSetChanged();
				}
				// nowPage counts the pages already loaded, and the next request asks for nowPage +
				// 1.
				this.nowPage++;
			} else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				Msg.showInfo(this, "消息获取失败，出现错误！");
			}
			// The progress dialog closes on both outcomes. After an error nowPage is unchanged, so
			// the next scroll to the bottom requests the same page again.
			this.closeProgress();
		}
	}

	/**
	 * 当进度条窗口取消时触发
	 */
	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Cancelling the progress dialog interrupts the running load and closes the screen.
		if (this.thread != null) {
			this.thread.interrupt();
			this.finish();
		}
	}

	/**
	 * 设置页面布局
	 */
	@Override
	protected void setLayout() {
		this.initActivity();
		this.setContentView(R.layout.messagealert);

		this.listMessage = (ListView) this.findViewById(R.id.listMessage);
		this.btnViewUnReaded = (Button) this.findViewById(R.id.btnViewUnReaded);
		this.btnViewReaded = (Button) this.findViewById(R.id.btnViewReaded);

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
		// getUnReaded starts as true, so this call only sets the button states; the load itself
		// comes from the next line.
		this.setGetUnReaded(true);
		this.getMessageList();
	}

	private BaseThread thread;

	/**
	 * 获取消息列表的线程
	 */
	private void getMessageList() {
		// Each call replaces the thread field. The scroll listener reads this field to avoid
		// starting a second load while one is running.
		this.thread = new BaseThread(this.baseHandler) {
			@Override
			public void runThread() {
				// If no message is obtained, nothing is posted back to handleMessage.
				Message msg = FrmMessageAlert.this.thread.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.REQUEST_GETMESSAGELIST;

					try {
						ResponseResult<List<MessageModel>> listItem = null;
						if (FrmMessageAlert.this.isGetUnReaded()) {
							// Pages are requested one-based, so on first load nowPage 0 asks for
							// page 1 with the configured page size.
							listItem = Request.getRequest().getMessageList(
									ApplicationMain.getInstance().getUserModel()
											.getBgAdminId(),
									FrmMessageAlert.this.nowPage + 1,
									ApplicationMain.getInstance().getCgtConfig()
											.getPageSize());
						} else {
							listItem = Request.getRequest().getCacheMessageList(
									ApplicationMain.getInstance().getUserModel()
											.getBgAdminId(),
									FrmMessageAlert.this.nowPage + 1,
									ApplicationMain.getInstance().getCgtConfig()
											.getPageSize());
						}
						msg.obj = listItem;
						msg.arg1 = HandlerStatus.HANDLE_OK;
					} catch (Exception e) {
						// Any exception is reported as HANDLE_ERROR and msg.obj stays unset.
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}

					FrmMessageAlert.this.thread.sendMessage(msg);
				}

			}
		};
		this.showProgress("获取消息中。。。", "消息提醒");

		this.thread.start();
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped item is read from the list's adapter and passed through the intent as a
			// serializable extra.
			if (parent == FrmMessageAlert.this.listMessage) {
				MessageModel item = (MessageModel) FrmMessageAlert.this.listMessage
						.getItemAtPosition(position);
				Intent intent = new Intent(FrmMessageAlert.this,
						FrmMessageAlertDetail.class);
				intent.putExtra("messageItem", item);
				FrmMessageAlert.this.startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent == FrmMessageAlert.this.listMessage) {
				ListModelAdapterUseListItemView<MessageModel> adapter = (ListModelAdapterUseListItemView<MessageModel>) FrmMessageAlert.this.listMessage
						.getAdapter();
				// A plain row tap only records the selected index in the adapter and redraws the
				// rows.
				adapter.setItemIndex(position);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				// The last visible position plus one equals the item count only when the final row
				// is on screen.
				if (view.getLastVisiblePosition() + 1 == view.getCount()) {
					// Example: with totalCount 25 and page size 10, ceil(2.5) is 3, so loading
					// continues while nowPage is below 3. The double cast matters because integer
					// division would give 2 and the final partial page would never load.
					if (!FrmMessageAlert.this.thread.getIsThreadGoing()
							&& FrmMessageAlert.this.nowPage < Math.ceil((double) FrmMessageAlert.this.totalCount
									/ ApplicationMain.getInstance()
											.getCgtConfig().getPageSize())) {
						FrmMessageAlert.this.getMessageList();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 一般事件监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every press flips the mode, and setGetUnReaded then reloads from page zero.
			FrmMessageAlert.this
					.setGetUnReaded(!FrmMessageAlert.this.isGetUnReaded());
		}
	};
}
