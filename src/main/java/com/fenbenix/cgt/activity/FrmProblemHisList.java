/*
 * Shows a paged list of history cases handed over through the intent extras, and loads more pages
 * from the server when the user scrolls to the bottom or filters by status. getHistoryList fills
 * the list from the extras and marks one page as loaded; startQuery runs the request on a
 * BaseThread and asks for page nowPage + 1. handleMessage, on the handler, replaces the list when
 * nowPage is 0 and appends otherwise, then advances nowPage. The status buttons reset nowPage to
 * 0, and the disabled button records the current filter, which the no-argument startQuery reads
 * back. All other filter criteria come from the CaseModel passed in the extras.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.config.CaseStatusConfigDB;
import com.fenbenix.cgt.view.ListModelAdapterUseListItemView;
import com.fenbenix.cgt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class FrmProblemHisList extends BaseActivity {

	private ListView listProblem;
	private BaseThread thread;

	private Button btnViewAll;
	private Button btnViewCheck;
	private Button btnViewReCheck;
	/**
	 * The button for the active status filter; it stays disabled while active, and startQuery()
	 * maps it back to a state string.
	 */
	private View nowStateButton;
	/**
	 * startQuery compares its argument with these fields by reference (==), so callers must pass
	 * these same fields and not equal copies.
	 */
	private final String allStateString="all";
	private final String checkStateString="待核实";
	private final String reCheckStateString="待复核";

	/**
	 * Count of pages already shown; the next request asks the server for page nowPage + 1, so
	 * server pages start at 1.
	 */
	private int nowPage = 0;
	private int totalCount = 0;
	private CaseModel caseModel = new CaseModel();

	/**
	 * Re-enables the previous filter button before disabling the new one; on the first call there
	 * is no previous button, hence the null check.
	 */
	public void setNowStateButton(View nowStateButton) {
		if (this.nowStateButton != null)
			this.nowStateButton.setEnabled(true);
		this.nowStateButton = nowStateButton;
		this.nowStateButton.setEnabled(false);
	}

	public View getNowStateButton() {
		return nowStateButton;
	}

	@Override
	protected void addEventListener() {
		btnViewAll.setOnClickListener(onClickListener);
		btnViewCheck.setOnClickListener(onClickListener);
		btnViewReCheck.setOnClickListener(onClickListener);
		listProblem.setOnItemClickListener(onItemClickListener);
		listProblem.setOnScrollListener(onScrollListener);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.REQUEST_GETPROBLEMHISTORY) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				@SuppressWarnings("unchecked")
				ResponseResult<List<CaseModel>> resultList = (ResponseResult<List<CaseModel>>)msg.obj;
				// totalCount is refreshed on every successful response, because the scroll
				// listener uses it to decide whether more pages exist.
				totalCount = resultList.getAllCount();
				// nowPage 0 only follows a status-button click, so the old list is thrown away and
				// rebuilt rather than appended to.
				if (nowPage == 0) {
					resetListDataset(resultList.getResultObj());
				}else {
					@SuppressWarnings("unchecked")
					ListModelAdapterUseListItemView<CaseModel> adapter = (ListModelAdapterUseListItemView<CaseModel>)listProblem.getAdapter();
					adapter.addData(resultList.getResultObj());
					adapter.notifyDataSetChanged();
				}
				// Advances only on success, so a failed page is requested again on the next scroll
				// to the bottom.
				nowPage++;
			}
			// The dialog is closed whatever the outcome; failures and errors show no message on
			// this screen.
			closeProgress();
		}
	}



	@Override
	protected void onCancelProgress(DialogInterface arg0) {
		if (thread != null)
			thread.interrupt();
	}

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.problemhislist);
		listProblem = (ListView) findViewById(R.id.listProblem);
		btnViewAll = (Button) findViewById(R.id.btnViewAll);
		btnViewCheck = (Button) findViewById(R.id.btnViewCheck);
		btnViewReCheck = (Button) findViewById(R.id.btnViewReCheck);

		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_problemhis);
		titlebar.setToHelpPanelId(R.id.layoutLsjlHelp);
	}

	@Override
	protected void doInit() {
		getHistoryList();
	}

	/**
	 * 获得历史事件列表
	 */
	private void getHistoryList() {
		// Expects the extras "listItem", "totalCount" and "caseModel" that the query screen puts;
		// without extras the bundle is null and this method throws.
		Bundle bundle = this.getIntent().getExtras();
		@SuppressWarnings("unchecked")
		ArrayList<CaseModel> listItem = (ArrayList<CaseModel>) bundle.getSerializable("listItem");
		totalCount = bundle.getInt("totalCount",0);
		caseModel = (CaseModel) bundle.getSerializable("caseModel");
		
		resetListDataset(listItem);
		
		setNowStateButton(btnViewAll);
		// The first page arrived with the extras, so the next scroll asks for page 2.
		nowPage = 1;
	}
	
	
	/**
	 * Builds a new adapter each time, binding four CaseModel fields to the row views and wiring
	 * itemClick to each row's detail button.
	 */
	private void resetListDataset(List<CaseModel> listItem){
		// 将数据封装为列表适配器
		ListModelAdapterUseListItemView<CaseModel> listItemAdapter = new ListModelAdapterUseListItemView<CaseModel>(
				FrmProblemHisList.this, listItem,
				R.layout.listitemview, new String[] { "caseId",
						"caseSituation", "startTimeDate", "startTimeTime" },
				new int[] { R.id.caseId, R.id.caseDescription,
						R.id.startTimeDate, R.id.startTimeTime },
				R.id.btnViewDetail, itemClick);

		listProblem.setAdapter(listItemAdapter); // 设置列表适配
	}
	
	/**
	 * Opens the detail screen for the row's CaseModel; it is attached to the detail button through
	 * the adapter, not to the list itself.
	 */
	private android.widget.AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg0 == listProblem) {
				CaseModel item = (CaseModel) listProblem
						.getItemAtPosition(arg2);
				Intent intent;
				intent = new Intent(FrmProblemHisList.this,
						FrmProblemHisDetail.class);
				intent.putExtra("historyProblemItem", item);
				startActivity(intent);
			}
		}

	};

	/**
	 * A tap on a row only marks it as the selected index and redraws; opening details is left to
	 * itemClick.
	 */
	private android.widget.AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg0 == listProblem) {
				@SuppressWarnings("unchecked")
				ListModelAdapterUseListItemView<CaseModel> adapter = (ListModelAdapterUseListItemView<CaseModel>) listProblem
						.getAdapter();
				adapter.setItemIndex(arg2);
				adapter.notifyDataSetChanged();
			}
		}

	};
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){

		@Override
		public void onScroll(AbsListView arg0,int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The last visible position plus one equals the count only when the final row is
				// on screen.
				if (view.getLastVisiblePosition() + 1 == view.getCount()) {
					// 请求服务端数据
					if ((thread == null || !thread.getIsThreadGoing())&&nowPage < java.lang.Math.ceil((double)totalCount / (double)ApplicationMain.getInstance().getCgtConfig().getPageSize())) {
						startQuery();
					}
				}
			}
		}
		
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
		    // Reset before the query starts so the request asks for page 1 and handleMessage
		    // replaces the list.
		    nowPage = 0;
		    if(v == btnViewAll){
		        startQuery(allStateString);
		    }else if(v == btnViewCheck){
		        startQuery(checkStateString);
		    }else if(v == btnViewReCheck){
		        startQuery(reCheckStateString);
		    }
		    setNowStateButton(v);
		}
		
	};

	/**
	 * Starts from the status id of the original query; the "all" filter keeps it, while the two
	 * named filters replace it with the id looked up by status name.
	 */
	protected void startQuery(final String stateString) {
		thread = new BaseThread(baseHandler) {

			@Override
			public void runThread() {
				Message msg = thread.obtainMessage();
				msg.what = HandlerStatus.REQUEST_GETPROBLEMHISTORY;
				try {
				    String statusId = caseModel.getCaseStatusId();
				    if (stateString == checkStateString) {
				        statusId = CaseStatusConfigDB.getInstance()
				            .getStatusIdByName(checkStateString);
                    }else if (stateString == reCheckStateString) {
                        statusId = CaseStatusConfigDB.getInstance()
                            .getStatusIdByName(reCheckStateString);
                    }
					String caseTypeId = caseModel.getCaseTypeId();
					String caseLClassId = caseModel.getCaseLClassId();
					String caseSClassId = caseModel.getCaseSClassId();
					String caseModuleId = caseModel.getCaseModuleId();
					String uploadDate = caseModel.getStartTime();
					String endDate = caseModel.getEndTime();
					String qtype = caseModel.getQtype();
					ResponseResult<List<CaseModel>> listItem = Request
							.getRequest()
							.getProblemHistoryList(
									ApplicationMain.getInstance().getUserModel().getBgAdminId(),
									statusId, caseTypeId,
									caseLClassId, caseSClassId, caseModuleId,
									uploadDate, endDate, nowPage + 1,
									ApplicationMain.getInstance().getCgtConfig().getPageSize(),
									qtype);
					if (listItem.isSuccess()) {
						msg.arg1 = HandlerStatus.HANDLE_OK;
						msg.obj = listItem;
					} else {
						msg.arg1 = HandlerStatus.HANDLE_FAIL;
					}
				} catch (Exception e) {
					msg.arg1 = HandlerStatus.HANDLE_ERROR;
					e.printStackTrace();
				}
				thread.sendMessage(msg);
			}
		};
		// The progress dialog can be cancelled, which interrupts the thread through
		// onCancelProgress.
		showProgress("历史记录查询中。。。", "历史记录");
		thread.start();
	}

	protected void startQuery() {
		// Re-runs the query with whichever filter button is currently disabled, falling back to
		// "all".
		startQuery(nowStateButton == btnViewCheck ? checkStateString : nowStateButton == btnViewReCheck ? reCheckStateString : allStateString);
	}

}
