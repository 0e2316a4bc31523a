/*
 * Shows two paged task lists, check tasks and recheck tasks, on one screen and lets the user
 * expand either one. doInit starts a background BaseThread for each list. Each thread fetches one
 * page through Request and posts the result to baseHandler, where handleMessage builds or extends
 * that list's adapter and advances its page counter. The scroll listener asks for the next page
 * when a list is scrolled to its end. Both lists share one progress dialog, which is closed only
 * once neither loader is still running.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.List;

/**
 * 我的任务页面。
* 包括核实任务和复核任务的列表
 */
public class FrmMyTask extends BaseActivity {
	/**
	 * Keys into threadList. Each list keeps at most one tracked loader, because a new load
	 * replaces the map entry under its key.
	 */
	private final String THREADGETCHECKTASK="CHECKTASK";
	private final String THREADGETRECHECKTASK="RECHECKTASK";
	/**
	 * Number of recheck pages already loaded. The next request asks for page nowPageReCheck+1, and
	 * 0 means the next response replaces the adapter instead of appending to it.
	 */
	protected int nowPageReCheck=0;//复核列表当前页码
	private int totalCountReCheck=0;//复核列表记录总数
	/**
	 * Same role as nowPageReCheck, for the check list.
	 */
	protected int nowPageCheck=0;//核实列表当前页码
	private int totalCountCheck=0;//核实列表记录总数
	/**
	 * Holds the latest loader for each key. The runThread bodies read their own thread back from
	 * this map, and handleMessage and the scroll listener check it to tell whether a load is still
	 * running.
	 */
	private HashMap<String, BaseThread> threadList=new HashMap<String,BaseThread>(2);//多线程列表
	private ListView listCheckProblem;//核实列表listview
	private ListView listReCheckProblem;//复核列表listview
	private TextView labelCheckTask;//核实列表标签按钮
	private TextView labelReCheckTask;//复核列表按钮
	/**
	 * Null until the first tap; afterwards, the list that setMaxView last made visible.
	 */
	private ListView nowMaxView;//当前显示的列表
	/**这些单个页面的注释，参考BaseActivity介绍
	 * @see com.fenbenix.cgt.activity.BaseActivity#addEventListener()
	 */
	@Override
	protected void addEventListener() {
		labelCheckTask.setOnClickListener(onClickListener);
		labelReCheckTask.setOnClickListener(onClickListener);
		
		// Tapping a row selects it and expands that list. Opening the detail page goes through
		// itemClick, which is handed to each adapter instead.
		listCheckProblem.setOnItemClickListener(onItemClickListener);
		listCheckProblem.setOnScrollListener(onScrollListener);
		listReCheckProblem.setOnItemClickListener(onItemClickListener);
		listReCheckProblem.setOnScrollListener(onScrollListener);
	}

	/**
	 * 点击标签时，显示相应的列表
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v==labelCheckTask) {
				setMaxView(listCheckProblem);
			}
			else if(v==labelReCheckTask) {
				setMaxView(listReCheckProblem);
			}
		}
		
	};

	/**点击任务，跳转到详情页面
	 * 
	 */
	private android.widget.AdapterView.OnItemClickListener itemClick=new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the detail screen for the tapped case and passes the CaseModel as an intent
			// extra. Check and recheck use different screens and different extra keys.
			if(parent==listCheckProblem) {
				CaseModel checkedProblemItem=(CaseModel)listCheckProblem.getItemAtPosition(position);
				Intent it=new Intent(FrmMyTask.this,FrmProblemCheckDetail.class);
				it.putExtra("checkedProblemItem",checkedProblemItem);
				startActivity(it);
			}
			else if(parent== listReCheckProblem) {
				CaseModel reCheckedProblemItem=(CaseModel)listReCheckProblem.getItemAtPosition(position);
				Intent it=new Intent(FrmMyTask.this,FrmProblemReCheckDetail.class);
				it.putExtra("reCheckedProblemItem",reCheckedProblemItem);
				startActivity(it);
			}
			
		}
		
	};
	
	/**
	 * A row tap expands the tapped list, marks the row in its adapter through setItemIndex, and
	 * redraws it with notifyDataSetChanged.
	 */
	private android.widget.AdapterView.OnItemClickListener onItemClickListener=new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(parent==listCheckProblem) {
				setMaxView(listCheckProblem);
				 @SuppressWarnings("unchecked")
				ListModelAdapterUseListItemView<CaseModel> caseAdapter= (ListModelAdapterUseListItemView<CaseModel>)listCheckProblem.getAdapter();
				 caseAdapter.setItemIndex(position);
				 caseAdapter.notifyDataSetChanged();
			}
			else if(parent==listReCheckProblem) {
				setMaxView(listReCheckProblem);
				@SuppressWarnings("unchecked")
				ListModelAdapterUseListItemView<CaseModel> caseAdapter=(ListModelAdapterUseListItemView<CaseModel>)listReCheckProblem.getAdapter();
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
			// Fires only when scrolling stops with the last item visible. For example, with 20
			// rows getLastVisiblePosition() must be 19.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&
					view.getLastVisiblePosition()+1==view.getCount()) {
				if(view==listCheckProblem) {
					// Skips the request while the previous check-list loader is still running, so
					// the same page is not fetched twice.
					if(threadList.containsKey(THREADGETCHECKTASK)&&threadList.get(THREADGETCHECKTASK).getIsThreadGoing()) {
						//当前已经有1个线程在查询列表信息了
					}
					else {
						// Loads more only while pages remain. With 45 records and a page size of
						// 20, ceil(45/20)=3, so pages are fetched while nowPageCheck is 0, 1 or 2,
						// and loading stops at 3.
						if(nowPageCheck < Math.ceil((double)totalCountCheck/ApplicationMain.getInstance().getCgtConfig().getPageSize())) {
							getProblemCheckList();
						}
					}
				}
				else if(view==listReCheckProblem) {
					if(threadList.containsKey(THREADGETRECHECKTASK)&&threadList.get(THREADGETRECHECKTASK).getIsThreadGoing()) {
						//当前已经有1个线程在查询列表信息了
					}
					else {
						if(nowPageReCheck < Math.ceil((double)totalCountReCheck/ApplicationMain.getInstance().getCgtConfig().getPageSize())) {
							getProblemReCheckList();
						}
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
			threadList.get(THREADGETCHECKTASK).interrupt();
			// On success, a total of zero or less shows a notice, but the result is still
			// installed or appended below.
			if(msg.arg1==HandlerStatus.HANDLE_OK) {
				if(msg.obj!=null) {
					@SuppressWarnings("unchecked")
					ResponseResult<List<CaseModel>> listItem=(ResponseResult<List<CaseModel>>)msg.obj;
					if(listItem!=null) {
						// The total from each response replaces the stored one, and the scroll
						// listener uses it to compute the page limit.
						totalCountCheck=listItem.getAllCount();
						if(listItem.getAllCount()<=0)
							Msg.showInfo(FrmMyTask.this, "未查询到任何核实任务项");
						// Page 0 means a first load or a refresh, so a new adapter replaces any
						// old one. Later pages are appended to the existing adapter.
						if(nowPageCheck==0) {
							ListModelAdapterUseListItemView<CaseModel> listItemAdapter=
									new ListModelAdapterUseListItemView<CaseModel>(FrmMyTask.this,listItem.getResultObj(),
									R.layout.listitemview,new String[]{"caseId","caseSituation","startTimeDate","startTimeTime"},
									new int[]{R.id.caseId,R.id.caseDescription,R.id.startTimeDate,R.id.startTimeTime},
									R.id.btnViewDetail,itemClick);
							listCheckProblem.setAdapter(listItemAdapter);
						}
						else {
							@SuppressWarnings("unchecked")
							ListModelAdapterUseListItemView<CaseModel> caseAdapter=(ListModelAdapterUseListItemView<CaseModel>)listCheckProblem.getAdapter();
							caseAdapter.addData(listItem.getResultObj());
							caseAdapter.notifyDataSetChanged();
						}
						// Counted only after a successful, non-null response, so a failed page is
						// requested again on the next scroll to the end.
						nowPageCheck++;
					}
				}
			}else{
				Msg.showInfo(FrmMyTask.this, "获取案卷核实列表时出错！");
			}
			// Both loaders share one progress dialog. It is closed here only when the recheck
			// loader is absent or finished; otherwise the later message closes it.
			if(!threadList.containsKey(THREADGETRECHECKTASK)||!threadList.get(THREADGETRECHECKTASK).getIsThreadGoing()) {
				closeProgress();
			}
		}
		else if(msg.what==HandlerStatus.REQUEST_GETPROBLEMRECHECKLIST) {
			//完成了复核列表加载
			threadList.get(THREADGETRECHECKTASK).interrupt();
			if(msg.arg1==HandlerStatus.HANDLE_OK) {
				if(msg.obj!=null) {
					@SuppressWarnings("unchecked")
					ResponseResult<List<CaseModel>> listItem=(ResponseResult<List<CaseModel>>)msg.obj;
					if(listItem!=null) {
						totalCountReCheck=listItem.getAllCount();
						if(listItem.getAllCount()<=0)
							Msg.showInfo(FrmMyTask.this, "未查询到任何复核任务项");
						if(nowPageReCheck==0) {
							ListModelAdapterUseListItemView<CaseModel> listItemAdapter=
									new ListModelAdapterUseListItemView<CaseModel>(FrmMyTask.this,listItem.getResultObj(),
									R.layout.listitemview,new String[]{"caseId","caseSituation","startTimeDate","startTimeTime"},
									new int[]{R.id.caseId,R.id.caseDescription,R.id.startTimeDate,R.id.startTimeTime},
									R.id.btnViewDetail,itemClick);
							listReCheckProblem.setAdapter(listItemAdapter);
						}
						else {
							@SuppressWarnings("unchecked")
							ListModelAdapterUseListItemView<CaseModel> caseAdapter=(ListModelAdapterUseListItemView<CaseModel>)listReCheckProblem.getAdapter();
							caseAdapter.addData(listItem.getResultObj());
							caseAdapter.notifyDataSetChanged();
						}
						nowPageReCheck++;
					}
				}
			}else{
				Msg.showInfo(FrmMyTask.this, "获取案卷复核列表时出错！");
			}
			// Mirror of the check-list branch: the shared dialog is closed only if the check
			// loader is absent or done.
			if(!threadList.containsKey(THREADGETCHECKTASK)||!threadList.get(THREADGETCHECKTASK).getIsThreadGoing()) {
				closeProgress();
			}
		}
		
	}
	/**取消当前activity
	 * 
	 */
	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Cancelling the progress dialog interrupts every tracked loader, empties the map and
		// leaves the activity.
		for(BaseThread thread:threadList.values()){
			if(thread!=null)
				thread.interrupt();
		}
		threadList.clear();
		finish();
		
	}
	/**设置页面布局
	 * @see com.fenbenix.cgt.activity.BaseActivity#setLayout()
	 */
	@Override
	protected void setLayout() {
		// Binds the views that the listeners and handleMessage use; addEventListener and doInit
		// rely on these fields being set.
		initActivity();
		setContentView(R.layout.mytask);
		listCheckProblem=(ListView)findViewById(R.id.listCheckProblem);
		listReCheckProblem=(ListView)findViewById(R.id.listReCheckProblem);
		labelCheckTask=(TextView)findViewById(R.id.labelCheckTask);
		labelReCheckTask=(TextView)findViewById(R.id.labelReCheckTask);
		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_mytask);
		titlebar.setToHelpPanelId(R.id.layoutWdrwHelp);
	}

	@Override
	protected void doInit() {
		// Starts both first-page loads at once. Each one calls showProgress, and handleMessage
		// closes the dialog after the second one finishes.
		getProblemCheckList();
		getProblemReCheckList();
	}
	
	private void setMaxView(ListView listView) {
		//隐藏没有显示的那一个
		if(nowMaxView!=listView) {
			// On the first call nothing is tracked yet, so the other list is taken as the one to
			// hide.
			if(nowMaxView==null){
				if(listView==listCheckProblem)
					nowMaxView=listReCheckProblem;
				else
					nowMaxView=listCheckProblem;
			}
			// Hides the previously shown list and shows the chosen one, so only one of the two
			// stays visible from the first tap on.
			nowMaxView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			nowMaxView=listView;
		}
	}
	private void getProblemCheckList() {
		BaseThread task=new BaseThread(baseHandler){
			@Override
			public void runThread() {
				// The thread fetches itself from threadList. This works because
				// getProblemCheckList puts the task into the map before calling start.
				BaseThread thread=threadList.get(THREADGETCHECKTASK);
				Message msg=thread.obtainMessage();
				if(msg!=null) {
					msg.what=HandlerStatus.REQUEST_GETPROBLEMCHECKLIST;				
					try {
						// Runs off the UI thread and requests the 1-based page nowPageCheck+1 for
						// the logged-in admin id. Any exception is reported as HANDLE_ERROR with
						// no result object.
						ResponseResult<List<CaseModel>> listItem=Request.getRequest().getProblemCheckList(ApplicationMain.getInstance().getUserModel().getBgAdminId(),nowPageCheck+1,ApplicationMain.getInstance().getCgtConfig().getPageSize());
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
		// Must come before start, because runThread reads this entry. Storing it also replaces any
		// older check loader under the same key.
		threadList.put(THREADGETCHECKTASK, task);
		showProgress("我的任务列表查询中。。。","我的任务");
		task.start();
	}
	
	private void getProblemReCheckList(){
		BaseThread task=new BaseThread(baseHandler){
			@Override
			public void runThread() {
				BaseThread thread=threadList.get(THREADGETRECHECKTASK);
				Message msg=thread.obtainMessage();
				if(msg!=null) {
					msg.what=HandlerStatus.REQUEST_GETPROBLEMRECHECKLIST;				
					try {
						ResponseResult<List<CaseModel>> listItem=Request.getRequest().getProblemReCheckList(ApplicationMain.getInstance().getUserModel().getBgAdminId(),nowPageReCheck+1,ApplicationMain.getInstance().getCgtConfig().getPageSize());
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
		threadList.put(THREADGETRECHECKTASK, task);
		showProgress("我的任务列表查询中。。。","我的任务");
		task.start();
	}
	/**
	 * 刷新复核列表
	 */
	public void refreshReCheckList() {
		// Resetting the page to 0 makes handleMessage build a new adapter for the fresh first page
		// rather than append to the old one.
		nowPageReCheck=0;
		totalCountReCheck=0;
		getProblemReCheckList();
	}
	/**刷新核实列表
	 * 
	 */
	public void refreshCheckList() {
		nowPageCheck=0;
		totalCountCheck=0;
		getProblemCheckList();
	}
}
