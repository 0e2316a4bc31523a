/*
 * Shows a paged list of cases awaiting review, fetched on a background thread, and loads more
 * pages as the user scrolls to the bottom. getProblemReCheckList starts a BaseThread that asks
 * Request for page nowPage+1 at the configured page size and posts a REQUEST_GETPROBLEMRECHECKLIST
 * message. handleMessage builds or extends the adapter from that message, updates totalCount and
 * the title, and advances nowPage. The scroll listener and refreshReCheckList reuse this path, so
 * nowPage and totalCount are the paging state they share.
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

public class FrmProblemReCheck extends BaseActivity
{
    /**
     * Latest fetch thread: the scroll listener checks it to avoid starting a second request while
     * one runs, and cancelling the progress dialog interrupts it.
     */
    private BaseThread thread;
    private ListView listProblem;
    private TitleBar titlebar;
    /**
     * Number of pages already loaded; 0 means none yet, so the request asks for the 1-based page
     * nowPage+1.
     */
    private int nowPage = 0;
    /**
     * Total item count reported by the server, used for the title and to find the last page.
     */
    private int totalCount = 0;

    public int getNowPage() {
        return nowPage;
    }

    public void setNowPage(int nowPage) {
        this.nowPage = nowPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Also retitles the screen: 0 shows the plain module title, otherwise the count, e.g. 23 gives
     * "复核(23)".
     */
    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
        if (this.totalCount == 0) {
            titlebar.setTitleText(R.string.module_problemrecheck);
        } else {
            titlebar.setTitleText("复核(" + this.totalCount + ")");
        }
    }

    /**
     * 初始化Activity
     */
    protected void setLayout()
    {
        initActivity();
        setContentView(R.layout.problemrecheck);
        listProblem = (ListView) findViewById(R.id.listProblem);

        titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitleText(R.string.module_problemrecheck);
        titlebar.setToHelpPanelId(R.id.layoutAjfhHelp);
    }

    /**
     * 初始化数据,执行查询
     */
    @Override
    protected void doInit() {
        getProblemReCheckList();
    }

    /**
     * 加载事件
     */
    protected void addEventListener()
    {
        listProblem.setOnItemClickListener(onItemClickListener);
        listProblem.setOnScrollListener(onScrollListener);
    }

    private void getProblemReCheckList()
    {
        // runThread reads getNowPage() when it runs, so the page requested is whatever nowPage
        // holds at that moment.
        thread = new BaseThread(baseHandler) {
            @Override
            public void runThread()
            {
                Message msg = thread.obtainMessage();
                // Without a message nothing is posted back to handleMessage.
                if (msg != null)
                {
                    msg.what = HandlerStatus.REQUEST_GETPROBLEMRECHECKLIST;
                    try
                    {
                        ResponseResult<List<CaseModel>> listItem = Request.getRequest()
                                .getProblemReCheckList(
                                        ApplicationMain.getInstance().getUserModel().getBgAdminId(),
                                        getNowPage() + 1,
                                        ApplicationMain.getInstance().getCgtConfig().getPageSize());
                        // On success the whole ResponseResult travels in obj; on failure obj stays
                        // unset and arg1 tells handleMessage to show the error.
                        msg.arg1 = HandlerStatus.HANDLE_OK;
                        msg.obj = listItem;
                    }
                    catch (Exception e)
                    {
                        msg.arg1 = HandlerStatus.HANDLE_ERROR;
                        e.printStackTrace();
                    }
                    thread.sendMessage(msg);
                }
            }
        };

        // The dialog is opened before the thread starts; handleMessage closes it on both outcomes,
        // and cancelling it runs onCancelProgress.
        showProgress("案卷复核列表查询中。。。", "案卷复核");
        thread.start();
    }

    /**
     * 系统消息处理
     * @param msg 消息实体
     */
    @SuppressWarnings("unchecked")
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case HandlerStatus.REQUEST_GETPROBLEMRECHECKLIST:
                if (msg.arg1 == HandlerStatus.HANDLE_OK)
                {
                    if (msg.obj != null)
                    {
                        ResponseResult<List<CaseModel>> listItem = (ResponseResult<List<CaseModel>>)msg.obj;
                        // The total is refreshed from every page's response, not only the first.
                        setTotalCount(listItem.getAllCount());
                        if (listItem.getAllCount() <= 0)
                            Msg.showInfo(this, "未查询到任何复核任务项");
                        // Page 0 means a first load or a refresh, so a new adapter replaces any
                        // existing rows; later pages append to the current adapter. The four field
                        // names map in order onto the four view ids.
                        if (getNowPage() == 0)
                        {
                            ListModelAdapterUseListItemView<CaseModel> listItemAdapter =
                                    new ListModelAdapterUseListItemView<CaseModel>(this, listItem.getResultObj(),
                                            R.layout.listitemview,
                                            new String[]{"caseId", "caseSituation", "startTimeDate", "startTimeTime"},
                                            new int[]{R.id.caseId, R.id.caseDescription, R.id.startTimeDate, R.id.startTimeTime},
                                            R.id.btnViewDetail, itemClick);
                            listProblem.setAdapter(listItemAdapter);
                        }
                        else
                        {
                            ListModelAdapterUseListItemView<CaseModel> adapter = (ListModelAdapterUseListItemView<CaseModel>)listProblem.getAdapter();
                            adapter.addData(listItem.getResultObj());
                            adapter.notifyDataSetChanged();
                        }
                        // nowPage advances only after a non-null result, so after an error the
                        // next scroll asks for the same page again.
                        setNowPage(getNowPage() + 1);
                    }
                }
                else
                    Msg.showInfo(this, "获取案卷复核列表时出错！");

                closeProgress();
                break;
        }
    }

    /**
     * 取消进度条操作
     */
    protected void onCancelProgress(DialogInterface dialog)
    {
        // Interrupts any running fetch and leaves the screen, so cancelling the first load closes
        // the activity.
        if (thread != null)
            thread.interrupt();
        finish();
    }

    /**
     * Handed to the adapter together with btnViewDetail; opens the detail screen with the row's
     * CaseModel, which putExtra requires to be Serializable or Parcelable.
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == listProblem) {
                CaseModel item = (CaseModel) listProblem.getItemAtPosition(position);
                Intent intent = new Intent(FrmProblemReCheck.this, FrmProblemReCheckDetail.class);
                intent.putExtra("reCheckedProblemItem", item);
                startActivity(intent);
            }
        }
    };

    /**
     * A tap on the row itself only records the selected index in the adapter and redraws, without
     * navigating.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == listProblem) {
                ListModelAdapterUseListItemView<CaseModel> adapter = (ListModelAdapterUseListItemView<CaseModel>)listProblem.getAdapter();
                adapter.setItemIndex(position);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // A new page loads only when scrolling stops with the last row visible, no fetch
                // is running, and fewer than ceil(total/pageSize) pages are loaded. With 23 items
                // and page size 10 that is 3 pages; the double cast matters because integer 23/10
                // gives 2 and would skip the last page.
                if(view.getLastVisiblePosition() + 1 == view.getCount() &&
                   !thread.getIsThreadGoing() &&
                   getNowPage() < Math.ceil((double)getTotalCount() / ApplicationMain.getInstance().getCgtConfig().getPageSize()))
                    getProblemReCheckList();
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    /**
     * Resetting nowPage makes handleMessage build a fresh adapter, and a zero count restores the
     * plain title until the reply arrives.
     */
    public void refreshReCheckList() {
        setNowPage(0);
        setTotalCount(0);
        getProblemReCheckList();
    }
}
