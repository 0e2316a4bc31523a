/*
 * Home screen of the app: it binds the menu views, routes each tap to its screen, and, when the
 * network is up, starts background work that reports back through Message objects handled in
 * handleMessage. setLayout must run before doInit, which reads the netWorkManager it stores, then
 * starts the grid-boundary query thread, GPS, the reminder polling loop and an optional
 * first-login data sync. Each poll cycle posts message and task counts, then a connectivity
 * result; on success, cached cases are read from SQLite and each is uploaded on its own thread.
 * submittingRowIds keeps a case from being sent twice at once, and threadList lets exit wait for
 * uploads.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.GisUtil;
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.HttpRequestTools;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.NetWorkManager;
import com.fenbenix.cgt.util.NotificationCreater;
import com.fenbenix.cgt.util.PointD;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfig;
import com.fenbenix.cgt.util.config.CaseStatusConfig;
import com.fenbenix.cgt.util.config.CaseTypeConfig;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.fenbenix.cgt.util.config.DbExecuteHelper;
import com.fenbenix.cgt.util.config.DbHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:系统首页
 */
public class FrmMain extends BaseActivity {
	/**
	 * Bundle extra key; doInit runs the first-login data sync only when the launching intent
	 * carries it set to true.
	 */
	public static final String NEEDAUTOUPDATEKEY = "NEEDAUTOUPDATEKEY";
	/** 问题录入 */
	private View btn_ProblemInput;
	/** 问题核查 */
	private View btn_ProblemCheck;
	/**
	 * Opens FrmProblemReCheck when tapped.
	 */
	private View btn_ProblemReCheck;
	/** 地图. */
	private View btn_MapView;
	/** 案件历史记录. */
	private View btn_ProblemHistory;
	/** 我的任务. */
	private View btn_MyTask;
	/** 消息提醒. */
	private View btn_MsgAlert;
	/** 数据同步. */
	private View btn_DataSync;
	/** 通讯录. */
	private View btnDial;
	/** 程序设置. */
	private View btn_Setting;
	/** 帮助. */
	private View btn_Help;
	/** 案件销号. */
	private View btn_TakeOff;
	/**
	 * Opens FrmDepartUpdateActivity when tapped.
	 */
	private View btn_depart_update;
	/** 消息提醒数 */
	private TextView txtMessage;
	/** 任务提醒数 */
	private TextView txtTask;
	/** 用户图片 */
	private ImageView userImage;
	/** 用户名称 */
	private TextView txtUserName;
	
	/** 消息提醒 */
	private LinearLayout layoutMessage;
	/** 任务提醒 */
	private LinearLayout layoutTask;
	
	/** 循环获取消息提醒和我的任务提醒的线程 */
	private BaseThread msgTaskLoopThread;
	
	/** 是否已提示过与服务器连接断开 */
	private boolean showedNotification = false;
	
	/**
	 * Upload threads started by submitCase; checkCanFinishActivity prunes finished ones and
	 * refuses exit while any is still running.
	 */
	private List<BaseThread> threadList = new ArrayList<BaseThread>();
	
	/** 查询责任网格矢量的线程 */
	private BaseThread bgPointsThread;
	
	/** 正在上报中的预案rowId */
	private final Set<String> submittingRowIds = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Taken from the application object in setLayout; doInit also reads it, so setLayout has to
	 * run first.
	 */
	private NetWorkManager netWorkManager =null;
	/** 专项普查 */
	private View btn_SpecialCensus;
	@Override
	protected void onResume() {
		super.onResume();
		//关闭消息提醒的状态栏通知
		NotificationCreater.closeNotification(this, R.drawable.main_icon_message);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back never reaches super, so the default finish is skipped; leaving goes only through
		// the confirm dialog and finishActivity, which also reopens the login screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Msg.confirm(this, "确认退出本系统？", "提示", new MsgCallback() {
				public void callBack(Boolean result) {
					if (result) {
						finishActivity(true);
					}
				}
			});
		} else {
			// Keys other than Back keep their default handling and its return value.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void addEventListener() {
		// One shared listener serves every menu view; it tells them apart by reference, so each
		// field here must already be bound in setLayout.
		btn_ProblemInput.setOnClickListener(btnClickListener);
		btn_ProblemCheck.setOnClickListener(btnClickListener);
		btn_ProblemReCheck.setOnClickListener(btnClickListener);
		btn_MapView.setOnClickListener(btnClickListener);
		btn_ProblemHistory.setOnClickListener(btnClickListener);
		btn_MyTask.setOnClickListener(btnClickListener);
		btn_MsgAlert.setOnClickListener(btnClickListener);
		btn_DataSync.setOnClickListener(btnClickListener);
		btnDial.setOnClickListener(btnClickListener);
		btn_Setting.setOnClickListener(btnClickListener);
		btn_Help.setOnClickListener(btnClickListener);
		btn_TakeOff.setOnClickListener(btnClickListener);
		userImage.setOnClickListener(btnClickListener);
		btn_depart_update.setOnClickListener(btnClickListener);
		btn_SpecialCensus.setOnClickListener(btnClickListener);
		
		//控制点击布局和两个控件链接
		layoutMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The container tap is forwarded with the button view itself, so the reference
				// checks in btnClickListener route it the same way as a direct tap.
				btnClickListener.onClick(btn_MsgAlert);
			}
		});
		layoutTask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnClickListener.onClick(btn_MyTask);
			}
		});
		
	}

	/** The btn click listener. */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		// Each branch compares the clicked view by reference against a bound field; a view that
		// matches none does nothing.
		if (v == btn_ProblemInput) {
				Intent intent = new Intent(FrmMain.this, FrmProblemInput.class);
				startActivity(intent);
			}
			else if (v == btn_ProblemCheck) {
				Intent intent = new Intent(FrmMain.this, FrmProblemCheck.class);
				startActivity(intent);
			} 
			else if (v == btn_ProblemReCheck) {
				Intent intent = new Intent(FrmMain.this, FrmProblemReCheck.class);
				startActivity(intent);
			}
			else if (v == btn_MapView) {
				Intent intent;
				// Only the exact value "supermap" picks the SuperMap screen; any other map type,
				// including an unknown one, falls back to the ArcGIS screen.
				if (CgtConfig.MAP_TYPE.equals("supermap")) {
					intent = new Intent(FrmMain.this, FrmMapSupMap.class);
				} else {
					intent = new Intent(FrmMain.this, FrmMapForArcGIS.class);
				}
				startActivity(intent);
			} else if (v == btn_ProblemHistory) {
				Intent intent = new Intent(FrmMain.this, FrmProblemHistroy.class);
				startActivity(intent);
			} else if (v == btn_MyTask) {
				Intent intent = new Intent(FrmMain.this, FrmMyTask.class);
				startActivity(intent);
			} else if (v == btn_MsgAlert) {
				Intent intent = new Intent(FrmMain.this, FrmMessageAlert.class);
				startActivity(intent);
			} else if (v == btn_DataSync) {
				Intent intent = new Intent(FrmMain.this, FrmDataSync.class);
				startActivity(intent);
			} else if (v == btnDial) {
				Intent intent = new Intent(FrmMain.this, FrmContact.class);
				startActivity(intent);
			} else if (v == btn_Setting) {
				Intent intent = new Intent(FrmMain.this, FrmSetting.class);
				startActivity(intent);
			} else if (v == btn_Help) {
				Intent intent = new Intent(FrmMain.this, FrmHelp.class);
				startActivity(intent);
			} else if (v == btn_TakeOff) {
				Intent intent = new Intent(FrmMain.this, FrmTakeOff.class);
				startActivity(intent);
			} else if (v == userImage) {
				// Tapping the user picture opens the password change screen.
				Intent intent = new Intent(FrmMain.this, UpdatePassword.class);
				startActivity(intent);
			}else if (v == btn_depart_update) {
				Intent intent = new Intent(FrmMain.this, FrmDepartUpdateActivity.class);
				startActivity(intent);
			}
			else if (v == btn_SpecialCensus) {
				Intent intent = new Intent(FrmMain.this, FrmZxpcActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void handleMessage(Message msg) {
		// Message count reply from the polling loop; obj may be null even when arg1 is OK, in
		// which case the label is left as it was.
		if(msg.what == HandlerStatus.REQUEST_GETMESSAGECOUNTANDTOP){	//获取消息提醒数量和内容
			if(msg.arg1 == HandlerStatus.HANDLE_OK){
				if(msg.obj!=null){
					@SuppressWarnings("unchecked")
					ResponseResult<List<MessageModel>> messageListItem = (ResponseResult<List<MessageModel>>)msg.obj;
					//获取消息数并显示
					int messageCount = messageListItem.getAllCount();
					// The label shows the total count with a trailing multiplication sign, for
					// example a count of 3 displays as "3×".
					txtMessage.setText(new StringBuilder(String.valueOf(messageCount)).append("×").toString());  
					
					//若消息数大于0则显示状态栏通知
					if(messageCount > 0){
						String msgContent = "您有"+messageCount+"条未阅读的消息！";
						// A notification is only created when none with this icon is showing; the
						// task branch checks the same icon id, so whichever reminder is already up
						// blocks the other.
						if(!NotificationCreater.isNotificationAvailable(R.drawable.main_icon_message)){
							NotificationCreater.createNotification(this, new Intent(this, FrmMessageAlert.class), 
									R.drawable.main_icon_message, 
									msgContent, 
									"城管通消息提醒", 
									msgContent);
						}
					}
				}
			}else if(msg.arg1 == HandlerStatus.HANDLE_ERROR){
				Msg.showInfo(this, "无法获取消息提醒数！");
			}
		}else if(msg.what == HandlerStatus.REQUEST_GETTASKCOUNTANDTOP){	//获取任务提醒数量和内容
			if(msg.arg1 == HandlerStatus.HANDLE_OK){
				if(msg.obj!=null){
					@SuppressWarnings("unchecked")
					ResponseResult<List<CaseModel>> taskListItem = (ResponseResult<List<CaseModel>>)msg.obj;
					int taskCount = taskListItem.getAllCount();
					// Same display rule as the message count: a task total of 0 shows "0×" and
					// raises no notification.
					txtTask.setText(new StringBuilder(String.valueOf(taskCount)).append("×").toString());
					
					//若任务数大于0则显示状态栏通知
					if(taskCount > 0){
						String msgContent = "您有"+taskCount+"个待办任务！";
						if(!NotificationCreater.isNotificationAvailable(R.drawable.main_icon_message)){
							NotificationCreater.createNotification(this, new Intent(this, FrmMyTask.class), 
									R.drawable.main_icon_message, 
									msgContent, 
									"城管通任务提醒", 
									msgContent);
						}
					}
				}
			}else if(msg.arg1 == HandlerStatus.HANDLE_ERROR){
				Msg.showInfo(this, "无法获取任务提醒数！");
			}
		}else if(msg.what == HandlerStatus.REQUEST_UPLOADCACHECASE){	//是否能与服务器连接
			if(msg.arg1 == HandlerStatus.HANDLE_OK){
				// The poll cycle reached the server for both counts, so cached cases are uploaded
				// on every successful cycle; duplicates are filtered by submittingRowIds.
				checkAndUploadCacheCase();
				
				//连接恢复后重置断开提示状态，使下次断开时再次提示
				showedNotification = false;
			}else{
				// The warning is logged once per outage; the flag is cleared only when a later
				// cycle succeeds.
				if(!showedNotification){
					Log.w("Cgt.ConnectServer.Error", "与服务器连接已断开");
					showedNotification = true;
				}
			}
		}else if(msg.what == HandlerStatus.REQUEST_DATASYNC){	//数据同步中首次登录自动同步数据
			if(msg.arg1 == HandlerStatus.HANDLE_OK){
				@SuppressWarnings("unchecked")
				String[] xmlResult = ((ResponseResult<String[]>)msg.obj).getResultObj();
				// The three configs are written in a chain: each one runs only if the one before
				// was written and its own text is non-empty. If text 1 is empty, syncOk stays true
				// from the type write, so the sync counts as successful with only the type file
				// replaced.
				if(!StringUtils.isNullOrEmpty(xmlResult[0])){
					CaseTypeConfig typeConfig = new CaseTypeConfig();
					typeConfig.inputNew(xmlResult[0]);
					typeConfig.setFileName("case_type_config.xml");
					boolean syncOk = false;
					// A failed write is absorbed here and only leaves syncOk false, which turns
					// the outcome into the failure message below.
					try {
						typeConfig.write(ApplicationMain.getInstance().getCgtConfig().getTypeConfigEncoding());
						syncOk = true;
					} catch (IOException e) {}
					if(!StringUtils.isNullOrEmpty(xmlResult[1]) && syncOk){
						CaseStatusConfig statusConfig = new CaseStatusConfig();
					    statusConfig.inputNew(xmlResult[1]);
					    statusConfig.setFileName("case_status_config.xml");
					    syncOk = false;
					    try {
							statusConfig.write();
							syncOk = true;
						} catch (IOException e) {}
						if(!StringUtils.isNullOrEmpty(xmlResult[2]) && syncOk){
							CaseModuleConfig moduleConfig = new CaseModuleConfig();
							moduleConfig.inputNew(xmlResult[2]);
							moduleConfig.setFileName("case_module_config.xml");
							syncOk = false;
							try {
								moduleConfig.write();
								syncOk = true;
							} catch (IOException e) {}
						}
					}
					if(syncOk){	//若数据同步成功则把数据库版本号加1，并重新创建数据库
						// Only after every attempted write succeeds is the stored db version
						// raised by one, for example 4 becomes 5, and the app's DbHelper is
						// replaced with one opened at that version.
						getCgtConfig().setDbVersion(getCgtConfig().getDbVersion() + 1);
						getApplicationMain().setDbHelper(new DbHelper(getApplicationMain(), "cgtconfig.db", null, getCgtConfig().getDbVersion()));
						Msg.showInfo(this, "首次登录数据自动同步成功!");
					}else{
						Msg.showInfo(this, "首次登录数据自动同步失败!");
					}
				}else{
					Msg.showInfo(this, "首次登录数据自动同步失败!");
				}
			}else if(msg.arg1 == HandlerStatus.HANDLE_ERROR){
				Msg.showInfo(this, "首次登录数据自动同步过程中出现错误!");
			}
		}else if(msg.what == HandlerStatus.REQUEST_CHECKCONFIG){	//检查并更新配置信息值
			if(msg.arg1 == HandlerStatus.HANDLE_OK){
				CgtConfig config = (CgtConfig)msg.obj;
				// Values are copied only when the server's config version is newer, for example
				// server 7 against local 6; an equal or older version changes nothing and shows no
				// message.
				if(config.getNowConfigVersion() > getCgtConfig().getNowConfigVersion()){
					getCgtConfig().setNowConfigVersion(config.getNowConfigVersion());
					getCgtConfig().setUploadImageLength(config.getUploadImageLength());
					getCgtConfig().setMsgTaskRequestSeparate(config.getMsgTaskRequestSeparate());
					getCgtConfig().setDutyGridLayerIndex(config.getDutyGridLayerIndex());
					getCgtConfig().setPartLayerIndex(config.getPartLayerIndex());
					getCgtConfig().setGridLayerIndex(config.getGridLayerIndex());
					getCgtConfig().setStreetLayerIndex(config.getStreetLayerIndex());
					getCgtConfig().setRequestUrl(config.getRequestUrl());
					getCgtConfig().setPictureSubmitUrl(config.getPictureSubmitUrl());
					getCgtConfig().setMapServiceUrl(config.getMapServiceUrl());
					getCgtConfig().setUploadEncoding(config.getUploadEncoding());
					getCgtConfig().setTypeConfigEncoding(config.getTypeConfigEncoding());
					getCgtConfig().setGpsReportTimer(config.getGpsReportTimer());
					getCgtConfig().setGpsReportLength(config.getGpsReportLength());
					getCgtConfig().setPageSize(config.getPageSize());
					Msg.showInfo(this, "配置信息已更新！");
				}
			}else if(msg.arg1 == HandlerStatus.HANDLE_FAIL){
				Msg.showInfo(this, "检查配置更新失败！");
			}else{
				Msg.showInfo(this, "检查配置更新出错！");
			}
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
	}

	@Override
	protected void setLayout() {
		// initActivity runs before the content view is set, and the later findViewById calls
		// depend on R.layout.main being in place.
		initActivity();
		setContentView(R.layout.main);
		
		btn_ProblemInput = findViewById(R.id.btn_ProblemInput);
		btn_ProblemCheck = findViewById(R.id.btn_ProblemCheck);
		btn_ProblemReCheck = findViewById(R.id.btn_ProblemReCheck);
		btn_MapView = findViewById(R.id.btn_MapView);
		btn_ProblemHistory = findViewById(R.id.btn_ProblemHistory);
		btn_MyTask = findViewById(R.id.btn_MyTask);
		btn_MsgAlert = findViewById(R.id.btn_MsgAlert);
		btn_DataSync = findViewById(R.id.btn_DataSync);
		btnDial = findViewById(R.id.btnDial);
		btn_Setting = findViewById(R.id.btn_Setting);
		btn_Help = findViewById(R.id.btn_Help);
		btn_TakeOff = findViewById(R.id.btn_TakeOff);
		this.btn_depart_update = findViewById(R.id.btn_depart_update);
		btn_SpecialCensus = findViewById(R.id.btn_SpecialCensus);
		layoutMessage = (LinearLayout)findViewById(R.id.layoutMessage);
		layoutTask = (LinearLayout)findViewById(R.id.layoutTask);
		txtMessage = (TextView)findViewById(R.id.txtMessage);
		txtTask = (TextView)findViewById(R.id.txtTask);
		userImage = (ImageView)findViewById(R.id.imageUserPic);
		txtUserName = (TextView)findViewById(R.id.txtUserName);
		// The network state is checked once here; the same manager decides in doInit whether any
		// background work starts.
		netWorkManager=((ApplicationMain) getApplication()).getNetWorkManager();
		// Online, the greeting uses the logged-in user model; if reading it throws, or the device
		// is offline, the last user name stored by ConfigLoader is shown instead.
		if (netWorkManager.isNetworkAvailable()) {
			try {
				txtUserName.setText("您好，"+ApplicationMain.getInstance().getUserModel().getUserName()+"!");
			} catch (Exception e) {
				ConfigLoader configLoader = new ConfigLoader();
				String userName=configLoader.getLastUserName();
				txtUserName.setText("您好，"+userName+"!");
			}
		}else {
			ConfigLoader configLoader = new ConfigLoader();
			String userName=configLoader.getLastUserName();
			txtUserName.setText("您好，"+userName+"!");
		}
	}

	@Override
	protected void doInit() {
		//判断是否存在网络连接，若不存在则不需执行获取各种提醒信息的线程
		if(netWorkManager.isNetworkAvailable()){
			//查询责任网格矢量
			getBgPoints();
			//启动GPS定位
			GpsManager.getGpsSingerton().startGps(this); 
			//循环获取消息提醒和我的任务提醒
			getMsgAndTask();
			//如果是首次登录则自动执行数据同步功能
			Intent intent = getIntent();
			if(intent != null){	//如果是由其他功能正常返回到主页面也执行自动操作则须修改此处逻辑
				Bundle bundle = intent.getExtras();
				// A missing extra defaults to false, so the sync runs only when the caller
				// explicitly asked for it.
				if(bundle != null && bundle.getBoolean(NEEDAUTOUPDATEKEY, false)){
					autoUpdateCacheData();	//自动获取缓存数据
				}
			}
		}
	}

	@Override
	protected void doDestroy() {
		//关闭GPS
		GpsManager.getGpsSingerton().stopGps();
		
		//必须保险起见停止消息提醒和我的任务提醒的线程
		if(msgTaskLoopThread != null){
			// Both loops catch InterruptedException from their sleep and break, so an interrupt
			// during the wait ends them.
			msgTaskLoopThread.interrupt();
		}
		if(bgPointsThread != null){
			bgPointsThread.interrupt();
		}
	}
	/**
	 * Queries the map service once for the current user's duty grid geometry and stores its points
	 * on the user model, retrying on I/O errors.
	 */
	private void getBgPoints() {
		BaseThread baseThread = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				GisUtil gisUtil = new GisUtil(){

					@Override
					public void queryFeature(String url) throws IOException,
							JSONException {
						// Single quotes in the admin id are doubled before going into the SQL
						// filter, for example a'b becomes a''b, so the quoted literal stays
						// intact.
						JSONObject param = new JSONObject().put("name", getCgtConfig().getDutyGridLayerIndex())
								.put("attributeFilter", "USERID = '" + ApplicationMain.getInstance().getUserModel().getBgAdminId().replace("'", "''") + "'");
						JSONObject query = new JSONObject().put("queryMode", "SqlQuery")
								.put("queryParameters", new JSONObject().put("queryParams", new JSONArray().put(param)));
						// The reply is walked as recordsets[0].features[0].geometry.points; if any
						// level is missing the JSON call throws JSONException, which ends the
						// thread below.
						JSONArray points = new JSONObject(HttpRequestTools.postReturnString(url + "?returnContent=true", query.toString(), null, 0))
								.getJSONArray("recordsets").getJSONObject(0).getJSONArray("features").getJSONObject(0)
								.getJSONObject("geometry").getJSONArray("points");
						// Each JSON point with x and y becomes one PointD in the same order, so an
						// empty points array yields an empty array on the user model.
						PointD[] bgPoints = new PointD[points.length()];
						for (int i = 0; i < points.length(); i++) {
							bgPoints[i] = new PointD(points.getJSONObject(i).getDouble("x"), points.getJSONObject(i).getDouble("y"));
						}
						ApplicationMain.getInstance().getUserModel().setBgPoints(bgPoints);
					}
				
					};
					// 超时次数
					int maxOvertime = 0;
					// Success breaks out at once; the loop also stops when the thread is no longer
					// marked as going.
					while(this.getIsThreadGoing()){
						try {
							gisUtil.queryFeature(getCgtConfig().getMapServiceUrl() + "/queryResults.json");
							break;
						} catch (IOException e) {
							//超时后等待3分钟再重试
							try {
								// The wait is 60*1000*3 = 180000 ms, three minutes, before the
								// next attempt; an interrupt during it ends the thread without
								// retrying.
								sleep(60*1000*3);
							} catch (InterruptedException e1) {
								break;
							}
							e.printStackTrace();
							maxOvertime++;
							// The counter rises after each wait, so the fifth I/O failure makes it
							// 5 and stops: at most five attempts, with a three-minute wait after
							// each failure, including the last one.
							if(maxOvertime < 5)
								continue;
							else
								break;
						} catch (JSONException e) {
							// A malformed reply is not retried, because the same query would
							// return the same shape.
							Log.w("责任网格矢量查询", "查询责任网格矢量时无法格式化JSON字符串");
							e.printStackTrace();
							break;
						}
					}
			}
		};
		bgPointsThread = baseThread;
		baseThread.start();
	}
	/**
	 * 循环获取未读消息提醒和我的任务提醒以及连接服务器检测，每隔一段时间执行一次.
	 */
	private void getMsgAndTask(){
		// One cycle posts three messages in a fixed order: message count, task count, then the
		// connectivity verdict built from the first two.
		msgTaskLoopThread = new BaseThread(baseHandler) {
			@Override
			public void runThread() {
				// The loop reads the field, not this, so it relies on msgTaskLoopThread being
				// assigned before start() is called below.
				while(msgTaskLoopThread.getIsThreadGoing()){
					boolean canUploadCacheCase = true;
					//获取消息提醒
					Message msgMessage = msgTaskLoopThread.obtainMessage();
					if(msgMessage != null){
						msgMessage.what = HandlerStatus.REQUEST_GETMESSAGECOUNTANDTOP;
						try {
							ResponseResult<List<MessageModel>> messageList = Request.getRequest().getMessageCountAndTop(ApplicationMain.getInstance().getUserModel().getBgAdminId());
							msgMessage.arg1 = HandlerStatus.HANDLE_OK;
							msgMessage.obj = messageList;
						} catch (Exception e) {
							// Either request failing marks the cycle as unable to reach the
							// server, which stops cached case uploads for that cycle.
							canUploadCacheCase = false;
							msgMessage.arg1 = HandlerStatus.HANDLE_ERROR;
							e.printStackTrace();
						}
						msgTaskLoopThread.sendMessage(msgMessage);
					}
					//获取任务提醒
					Message msgTask = msgTaskLoopThread.obtainMessage();
					if(msgTask != null){
						msgTask.what = HandlerStatus.REQUEST_GETTASKCOUNTANDTOP;						
						try {
							ResponseResult<List<CaseModel>> taskList = Request.getRequest().getTaskCountAndTop(ApplicationMain.getInstance().getUserModel().getBgAdminId());
							msgTask.arg1 = HandlerStatus.HANDLE_OK;
							msgTask.obj = taskList;
						} catch (Exception e) {
							canUploadCacheCase = false;
							msgTask.arg1 = HandlerStatus.HANDLE_ERROR;
							e.printStackTrace();
						}
						msgTaskLoopThread.sendMessage(msgTask);
					}
					//连接服务器检测
					Message msgUploadCache = msgTaskLoopThread.obtainMessage();
					if(msgUploadCache != null){
						msgUploadCache.what = HandlerStatus.REQUEST_UPLOADCACHECASE;
						// HANDLE_OK only when both count requests returned without exception;
						// handleMessage then triggers the cached case upload.
						if(canUploadCacheCase){
							msgUploadCache.arg1 = HandlerStatus.HANDLE_OK;
						}else{
							msgUploadCache.arg1 = HandlerStatus.HANDLE_ERROR;
						}
						msgTaskLoopThread.sendMessage(msgUploadCache);
					}
					
					//持续时间
					try {
						// The interval is configured in seconds, for example 60 gives a 60000 ms
						// sleep; an interrupt here ends the loop.
						Thread.sleep(getCgtConfig().getMsgTaskRequestSeparate() * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
					
			}			
		};
		msgTaskLoopThread.start();
	}
	
	/**
	 * 检测并上传预案数据
	 */
	private void checkAndUploadCacheCase(){
    	// Reads every cached case row inside the DbHelper callback and starts an upload for each
    	// one not already in flight.
    	getDbHelper().exeSql(new DbExecuteHelper() {
			
			@Override
			public void exeSqlMethod(SQLiteDatabase db) {
				List<CaseModel> cacheCaseList = new ArrayList<CaseModel>();
				
				//查询出所有预案的案件数据
				Cursor cursor = db.rawQuery(MessageFormat.format("select rowId,id,caseId,caseTypeId,caseTypeName,caseLClassId,caseLClassName," +
						"caseSClassId,caseSClassName,caseModuleId,caseModuleName,caseAddress,caseSituation,caseLongitude,caseLatitude," +
						"casePartNum,caseGrid,dispatchRequire,dealResult,endTime,startTime,caseStatusId,caseStatusName,leaveTime,jbpmid," +
						"startTimeDate,startTimeTime,returnCheckMemo,dept1,dept2,dept3 from {0}", "casemodel"), null);
				// The 31 selected columns map to cursor indexes 0 to 30 in select order, and the
				// CaseModel constructor below takes them in that same order, so adding or moving a
				// column means changing both.
				if(cursor.getCount() > 0){
					while(cursor.moveToNext()){
						CaseModel caseModel = new CaseModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
								cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
								cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
								cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18),
								cursor.getString(19), cursor.getString(20), cursor.getString(21), cursor.getString(22), cursor.getString(23),
								cursor.getString(24), cursor.getString(25), cursor.getString(26), cursor.getString(27), cursor.getString(28),
								cursor.getString(29), cursor.getString(30));
						cacheCaseList.add(caseModel);
					}
				}
				// The cursor is closed whether or not any rows were read.
				cursor.close();
				
				if(cacheCaseList.size() > 0){
					for(CaseModel caseModel : cacheCaseList){
						// Set.add returns false when the rowId is already present, so a case still
						// uploading from an earlier cycle is not sent again.
						if(submittingRowIds.add(caseModel.getRowId())){
							submitCase(caseModel);
						}
					}
				}
			}
		});
    }
    
    /**
     * 提交案件
     */
    private void submitCase(final CaseModel toSubmitCase){
    	// Sends one cached case, then its media, on its own thread; the rowId is released at the
    	// end whatever happens.
    	BaseThread thread = new BaseThread(baseHandler) {
			
			@Override
			public void runThread() {
				try{
					ResponseResult<String[]> result = Request.getRequest().inputNewCase(
							ApplicationMain.getInstance().getUserModel().getBgAdminId(), 
							toSubmitCase.getCaseTypeId(),
							toSubmitCase.getCaseLClassId(),
							toSubmitCase.getCaseSClassId(),
							toSubmitCase.getCaseModuleId(),
							toSubmitCase.getCaseAddress(), 
							toSubmitCase.getCaseSituation(), 
							toSubmitCase.getCaseLongitude(),
							toSubmitCase.getCaseLatitude(), 
							toSubmitCase.getCasePartNum(),
							toSubmitCase.getCaseGrid(),
							StringUtils.isNullOrEmpty(toSubmitCase.getDept3()) ? toSubmitCase.getDept2() : toSubmitCase.getDept3(), 
							"1");//提交案件
					// The local row is deleted as soon as the case itself is accepted, before any
					// media upload, so a later media failure does not cause the case to be resent.
					if(result.isSuccess()){
						getDbHelper().exeSql(new DbExecuteHelper() {
							
							@Override
							public void exeSqlMethod(SQLiteDatabase db) {
								//上传成功后在缓存数据库中删除该预案
								db.delete("casemodel", " rowid= ?", new String[]{toSubmitCase.getRowId()});
							}
						});
						
						String[] resultIds = result.getResultObj();
						if(resultIds != null){
							// Index 0 is used as the picture id and index 1 as the event id for
							// every media upload below.
							String pictureId = resultIds[0].trim();
							String eventId = resultIds[1].trim();
							List<String> imagePath = Request.getRequest().getCacheImage(toSubmitCase.getRowId());
							String audioPath = Request.getRequest().getCacheAudioInfo(toSubmitCase.getRowId());
							String videoPath = Request.getRequest().getCacheVideoInfo(toSubmitCase.getRowId());
							if(imagePath.size() > 0){
				            	// Each image is sent with its position as the index, and a failed
				            	// image is logged and skipped so the rest still go.
				            	for(int i=0; i<imagePath.size(); i++){
				            		try{
				            			Request.getRequest().submitImage(imagePath.get(i), pictureId, i, eventId);
				            		}catch(Exception e){
				            			e.printStackTrace();
				            		}
				            	}
				            }
				            // Audio and video are sent only when a cached path exists and the file
				            // is still on disk.
				            if(audioPath != null && new File(audioPath).exists()){
				            	try{
				            		Request.getRequest().submitAudio(audioPath, pictureId, eventId);
				            	}catch(Exception e){
				            		e.printStackTrace();
				            	}
				            }
				            if(videoPath != null && new File(videoPath).exists()){
				            	try{
				            		Request.getRequest().submitVideo(videoPath, pictureId, eventId);
				            	}catch(Exception e){
				            		e.printStackTrace();
				            	}
				            }

							//上传成功后在缓存文件中把该预案保存的图片清除
							Request.getRequest().saveImageCache(null, eventId, toSubmitCase.getRowId());
							//录音和视频的缓存也清除, 以免行号再用时随后来的案卷上传
							Request.getRequest().deleteCacheAudio(toSubmitCase.getRowId());
							// Clearing by rowId keeps a later case that reuses the same row id
							// from picking up these files.
							Request.getRequest().deleteCacheVideo(toSubmitCase.getRowId());
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Removal also happens after a failure or exception, so the case stays in the
				// table and the next successful poll cycle tries it again.
				submittingRowIds.remove(toSubmitCase.getRowId());
				interrupt();
			}
		};
		thread.start();
		// The thread is listed right after start so checkCanFinishActivity can block exit while it
		// still runs.
		threadList.add(thread);
    }

	/**
	 * finish当前Activity.
	 */
	public void finishActivity(boolean needShowLogin) {
		// Finishing is refused while any upload thread is still running; the caller then only sees
		// a notice and can try again later.
		if(checkCanFinishActivity()){
			finish();
			if(needShowLogin){
				Intent intent = new Intent(this, FrmLogin.class);
				startActivity(intent);
			}
		}else{
			Msg.showInfo(this, "正在上报案卷中，暂时无法退出程序！");
		}
	}
	
	/**
	 * 检测是否可以关闭该Activity.
	 * @return 可以关闭true，否则false
	 */
	private boolean checkCanFinishActivity(){
		boolean canFinish = true;
		
		//循环多个线程判断其是否在工作中，若不是则把该线程移除出列表中
		for(int i=threadList.size()-1; i>=0; i--){
			BaseThread thread = threadList.get(i);
			if(thread != null && thread.getIsThreadGoing()){
				canFinish = false;
			}else{
				threadList.remove(i);
			}
		}
		
		return canFinish;
	}
	
	/**
	 * 自动获取缓存数据.
	 */
	private void autoUpdateCacheData(){
		// Runs the full data sync once in the background and reports the outcome as a
		// REQUEST_DATASYNC message.
		BaseThread threadAutoUpdate = new BaseThread(baseHandler){
			@Override
			public void runThread() {
				Message msg = obtainMessage();
				msg.what = HandlerStatus.REQUEST_DATASYNC;
				
				try{
					// isSuccess maps to OK and isHadError to ERROR; anything else becomes FAIL.
					// The result object is attached in every case except an exception, where obj
					// stays unset.
					ResponseResult<String[]> syncResult = Request.getRequest().startDataSync(null);
					if(syncResult.isSuccess()){
						msg.arg1 = HandlerStatus.HANDLE_OK;
					}else if(syncResult.isHadError()){
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}else{
						msg.arg1 = HandlerStatus.HANDLE_FAIL;
					}
					msg.obj = syncResult;
				}catch(Exception e){
					msg.arg1 = HandlerStatus.HANDLE_ERROR;
				}
				sendMessage(msg);
			}
		};
		threadAutoUpdate.start();
	}
	
	/**
	 * 自动检查配置是否有更新.
	 */
	private void autoCheckConfig(){
		BaseThread updateThread = new BaseThread(baseHandler){
			@Override
			public void runThread() {
				Message msg = obtainMessage();
				msg.what = HandlerStatus.REQUEST_CHECKCONFIG;
				
				try{
					ResponseResult<CgtConfig> configResult = Request.getRequest().checkAndGetNewConfig(getCgtConfig().getNowConfigVersion());
					if(configResult.isSuccess()){
						msg.arg1 = HandlerStatus.HANDLE_OK;
					}else if(configResult.isHadError()){
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
					}else{
						msg.arg1 = HandlerStatus.HANDLE_FAIL;
					}
					msg.obj = configResult.getResultObj();
				}catch(Exception e){
					msg.arg1 = HandlerStatus.HANDLE_ERROR;
				}
				sendMessage(msg);
			}
		};
		updateThread.start();
	}
	
	
}
