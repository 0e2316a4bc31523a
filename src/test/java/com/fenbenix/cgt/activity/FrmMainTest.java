/*
 * Drives the home screen after a login made by HomeLogin.home(), with BackendRule serving the
 * backend for every test. Each test opens the screen through openHome, which stores the controller
 * so closeHome can pause, stop and destroy it afterwards. The tests then click views, send key
 * events or simulated GPS fixes, and check text, toasts, started activities and the notifications
 * posted through the system NotificationManager. Notifications are looked up by the id they were
 * posted under, which here are drawable resource ids.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.HomeLogin;
import com.fenbenix.cgt.LoginSupport;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrmMainTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Set by openHome or directly by the unreachable-server test; it stays null when a test never
	 * opened the screen, which closeHome checks.
	 */
	private ActivityController<FrmMain> controller;

	private FrmMain openHome() {
		controller = HomeLogin.home();
		return controller.get();
	}

	@After
	public void closeHome() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static NotificationManager notifications() {
		return (NotificationManager) ApplicationMain.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String text(FrmMain main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void homeGreetsUserAndShowsUnreadMessagesAndTasks() {
		FrmMain main = openHome();
		assertEquals("您好，张三!", text(main, R.id.txtUserName));
		assertEquals("2×", text(main, R.id.txtMessage));
		assertEquals("0×", text(main, R.id.txtTask));

		// An unread count of 2 also posts a notice whose tap opens the message screen, and opening
		// that screen must cancel it.
		Notification notice = shadowOf(notifications()).getNotification(R.drawable.main_icon_message);
		assertEquals("您有2条未阅读的消息！", notice.extras.getString(Notification.EXTRA_TEXT));
		// The channel the notice names must exist, since Android releases with notification
		// channels show no notice without one.
		assertNotNull(notifications().getNotificationChannel(notice.getChannelId()));
		Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(FrmMessageAlert.class.getName(), opens.getComponent().getClassName());
		Robolectric.buildActivity(FrmMessageAlert.class, opens).setup();
		BackendRule.settle();
		assertNull(shadowOf(notifications()).getNotification(R.drawable.main_icon_message));
	}

	@Test
	public void firstLoginSyncsTheDictionaries() {
		openHome();
		assertTrue(ShadowToast.showedToast("首次登录数据自动同步成功!"));
		assertEquals(2, ApplicationMain.getInstance().getCgtConfig().getDbVersion());
		assertEquals("部件", CaseTypeConfigDB.getInstance().getTypeNameById("2"));
	}

	@Test
	public void everyTileAndTheUserPictureOpenTheirScreen() {
		FrmMain main = openHome();
		// Pairs of a clickable view id and the activity it must start; the last three are the user
		// picture and the message and task counters rather than tiles.
		Object[][] tiles = { { R.id.btn_ProblemInput, FrmProblemInput.class }, { R.id.btn_ProblemCheck, FrmProblemCheck.class },
				{ R.id.btn_ProblemReCheck, FrmProblemReCheck.class }, { R.id.btn_SpecialCensus, FrmZxpcActivity.class },
				{ R.id.btn_depart_update, FrmDepartUpdateActivity.class }, { R.id.btn_MapView, FrmMapSupMap.class },
				{ R.id.btn_ProblemHistory, FrmProblemHistroy.class }, { R.id.btn_MyTask, FrmMyTask.class },
				{ R.id.btn_MsgAlert, FrmMessageAlert.class }, { R.id.btn_DataSync, FrmDataSync.class },
				{ R.id.btnDial, FrmContact.class }, { R.id.btn_Setting, FrmSetting.class }, { R.id.btn_Help, FrmHelp.class },
				{ R.id.btn_TakeOff, FrmTakeOff.class }, { R.id.imageUserPic, UpdatePassword.class },
				{ R.id.layoutMessage, FrmMessageAlert.class }, { R.id.layoutTask, FrmMyTask.class } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			// getNextStartedActivity consumes the intent, so each loop pass sees only the start
			// caused by its own click.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void backAsksToConfirmThenReturnsToLogin() {
		FrmMain main = openHome();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出本系统？", shadowOf(confirm).getMessage());
		// The negative button must leave the screen open; only the positive one finishes it and
		// starts the login screen.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		assertEquals(FrmLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Static, so it keeps growing across every fix in the run: each fix is stamped 10 seconds
	 * after the last, e.g. the first at 10,000,000,000 ns and the second at 20,000,000,000 ns,
	 * giving listeners strictly increasing fix times.
	 */
	private static long fixTime = 0;

	private static void fix(LocationManager lm, double x, double y) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		fixTime += 10_000_000_000L;
		location.setElapsedRealtimeNanos(fixTime);
		location.setLongitude(x);
		location.setLatitude(y);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		// The location reaches the screen's listeners through Robolectric's LocationManager
		// shadow; settle then runs whatever the fix set off before the caller checks.
		shadowOf(lm).simulateLocation(location);
		BackendRule.settle();
	}

	@Test
	public void gpsFixesAreReportedWithTheInGridFlag() {
		FrmMain main = openHome();
		// The in-grid flag depends on the user's grid points, so fixes are sent only after those
		// have loaded.
		HomeLogin.settleUntil(() -> ApplicationMain.getInstance().getUserModel().getBgPoints() != null);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);

		fix(lm, 121.61, 38.91);
		// reportedPosition gives longitude, latitude and the in-grid flag as the backend recorded
		// them for "1"; this first fix lies inside the grid, so the flag is "1".
		String[] reported = HomeLogin.reportedPosition(backend.server, "1");
		assertEquals("121.61", reported[0]);
		assertEquals("38.91", reported[1]);
		assertEquals("1", reported[2]);

		// Six fixes east of the first, at 121.63 through 121.68 (121.62 + i/100), take the user
		// out of the grid; afterwards the flag is "0" and a warning notice with no tap action is
		// up.
		for (int i = 1; i <= 6; i++) {
			fix(lm, 121.62 + i / 100.0, 38.91);
		}
		assertEquals("0", HomeLogin.reportedPosition(backend.server, "1")[2]);
		Notification warning = shadowOf(notifications()).getNotification(R.drawable.btnmylocation);
		assertEquals("您已离开责任网格！", warning.extras.getString(Notification.EXTRA_TEXT));
		assertNull(warning.contentIntent);

		// Coming back inside the grid must withdraw the warning.
		fix(lm, 121.61, 38.91);
		assertNull(shadowOf(notifications()).getNotification(R.drawable.btnmylocation));
	}

	@Test
	public void gpsTurnedOffNoticeIsClosedThroughTheCloser() {
		FrmMain main = openHome();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// Turning GPS off must be reported as a notice whose tap opens FrmNotificationCloser.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		BackendRule.settle();
		Notification notice = shadowOf(notifications()).getNotification(R.drawable.map_case_marker);
		assertEquals("当前GPS已关闭，请重新配置！", notice.extras.getString(Notification.EXTRA_TEXT));

		Intent closer = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(FrmNotificationCloser.class.getName(), closer.getComponent().getClassName());
		// Only create() is run: the closer must already be finishing and the notice already
		// cancelled by the end of onCreate.
		FrmNotificationCloser activity = Robolectric.buildActivity(FrmNotificationCloser.class, closer).create().get();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(notifications()).getNotification(R.drawable.map_case_marker));
	}

	@Test
	public void leavingTheAppShowsTheRunningNoticeUntilItComesBack() {
		openHome();
		// Stopping without destroying stands for the user leaving the app; the notice it posts
		// reopens FrmMain, and starting again removes it.
		controller.pause().stop();
		Notification running = shadowOf(notifications()).getNotification(R.drawable.exe_icon);
		assertEquals("城管通运行中", running.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(FrmMain.class.getName(), shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.start().resume();
		assertNull(shadowOf(notifications()).getNotification(R.drawable.exe_icon));
	}

	@Test
	public void unreachableServerIsReportedOnTheHomeScreen() {
		// Logs in first, then points the request URL at port 1 on the loopback address, so every
		// request the home screen makes fails to connect.
		Intent intent = LoginSupport.login("admin", "123456");
		ApplicationMain.getInstance().getCgtConfig().setRequestUrl("http://127.0.0.1:1/dcms/");
		controller = Robolectric.buildActivity(FrmMain.class, intent).setup();
		// Waits until both the task-count and the sync failure toasts have appeared; the
		// message-count toast is then checked alongside them.
		HomeLogin.settleUntil(() -> ShadowToast.showedToast("无法获取任务提醒数！") && ShadowToast.showedToast("首次登录数据自动同步过程中出现错误!"));
		assertTrue(ShadowToast.showedToast("无法获取消息提醒数！"));
		assertTrue(ShadowToast.showedToast("无法获取任务提醒数！"));
		assertTrue(ShadowToast.showedToast("首次登录数据自动同步过程中出现错误!"));
	}
}
