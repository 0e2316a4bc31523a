/*
 * Loads a paged list of special survey cases on a background BaseThread and shows them in a
 * ListView, fetching one more page each time the list is scrolled to its last row. getZxpcList
 * asks for page nowPage + 1, and its worker posts message 20002 to baseHandler. handleMessage then
 * either builds a new adapter (page 0) or appends to the existing one, advances nowPage and shows
 * the total in the title. nowPage and totalCount are the shared paging state, and refreshCheckList
 * resets both before reloading.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.view.ListModelAdapterUseListItemView;
import com.fenbenix.cgt.view.TitleBar;

import java.util.List;

/**
 * 功能描述     ：专项普查列表
 */
public class FrmZxpcActivity extends BaseActivity {
	private ListView listProblem;// 检查列表组件
	private TitleBar titlebar;
	/**
	 * Replaced on every load; the scroll listener reads it to avoid starting a second load while
	 * one is running, and it is first assigned by the load that doInit starts.
	 */
	private BaseThread thread;// 列表线程
	/**
	 * Number of pages already loaded; while it is 0 the next result replaces the adapter instead
	 * of being appended.
	 */
	private int nowPage = 0;
	private int totalCount = 0;	
	
	/**
	 * 描述         ：查看一个普查案件的详情
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> adapterView, View view,
				int index, long id) {
			if (adapterView == listProblem) {
				CaseModel item = (CaseModel) listProblem
						.getItemAtPosition(index);
				
				Intent intent = new Intent(FrmZxpcActivity.this,
						FrmZxpcDetailActivity.class);
				// putExtra takes the case only as a Serializable or Parcelable, so CaseModel must
				// be one of these for the detail screen to receive it.
				intent.putExtra("sourceCase", item);
				startActivity(intent);
			}
		}
	};
	
	// 单击列表事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {		
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> adapterView, View view,
				int index, long arg3) {
			if (adapterView == listProblem) {
				ListModelAdapterUseListItemView<CaseModel> adapter = (ListModelAdapterUseListItemView<CaseModel>) listProblem
						.getAdapter();
				// Records the tapped position in the adapter, and the redraw that follows lets the
				// rows show the new selection.
				adapter.setItemIndex(index);
				adapter.notifyDataSetChanged();
			}		
		}
	};

	public int getNowPage() {
		return nowPage;
	}

	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;

	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;

		// A total of zero restores the default module title; otherwise the count is shown, e.g. 45
		// gives "普查(45)".
		if (this.totalCount == 0) {			
			titlebar.setTitleText(R.string.module_zxpclist);
		} else {			
			titlebar.setTitleText("普查" + "(" + this.totalCount + ")");			
		}

	}

	// 滑动列表事件
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Fetches the next page only when scrolling has stopped, the last row is visible and
			// no load is running.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() + 1 == view.getCount()
					&& !thread.getIsThreadGoing()) {
				// The cast to double avoids integer division. With 45 cases and a page size of 20,
				// ceil(2.25) = 3, so loads happen while nowPage is 0, 1 or 2 and stop after the
				// third page.
				if (getNowPage() < Math.ceil((double) getTotalCount()
						/ ApplicationMain.getInstance().getCgtConfig()
								.getPageSize())) {
					getZxpcList();
				}
			}

		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	protected void addEventListener() {
		listProblem.setOnItemClickListener(onItemClickListener);
		listProblem.setOnScrollListener(onScrollListener);
	}

	protected void doInit() {
		getZxpcList();

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(Message msg) {

		// 20002 is the code set by the worker in getZxpcList.
		if (msg.what == 20002) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				if (msg.obj != null) {

					ResponseResult<List<CaseModel>> listItem = (ResponseResult<List<CaseModel>>) msg.obj;

					// The server's total drives both the title and the page limit checked in the
					// scroll listener.
					this.setTotalCount(listItem.getAllCount());

					if (listItem != null) {
						if (listItem.getAllCount() <= 0) {
							Msg.showInfo(this, "未查询到任何项");
						}
						
						if (getNowPage() == 0) {

							// The first page gets a fresh adapter that binds caseId, caseSituation
							// and startTime to the three row views, and hands itemClick over
							// together with the btnViewDetail id.
							ListModelAdapterUseListItemView<CaseModel> listItemAdapter = new ListModelAdapterUseListItemView<CaseModel>(
									this, listItem.getResultObj(),
									R.layout.listitemview, new String[] {
											"caseId", "caseSituation", "startTime"},
									new int[] { R.id.caseId, R.id.caseDescription,
											R.id.startTimeDate },
									R.id.btnViewDetail, itemClick);

							listProblem.setAdapter(listItemAdapter);
						} else {
							ListModelAdapterUseListItemView<CaseModel> adapter = (ListModelAdapterUseListItemView<CaseModel>) listProblem
									.getAdapter();
							adapter.addData(listItem.getResultObj());
							adapter.notifyDataSetChanged();
						}

						// nowPage advances only after a successful result, so a failed request is
						// retried for the same page on the next scroll to the bottom.
						this.setNowPage(this.getNowPage() + 1);
					}
				}

			} else {
				Msg.showInfo(this, "获取专项普查列表时出错！");
			}

			// Runs for both success and error, so the progress dialog never stays open.
			closeProgress();
		}
	}

	protected void onCancelProgress(DialogInterface dialog) {
		if (thread != null) {
			thread.interrupt();
		}
		// Cancelling the progress dialog stops the worker and also leaves the screen.
		finish();
	}

	protected void setLayout() {
		this.initActivity();
		setContentView(R.layout.problemcheck);

		listProblem = (ListView) this.findViewById(R.id.listProblem);
		
		titlebar = (TitleBar) this.findViewById(R.id.titlebar); 
		titlebar.setTitleText(R.string.module_zxpclist); 
		titlebar.setToHelpPanelId(R.id.layoutAjhsHelp); 

	}

	private void getZxpcList() {
		thread = new BaseThread(baseHandler) {
			public void runThread() {				
				Message msg = thread.obtainMessage();
				if (msg != null) {
					msg.what = 20002;
					try {
						// Pages on the server start at 1 while nowPage counts loaded pages, so the
						// first request asks for page 1.
						ResponseResult<List<CaseModel>> listItem = Request.getRequest().getZxpcList(
								ApplicationMain.getInstance().getUserModel()
										.getBgAdminId(), 
								getNowPage() + 1,
								ApplicationMain.getInstance().getCgtConfig()
										.getPageSize());
						msg.arg1 = HandlerStatus.HANDLE_OK;
						msg.obj = listItem;
					} catch (Exception e) {
						// msg.obj stays null here, so handleMessage shows the error text instead
						// of touching the list.
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
						e.printStackTrace();
					}
					thread.sendMessage(msg);
				}
			}
		};

		// The dialog is shown before the thread starts, so handleMessage's closeProgress always
		// finds it open.
		showProgress("专项普查列表查询中...", "专项普查");
		thread.start();
	}

	public void refreshCheckList() {
		// Resetting to page 0 makes the next result replace the adapter instead of appending to
		// it.
		this.setNowPage(0);
		this.setTotalCount(0);
		getZxpcList();
	}
}
