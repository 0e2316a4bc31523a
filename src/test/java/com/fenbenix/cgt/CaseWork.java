package com.fenbenix.cgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenix.cgt.activity.FrmMain;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test steps shared by the case work lists (verify, re-check, my tasks, history, census, component update).
 */
public final class CaseWork {

	private CaseWork() {
	}

	/** Signs in through FrmLogin and opens the FrmMain it starts. */
	public static FrmMain login(String user, String password) {
		Intent main = LoginSupport.login(user, password);
		assertNotNull("login did not open FrmMain", main);
		FrmMain frmMain = Robolectric.buildActivity(FrmMain.class, main).setup().get();
		BackendRule.settle();
		return frmMain;
	}

	/** Clicks a view of the screen and opens the screen it starts. */
	public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		from.findViewById(viewId).performClick();
		return started(from, screen);
	}

	/** Opens the screen that the activity started last. */
	public static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		BackendRule.settle();
		return activity;
	}

	/** Lays the list out on a phone-sized screen so that its rows exist as views. */
	public static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** The list comes to rest with its last row on screen, as after the user scrolled to the end. */
	public static void scrolledToEnd(ListView list) {
		layout(list);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		BackendRule.settle();
	}

	/** The text in the screen's title bar. */
	public static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.titlebar_txtTitle)).getText().toString();
	}

	/** Taps a row (which shows its detail button) and then the detail button. */
	public static void openRow(ListView list, int position) {
		layout(list);
		list.performItemClick(list.getChildAt(position), position, position);
		layout(list);
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.btnViewDetail).performClick();
	}

	/** Reports a case as the given user through the app's own request, with one photo. Returns {pictureId, eventId}. */
	public static String[] reportCase(String userId, String typeId, String lclassId, String sclassId, String moduleId,
			String description, String type) throws Exception {
		String[] ids = Request.getRequest().inputNewCase(userId, typeId, lclassId, sclassId, moduleId, "解放路12号", description,
				"103.88", "33.16", "", "61060200100101", "", type).getResultObj();
		Request.getRequest().submitImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), ids[0], 0, ids[1]);
		return ids;
	}

	/** A case of 事件/市容环境/暴露垃圾 in 东风街道, reported normally by 张三. */
	public static String[] reportCase(String description) throws Exception {
		return reportCase("1", "1", "101", "10101", "1", description, "1");
	}

	/** Takes a photo with the camera through the screen's 图片 button. */
	public static void takePhoto(Activity activity, int buttonId) throws IOException {
		activity.findViewById(buttonId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		File photo = new File(ApplicationMain.getInstance().getImageTempPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}
}
