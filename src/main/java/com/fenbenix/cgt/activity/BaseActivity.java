/*
 * Shared base for the app's screens. onCreate applies the configured theme and then calls the
 * subclass hooks setLayout, addEventListener and doInit, in that order. Every screen except
 * FrmLogin is recorded in the static activedActivity list, which onStop scans to decide whether to
 * post a lights-only status notification that opens the main screen's intent; onStart closes that
 * notification again. baseHandler forwards messages to the subclass handleMessage, and helpers
 * wrap a single progress dialog and the ApplicationMain singleton's config and database objects.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.NotificationCreater;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类，所有的Activity均继承至类，已实现部分常用功能
 */
public abstract class BaseActivity extends Activity {

	/*
	 * 街道参数常量
	 */
	public static final String STREETNAME = "STREETNAME";
	public static final String STREETID = "STREETID";
	public static final String MapReturn_Address = "MapReturn_Address";
	public static final String MapReturn_PartId = "MapReturn_PartId";
	public static final String MapReturn_GridId = "MapReturn_GridId";
	public static final String MapReturn_LClass = "MapReturn_LClass";
	public static final String MapReturn_SClass = "MapReturn_SClass";
	public static final String MapReturn_X = "MapReturn_X";
	public static final String MapReturn_Y = "MapReturn_Y";
	public static final String MapReturn_ImageId = "MapReturn_ImageId";
	public static final String MapReturn_ImagePx = "MapReturn_ImagePx";
	public static final String MapReturn_ImagePy = "MapReturn_ImagePy";
	public static final String MapReturn_Dept1 = "MapReturn_Dept1";
	public static final String MapReturn_Dept2 = "MapReturn_Dept2";
	public static final String MapReturn_Dept3 = "MapReturn_Dept3";

	public static final String SOURCECASEKEY = "SOURCECASEKEY";
	/**
	 * Extra key read by removeNotification; a positive int stored under it is passed to
	 * closeNotification as the id to close.
	 */
	public static final String KEY_NOTIFICATIONIDTOCLOSE = "NOTIFICATIONIDTOCLOSE";
	/**
	 * Static and shared by every subclass: entries are added in onCreate and removed in onDestroy,
	 * and the list is cleared when FrmLogin starts and in finishAllActivity; it holds each
	 * activity until its onDestroy runs.
	 */
	public static List<Activity> activedActivity = new ArrayList<Activity>();// 已启用的Activity

	private ProgressDialog progressDialog = null;
	/**
	 * True between onStart and onStop; other instances read it through isStarted during their own
	 * onStop.
	 */
	private boolean started = false;

	/**
	 * 获取当前的Activity是否“已启用”
	 * 
	 * @return
	 */
	public boolean isStarted() {
		return started;
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, which for
	 * activities is the main thread, so messages sent here from worker threads reach handleMessage
	 * on the UI thread.
	 */
	protected Handler baseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseActivity.this.handleMessage(msg);
		};
	};

	@Override
	protected void onStart() {
		started = true;
		// The drawable id doubles as the notification id, matching the id used when onStop posts
		// the notification, so bringing any screen to the front removes it.
		NotificationCreater.closeNotification(this, R.drawable.exe_icon);
		super.onStart();
		// Starting the login screen forgets the screens tracked so far but does not finish them.
		if(this instanceof FrmLogin)
			activedActivity.clear();
	}

	@Override
	protected void onStop() {
		started = false;
		super.onStop();

		// An empty list counts as running, so nothing is posted then. Example: only FrmMain is
		// tracked and it is stopping; its started flag is already false and it has no focus, so
		// isRunning stays false, frmMain is set and the notification is posted.
		boolean isRunning = activedActivity.size() == 0;
		FrmMain frmMain = null;
		for (Activity activity : activedActivity) {
			if (activity instanceof BaseActivity) {
				BaseActivity baseActivity = (BaseActivity) activity;
				if (activity.hasWindowFocus() || baseActivity.isStarted()) {
					isRunning = true;
				}
			}
			if (activity instanceof FrmMain) {
				frmMain = (FrmMain) activity;
			}
		}

		// A notification is posted only when no tracked screen is still started or focused, the
		// stopping screen is not the login screen, and a FrmMain is tracked to supply the intent.
		if (!(isRunning || this instanceof FrmLogin) && frmMain != null) {
			String message = "城管通运行中";
			// notification
			NotificationCreater.createNotificationOnlyLights(this,
					frmMain.getIntent(), R.drawable.exe_icon, message, "城管通",
					message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setLayout, so the views inflated in setLayout
		// use it.
		int theme = getCgtConfig().getNowTheme();
		super.setTheme(theme);

		super.onCreate(savedInstanceState);
		setLayout();

		// The contains check keeps a screen from being listed twice; the login screen is never
		// listed.
		if (!activedActivity.contains(this) && !(this instanceof FrmLogin)) {
			activedActivity.add(this);
		}

		// 添加事件监听
		addEventListener();

		// 执行初始化
		doInit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The subclass cleanup hook runs after the framework's onDestroy and before the screen
		// leaves the tracked list.
		doDestroy();

		if (activedActivity.contains(this)) {
			activedActivity.remove(this);
		}
	}
	
	protected void doDestroy(){
		
	};

	/**
	 * 添加事件监听
	 */
	protected abstract void addEventListener();

	/**
	 * 执行初始化
	 */
	protected void doInit() {
	}

	/**
	 * 设置显示的布局
	 */
	protected abstract void setLayout();

	/**
	 * 处理接收到的消息
	 * 
	 * @param msg
	 */
	protected abstract void handleMessage(Message msg);

	/**
	 * 关闭已启用的Activity
	 */
	protected void finishAllActivity() {
		// FrmMain is closed through its own finishActivity(false). The current screen is skipped
		// here and finished last, after the list has been cleared.
		for (Activity activity : activedActivity) {
			if (activity instanceof FrmMain) {
				((FrmMain) activity).finishActivity(false);
			} else if (activity != this)
				activity.finish();
		}
		activedActivity.clear();
		finish();
	}

	/**
	 * 显示进度对话框，取消时调用onCancelProgress
	 * 
	 * @param message
	 *            提示内容
	 * @param title
	 *            标题
	 */
	protected void showProgress(String message, String title) {
		// While a dialog is showing, only its text is updated. Otherwise a new cancelable dialog
		// is created whose cancel callback calls onCancelProgress.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		} else {
			progressDialog = Msg.showProgressDialog(this, message, title);
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onCancelProgress(dialog);
						}
					});
		}
	}

	protected abstract void onCancelProgress(DialogInterface dialog);

	/**
	 * 关闭进度对话框
	 */
	protected void closeProgress() {
		// Does nothing when no dialog exists; clearing the field makes the next showProgress build
		// a new dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 初始化Activity，以系统配置的显示模式初始化
	 */
	public void initActivity() {
		initActivity(getCgtConfig().isFullScreen());
	}

	/**
	 * 初始化Activity，isFullScreen:是否全屏显示
	 * 
	 * @param isFullScreen
	 *            是否全屏显示
	 */
	public void initActivity(boolean isFullScreen) {
		// requestWindowFeature only takes effect before content is set, so initActivity has to run
		// before setContentView, as FrmContact does in setLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isFullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected ApplicationMain getApplicationMain() {
		return ApplicationMain.getInstance();
	}

	protected CgtConfig getCgtConfig() {
		return getApplicationMain().getCgtConfig();
	}

	protected DbHelper getDbHelper() {
		return getApplicationMain().getDbHelper();
	}

	/**
	 * 获取当前的版本号
	 * 
	 * @return 当前的版本号，如果获取失败则返回0
	 */
	protected int getVersionCode() {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取当前的版本号
	 * 
	 * @return 当前的版本号名称，如果获取失败则返回""
	 */
	protected String getVersionName() {
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 如果intent中包含移除RES_ID，则移除对应的Notification
	 */
	protected void removeNotification() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The default of -1, together with the check for a value greater than zero, means
				// a missing key or a value of 0 closes nothing.
				int resId = bundle
						.getInt(BaseActivity.KEY_NOTIFICATIONIDTOCLOSE, -1);
				if (resId > 0) {
					NotificationCreater.closeNotification(this, resId);
				}
			}
		}
	}
}
