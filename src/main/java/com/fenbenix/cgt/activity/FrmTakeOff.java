/*
 * Shows the end-of-shift screen: a date and clock panel refreshed every ten seconds, today's work
 * counts, and buttons to leave or to sign off. Background BaseThread workers built on baseHandler
 * produce messages, and handleMessage applies them to the views according to msg.what:
 * INVOKE_UIUPDATE for the clock, REQUEST_TODAY_TASK for the counts, and REQUEST_LOGOUT for
 * sign-off. doInit starts the clock loop and a one-shot count request. doDestroy stops the loop
 * through the shared mThreadStart flag. The view fields are assigned in setLayout, and
 * handleMessage dereferences them directly.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.ChineseCalendar;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.view.TitleBar;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FrmTakeOff extends BaseActivity {

	private Button btnTakeOff;// 下班打卡
	private Button btnExit;// 退出
	private TextView txtWeather;// 天气

	private TextView txtDate;// 今日日期
	private TextView txtHour;// 时钟
	private TextView txtMinute;// 分钟
	private View layoutToUpdate;

	private TextView txtInputCount;// 今日上报工单
	private TextView txtCheckCount;// 今日核实单个
	private TextView txtReCheckCount;// 今日复核单个
	private TextView txtTaskCount;// 剩余任务

	private TextView txtFinishedTask;// 今日完成任务
	private TextView txtToFinishedTask;// 待完成任务

	private BaseThread thread;
	/**
	 * Loop condition for the clock worker. It is written on the UI side in startTimeWeatherUpdate
	 * and doDestroy and read by the worker thread.
	 */
	private boolean mThreadStart = false;

	/**
	 * Kept in a field so onCancelProgress can interrupt a sign-off request that is still running.
	 */
	private BaseThread threadTakeOff;
	/**
	 * Keys expected in the count map. CASE_STATE_6 does not come from the first request;
	 * getTodayFinish inserts it locally with the outstanding task total.
	 */
	private final String CASE_STATE_1 = "核实无效";
	private final String CASE_STATE_2 = "核实有效";
	private final String CASE_STATE_3 = "已报送";
	private final String CASE_STATE_4 = "已复核不通过";
	private final String CASE_STATE_5 = "已复核通过";
	private final String CASE_STATE_6 = "剩余任务";
	private final String CASE_STATE_7 = "已核实";
	private final String CASE_STATE_8 = "已复核";

	/**
	 * Indexed by Date.getDay(), where 0 is Sunday, so the element order must match that numbering.
	 */
	private String[] dayArr = new String[] { "日", "一", "二", "三", "四",
			"五", "六" };

	private BaseThread requestThread;

	@Override
	protected void addEventListener() {
		// Leaving this way performs no server logout; the sign-off button below is the path that
		// calls logout.
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Msg.confirm(FrmTakeOff.this,
						"确认退出本系统？", "提示",
						new MsgCallback() {
							
							@Override
							public void callBack(Boolean result) {
								if(result){
									// Finishes the open activities first and then starts the login
									// screen, so login is what remains after leaving.
									finishAllActivity();
									Intent intent = new Intent(FrmTakeOff.this, FrmLogin.class);
									startActivity(intent);
								}
							}
						});
				
			}
		});

		btnTakeOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Msg.confirm(FrmTakeOff.this,
						"确认下班，退出本系统？", "提示",
						new MsgCallback() {
							
							@Override
							public void callBack(Boolean result) {
								if(result){
									// Logout runs on a worker, and its outcome returns as a
									// REQUEST_LOGOUT message.
									takeOffAndExit();
								}
							}
						});
				
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.INVOKE_UIUPDATE
				&& msg.arg1 == HandlerStatus.HANDLE_OK) {

			// Layout set by startTimeWeatherUpdate: [0] is the date block, [1] is the hour string
			// and [2] is the minute string.
			String[] dateStrings = (String[]) msg.obj;
			txtDate.setText(dateStrings[0]);
			txtHour.setText(dateStrings[1]);
			txtMinute.setText(dateStrings[2]);
			// The weather text is a fixed literal that is rewritten on every tick.
			txtWeather.setText("2℃-13℃\n多云转晴\n微风");
			layoutToUpdate.postInvalidate();
		} else if (msg.what == HandlerStatus.REQUEST_LOGOUT) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				// On success only the activities are finished. Unlike the exit button, no login
				// screen is started here.
				finishAllActivity();
			} else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				Msg.showInfo(this, "退出登录过程中出现错误！");
			}else {
				Msg.showInfo(this, "退出登录失败！");
			}
			// The progress dialog opened in takeOffAndExit is closed on every outcome.
			closeProgress();
		} else if (msg.what == HandlerStatus.REQUEST_TODAY_TASK) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {

				@SuppressWarnings("unchecked")
				Map<String, Integer> resultObj = (Map<String, Integer>) msg.obj;
				// A missing key reads as 0 rather than unboxing the null that get would return.
				int TO_CHECK_INPUT_COUNT = resultObj.containsKey(CASE_STATE_3) ? resultObj
						.get(CASE_STATE_3) : 0;// 今日上报单个
				int TO_CHECK_VALID_COUNT = resultObj.containsKey(CASE_STATE_2) ? resultObj
						.get(CASE_STATE_2) : 0;// 待一核通过单个
				int TO_CHECK_INVALID_COUNT = resultObj.containsKey(CASE_STATE_1) ? resultObj
						.get(CASE_STATE_1) : 0;// 待一核不通过单个
				int TO_RECHECK_VALID_COUNT = resultObj.containsKey(CASE_STATE_5) ? resultObj
						.get(CASE_STATE_5) : 0;// 待二核通过单个
				int TO_RECHECK_INVALID_COUNT = resultObj.containsKey(CASE_STATE_4) ? resultObj
						.get(CASE_STATE_4) : 0;// 待二核不通过单个
				int TASK_TO_DO_COUNT = resultObj.containsKey(CASE_STATE_6) ? resultObj
						.get(CASE_STATE_6) : 0;// 剩余任务
				int ALREADY_RECHECK = resultObj.containsKey(CASE_STATE_8) ? resultObj
						.get(CASE_STATE_8) : 0;// 已复核
				int ALREADY_CHECK = resultObj.containsKey(CASE_STATE_7) ? resultObj
						.get(CASE_STATE_7) : 0;// 已核实

				// Zero counts leave these labels with whatever text they already hold, so a zero
				// never overwrites them.
				if (TO_CHECK_INPUT_COUNT > 0) {
					txtInputCount.setText("今日上报工单" + TO_CHECK_INPUT_COUNT
							+ "个");
				}

				if (ALREADY_CHECK > 0) {
					txtCheckCount
							.setText("今日核实工单" + ALREADY_CHECK + "个");
				}
				if (ALREADY_RECHECK > 0) {
					txtReCheckCount
							.setText("今日复核工单" + ALREADY_RECHECK
									+ "个");
				}
				if (TASK_TO_DO_COUNT > 0) {
					txtTaskCount
							.setText("尚有" + TASK_TO_DO_COUNT + "个工单未处理");
				}

				// Finished equals reported plus verified plus rechecked. For example, 3, 2 and 1
				// display as "6个".
				int FINISHED_COUNT = TO_CHECK_INPUT_COUNT + ALREADY_CHECK
						+ ALREADY_RECHECK;
				int TODO_FINISHED_COUNT = TASK_TO_DO_COUNT;

				txtFinishedTask.setText(new StringBuilder().append(FINISHED_COUNT).append("个")
						.toString());
				txtToFinishedTask.setText(new StringBuilder()
						.append(TODO_FINISHED_COUNT).append("个").toString());

			} else if (msg.arg1 == HandlerStatus.HANDLE_ERROR) {
				Msg.showInfo(this, "获取任务信息出现错误！");
			} else {
				Msg.showInfo(this, "获取任务信息失败！");
			}
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Null when no sign-off has been started, because the field is only set in takeOffAndExit.
		if (threadTakeOff != null) {
			threadTakeOff.interrupt();
		}
	}

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.takeoff);

		btnTakeOff = (Button) findViewById(R.id.btnTakeOff);
		btnExit = (Button) findViewById(R.id.btnExit);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtWeather = (TextView) findViewById(R.id.txtWeather);
		txtHour = (TextView) findViewById(R.id.txtHour);
		txtMinute = (TextView) findViewById(R.id.txtMinute);
		layoutToUpdate = findViewById(R.id.layoutToUpdate);
		txtFinishedTask = (TextView) findViewById(R.id.txtFinishedTask);
		txtInputCount = (TextView) findViewById(R.id.txtInputCount);
		txtCheckCount = (TextView) findViewById(R.id.txtCheckCount);
		txtReCheckCount = (TextView) findViewById(R.id.txtReCheckCount);
		txtToFinishedTask = (TextView) findViewById(R.id.txtToFinishedTask);
		txtTaskCount = (TextView) findViewById(R.id.txtTaskCount);

		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_takeoff);
		titlebar.setToHelpPanelId(R.id.layoutXbdkHelp);
	}

	@Override
	protected void doInit() {
		startTimeWeatherUpdate();

		getTodayFinish();
	}

	@Override
	protected void doDestroy() {
		// Clear the flag before interrupting. The interrupt only cuts the ten-second sleep short,
		// and its exception is caught, so the loop exits only because it rechecks mThreadStart.
		mThreadStart = false;
		thread.interrupt();
	}

	private void getTodayFinish() {
		// One-shot worker that fetches today's counts and then the outstanding task total, and
		// merges both into one map for handleMessage.
		requestThread = new BaseThread(baseHandler) {

			@Override
			public void runThread() {
				Message msg = requestThread.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.REQUEST_TODAY_TASK;
					try {
						ResponseResult<Map<String, Integer>> result = Request
								.getRequest()
								.getTodayFinish(
										ApplicationMain.getInstance()
												.getUserModel().getBgAdminId());
						// The task request is made only after the count request succeeds. Its
						// getAllCount value is stored under CASE_STATE_6 in the same map the
						// server returned.
						if (result.isSuccess()) {
							ResponseResult<List<CaseModel>> taskListResult = Request
									.getRequest()
									.getTaskCountAndTop(
											ApplicationMain.getInstance()
													.getUserModel()
													.getBgAdminId());
							if (taskListResult.isSuccess()) {
								Map<String, Integer> messageResult = result
										.getResultObj();
								messageResult.put(CASE_STATE_6,
										taskListResult.getAllCount());
								msg.arg1 = HandlerStatus.HANDLE_OK;
								msg.obj = messageResult;
							}
						} else {
							// isHadError separates an error (HANDLE_ERROR) from a plain failure
							// (HANDLE_FAIL). Any thrown exception is also reported as
							// HANDLE_ERROR.
							if (result.isHadError()) {
								msg.arg1 = HandlerStatus.HANDLE_ERROR;
							} else {
								msg.arg1 = HandlerStatus.HANDLE_FAIL;
							}
						}
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					requestThread.sendMessage(msg);
				}
			}
		};
		requestThread.start();
	}

	private void startTimeWeatherUpdate() {

		mThreadStart = true;
		// Posts one snapshot and then sleeps ten seconds, so the minute shown can lag the real
		// time by up to that long.
		thread = new BaseThread(baseHandler) {

			@Override
			public void runThread() {

				// 判断是否启动
				while (mThreadStart) {
					Message msg = thread.obtainMessage();
					if (msg != null) {
						msg.what = HandlerStatus.INVOKE_UIUPDATE;
						msg.arg1 = HandlerStatus.HANDLE_OK;
						// getYear counts years since 1900 and getMonth is zero-based, hence the
						// +1900 and +1 below and in the lunar conversion.
						Date d = new Date();
						String lundarDateString = ChineseCalendar
								.sCalendarSolarToLundarDateString(
										(d.getYear() + 1900),
										(d.getMonth() + 1), d.getDate());

						String dateString = (d.getYear() + 1900) + "年"
								+ (d.getMonth() + 1) + "月"
								+ d.getDate() + "日" + "\n" + "星期"
								+ dayArr[d.getDay()] + " " + lundarDateString;

						String hours = ApplicationMain.getInstance()
								.getTwoNumber(d.getHours());
						String minutes = ApplicationMain.getInstance()
								.getTwoNumber(d.getMinutes());

						msg.obj = new String[] { dateString, hours, minutes };

						thread.sendMessage(msg);

						try {
							Thread.sleep(10 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		thread.start();
	}

	private void takeOffAndExit() {
		threadTakeOff = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				Message msg = threadTakeOff.obtainMessage();
				if (msg != null) {
					msg.what = HandlerStatus.REQUEST_LOGOUT;
					try {
						ResponseResult<String> result = Request.getRequest()
								.logout(
										ApplicationMain.getInstance()
												.getUserModel().getBgAdminId());
						if (result.isSuccess()) {
							msg.arg1 = HandlerStatus.HANDLE_OK;
						} else {
							if (result.isHadError()) {
								msg.arg1 = HandlerStatus.HANDLE_ERROR;
							} else {
								msg.arg1 = HandlerStatus.HANDLE_FAIL;
							}
						}
					} catch (Exception e) {
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}
					threadTakeOff.sendMessage(msg);
				}

			}
		};
		// The dialog is shown before the worker starts, so the REQUEST_LOGOUT branch closes a
		// dialog that is already open. Cancelling it interrupts threadTakeOff.
		showProgress("退出登录中。。。", "下班打卡");
		threadTakeOff.start();
	}

}
