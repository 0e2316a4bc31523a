/*
 * Tests the component-update screen, which a signed-in admin opens from home. The tests choose an
 * operation type, feed the map picker's result back to the screen, and submit with a photo,
 * without one or with fields left empty. Saved data is checked through toasts, whether the screen
 * finishes, and the attachments that Request reports for the saved event.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.CaseWork;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.request.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrmDepartUpdateActivityTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Signs in as admin through CaseWork and opens the screen from the btn_depart_update tile on
	 * home.
	 */
	private static FrmDepartUpdateActivity openScreen() {
		FrmMain main = CaseWork.login("admin", "123456");
		return CaseWork.open(main, R.id.btn_depart_update, FrmDepartUpdateActivity.class);
	}

	/**
	 * Returns the display string of the spinner's current item; it fails with a
	 * NullPointerException when the spinner has no item selected.
	 */
	private static String selected(Activity activity, int spinnerId) {
		return ((Spinner) activity.findViewById(spinnerId)).getSelectedItem().toString();
	}

	/** Chooses 变动 and picks a component on the map, answered as the map would. */
	private static void pickComponent(FrmDepartUpdateActivity screen) {
		((Spinner) screen.findViewById(R.id.spinOperaType)).setSelection(2);
		// Idling lets the selection listener for operation type index 2 run before the position
		// button checks that a type was chosen.
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.btnGetPosition).performClick();
		// The picker must be FrmMapSupMap, started for a result, with needGetLocation set to
		// 11001; the reply then carries the extras the screen reads back.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(FrmMapSupMap.class.getName(), picker.getComponent().getClassName());
		assertEquals(11001, picker.getIntExtra("needGetLocation", 0));
		Intent part = new Intent();
		part.putExtra("MapReturn_X", 103.880385);
		part.putExtra("MapReturn_Y", 33.161299);
		part.putExtra("MapReturn_GridId", "61060200100201");
		part.putExtra("MapReturn_Address", "雨润街道建设路3号");
		part.putExtra("MapReturn_PartId", "6106020101000007");
		part.putExtra("MapReturn_LClass", "201");
		part.putExtra("MapReturn_SClass", "20101");
		part.putExtra("STREETNAME", "雨润街道");
		// receiveResult delivers the reply to the screen's onActivityResult as RESULT_OK, as the
		// map screen would.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, part);
		ShadowLooper.idleMainLooper();
	}

	/** Signs in, opens 部件更新, picks a component and saves it with the description and no photo; returns the screen. */
	public static FrmDepartUpdateActivity saveWithoutPhoto(String description) {
		FrmDepartUpdateActivity screen = openScreen();
		pickComponent(screen);
		((EditText) screen.findViewById(R.id.txtEventDesc)).setText(description);
		screen.findViewById(R.id.btnSubmit).performClick();
		// Without a photo, submit first asks for confirmation; pressing the positive button is
		// what sends the text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.settle();
		return screen;
	}

	@Test
	public void changedComponentIsSavedWithItsPhoto() throws Exception {
		FrmDepartUpdateActivity screen = openScreen();
		// The problem type is already set to the component type when the screen opens, before
		// anything is picked.
		assertEquals("部件", selected(screen, R.id.spinProblemType));
		pickComponent(screen);
		// The picker's reply fills the fields: large class 201 shows as 公用设施, small class 20101 as
		// 上水井盖, STREETNAME sets the module, and the grid id fills txtGrid.
		assertEquals("6106020101000007", ((EditText) screen.findViewById(R.id.txtPartNum)).getText().toString());
		assertEquals("公用设施", selected(screen, R.id.spinLargeClass));
		assertEquals("上水井盖", selected(screen, R.id.spinSmallClass));
		assertEquals("雨润街道", selected(screen, R.id.spinModules));
		assertEquals("61060200100201", ((EditText) screen.findViewById(R.id.txtGrid)).getText().toString());

		((EditText) screen.findViewById(R.id.txtEventDesc)).setText("井盖已更换为新型号");
		CaseWork.takePhoto(screen, R.id.btnGetImage);
		screen.findViewById(R.id.btnSubmit).performClick();
		BackendRule.settle();

		assertTrue(ShadowToast.showedToast("图片1上传成功！"));
		assertTrue(screen.isFinishing());
		// eventId is read by reflection so the saved case's attachments can be listed through
		// Request; exactly one image must be attached.
		String eventId = ReflectionHelpers.getField(screen, "eventId");
		assertEquals(1, Request.getRequest().getCaseAttach(eventId, "image").getResultObj().size());
	}

	@Test
	public void withoutPhotoOnlyTheTextIsSavedAfterConfirming() throws Exception {
		FrmDepartUpdateActivity screen = saveWithoutPhoto("井盖缺失");
		assertTrue(ShadowToast.showedToast("部件录入文本值上传成功！"));
		assertTrue(screen.isFinishing());
	}

	/**
	 * Without an operation type, the position button only shows a toast and starts no picker.
	 */
	@Test
	public void positionNeedsAnOperationType() {
		FrmDepartUpdateActivity screen = openScreen();
		screen.findViewById(R.id.btnGetPosition).performClick();
		assertTrue(ShadowToast.showedToast("请选择部件更新操作类型!"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void submitNeedsEveryField() throws Exception {
		FrmDepartUpdateActivity screen = openScreen();
		CaseWork.takePhoto(screen, R.id.btnGetImage);
		screen.findViewById(R.id.btnSubmit).performClick();
		BackendRule.settle();
		// All failed checks are joined in one toast, in this order, with each message ending in a
		// newline; the coordinate message appears twice.
		assertEquals("请选择类型！\n请选择大类！\n请选择小类！\n请选择模块！\n请先获取经纬度坐标！\n请先获取经纬度坐标！\n"
				+ "网格号不能为空，请点击地图取点获取网格号！\n地点不能为空，请输入案件地点！\n描述不能为空，请输入事件的描述详情！\n",
				ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void serverDownKeepsTheScreenOpen() throws Exception {
		FrmDepartUpdateActivity screen = openScreen();
		pickComponent(screen);
		((EditText) screen.findViewById(R.id.txtEventDesc)).setText("井盖缺失");
		CaseWork.takePhoto(screen, R.id.btnGetImage);
		// The backend is stopped after the photo is taken and before submit, so only the upload
		// fails; the screen reports a connection error and stays open.
		backend.server.stop();
		screen.findViewById(R.id.btnSubmit).performClick();
		BackendRule.settle();

		assertTrue(ShadowToast.showedToast("部件录入时连接出错，请检查网路后重试！"));
		assertFalse(screen.isFinishing());
	}
}
