/*
 * Shows one paged list of check tasks for the logged-in admin. getProblemCheckList starts a
 * BaseThread that fetches page nowPage+1 through Request and posts it to baseHandler.
 * handleMessage then creates or extends the adapter, stores the total count (which also updates
 * the title) and advances nowPage. Scrolling to the end of the list requests the next page while
 * the loader is idle and pages remain.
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
 * 案卷核实列表页面。
 */
public class FrmProblemCheck extends BaseActivity {
	private ListView listProblem;
	private TitleBar titlebar;
	/**
	 * Pages loaded so far; 0 makes the next response replace the adapter.
	 */
	private int nowPage=0;
	
	/**取得当前页
	* 
	* */
	public int getNowPage() {
		return nowPage;
	}


	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

	/**
	 * 取得记录总数
	 * */
	public int getTotalCount() {
		return totalCount;
	}


	/**
	 * Also sets the title: the plain module name when the total is 0, otherwise the count in
	 * brackets, e.g. 45 gives 核实(45). titlebar must already be bound by setLayout.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		if(this.totalCount==0)
			titlebar.setTitleText(R.string.module_problemcheck);
		else
			titlebar.setTitleText("核实("+this.totalCount+")");
	}
	private int totalCount=0;
	/**
	 * The latest loader. runThread reads this field to obtain and send its message, so it is
	 * assigned before start.
	 */
	private BaseThread thread;
	/**这些单个页面的注释，参考BaseActivity介绍
	 * @see com.fenbenix.cgt.activity.BaseActivity#addEventListener()
	 */
	@Override
	protected void addEventListener() {	
		listProblem.setOnItemClickListener(onItemClickListener);
		listProblem.setOnScrollListener(onScrollListener);
	}

	private android.widget.AdapterView.OnItemClickListener itemClick=new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Handed to the adapter together with the btnViewDetail id. Opens the check detail
			// screen with the tapped CaseModel as an extra.
			if(parent==listProblem) {
				CaseModel checkedProblemItem=(CaseModel)listProblem.getItemAtPosition(position);
				Intent it=new Intent(FrmProblemCheck.this,FrmProblemCheckDetail.class);
				it.putExtra("checkedProblemItem",checkedProblemItem);
				startActivity(it);
			}			
		}
		
	};
	
	private android.widget.AdapterView.OnItemClickListener onItemClickListener=new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Marks the tapped row in the adapter and redraws the list.
			if(parent==listProblem) {
				@SuppressWarnings("unchecked")
				ListModelAdapterUseListItemView<CaseModel> caseAdapter= (ListModelAdapterUseListItemView<CaseModel>)listProblem.getAdapter();
				caseAdapter.setItemIndex(position);
				 caseAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	/**
	 * 滚动到列表底部时加载下一页
	 */
	private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&
					view.getLastVisiblePosition()+1==view.getCount()) {
				// Ignores the scroll while the current loader is still running, so one page is not
				// requested twice.
				if(thread.getIsThreadGoing()) {
					//当前已经有1个线程在查询列表信息了
				}
				else {
					// With 45 records and a page size of 20, ceil(2.25)=3, so more pages load
					// while nowPage is below 3.
					if(getNowPage() < Math.ceil((double)getTotalCount()/ApplicationMain.getInstance().getCgtConfig().getPageSize())) {
						getProblemCheckList();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	};
	/**处理线程发回的消息
	 * @see com.fenbenix.cgt.activity.BaseActivity#handleMessage(android.os.Message)
	 */
	@Override
	protected void handleMessage(Message msg) {
		if(msg.what==HandlerStatus.REQUEST_GETPROBLEMCHECKLIST) {
			//完成了核实列表加载
			if(msg.arg1==HandlerStatus.HANDLE_OK) {
				if(msg.obj!=null) {
					@SuppressWarnings("unchecked")
					ResponseResult<List<CaseModel>> listItem=(ResponseResult<List<CaseModel>>)msg.obj;
					// The response total drives both the title and the page limit used when
					// scrolling.
					setTotalCount(listItem.getAllCount());
					if(listItem!=null) {
						if(listItem.getAllCount()<=0)
							Msg.showInfo(FrmProblemCheck.this, "未查询到任何项");
						// On the first page or a refresh, a new adapter is installed; later pages
						// are appended.
						if(getNowPage()==0) {
							ListModelAdapterUseListItemView<CaseModel> listItemAdapter=
									new ListModelAdapterUseListItemView<CaseModel>(FrmProblemCheck.this,listItem.getResultObj(),
									R.layout.listitemview,new String[]{"caseId","caseSituation","startTimeDate","startTimeTime"},
									new int[]{R.id.caseId,R.id.caseDescription,R.id.startTimeDate,R.id.startTimeTime},
									R.id.btnViewDetail,itemClick);
							listProblem.setAdapter(listItemAdapter);
						}
						else {
							@SuppressWarnings("unchecked")
							ListModelAdapterUseListItemView<CaseModel> caseAdapter=(ListModelAdapterUseListItemView<CaseModel>)listProblem.getAdapter();
							caseAdapter.addData(listItem.getResultObj());
							caseAdapter.notifyDataSetChanged();
						}
						// Advances only after a successful response, so a failed page is asked for
						// again on the next scroll to the end.
						setNowPage(getNowPage()+1);
					}
				}
			}else{
				Msg.showInfo(FrmProblemCheck.this, "获取案卷核实列表时出错！");
			}
			// Only one loader exists here, so the dialog is closed after every result, whether
			// success or error.
			closeProgress();
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Cancelling the dialog stops the loader and closes the screen.
		if(thread!=null)
			thread.interrupt();
		finish();
	}
	
	/**设置页面布局
	 * @see com.fenbenix.cgt.activity.BaseActivity#setLayout()
	 */
	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.problemcheck);
		listProblem=(ListView)findViewById(R.id.listProblem);
		titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_problemcheck);
		titlebar.setToHelpPanelId(R.id.layoutAjhsHelp);
	}

	@Override
	protected void doInit() {
		getProblemCheckList();
	}

	private void getProblemCheckList() {
		thread=new BaseThread(baseHandler){
			@Override
			public void runThread() {
				Message msg=thread.obtainMessage();
				if(msg!=null) {
					msg.what=HandlerStatus.REQUEST_GETPROBLEMCHECKLIST;				
					try {
						// Runs off the UI thread and requests the 1-based page getNowPage()+1.
						// Failures become HANDLE_ERROR with no result object.
						ResponseResult<List<CaseModel>> listItem=Request.getRequest().getProblemCheckList(ApplicationMain.getInstance().getUserModel().getBgAdminId(),getNowPage()+1,ApplicationMain.getInstance().getCgtConfig().getPageSize());
						msg.arg1=HandlerStatus.HANDLE_OK;
						msg.obj=listItem;
					} catch (Exception e) {
						msg.arg1=HandlerStatus.HANDLE_ERROR;
						e.printStackTrace();
					} 
					thread.sendMessage(msg);
				}
			}	
		};
		showProgress("案卷核实列表查询中。。。","案卷核实");
		thread.start();
	}
	/**
	 * 刷新核实列表
	 */
	public void refreshCheckList() {
		// Goes through the setters, so the title is reset to the module name before the first page
		// reloads.
		setNowPage(0);
		setTotalCount(0);
		getProblemCheckList();
	}
	
	
}
