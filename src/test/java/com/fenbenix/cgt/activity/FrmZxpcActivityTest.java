/*
 * Tests the census task list (FrmZxpcActivity) and its detail screen against the backend in
 * BackendRule. openFirstTask logs in, opens the list, opens its first row and returns the detail
 * screen. It keeps the list in a static field so tests can still read the list's title and rows
 * after the detail finishes. replyDealt picks a map point through pickPoint, fills in the form,
 * attaches a photo, submits, settles and reads back what the server recorded for the screen's
 * eventId. The remaining tests vary one condition each: missing fields, no network, a task already
 * answered, or a stopped server.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.CaseWork;
import com.fenbenix.cgt.HomeLogin;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.request.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FrmZxpcActivityTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Set by each openFirstTask call, so the helper can return only the detail screen while tests
	 * still check the list title and rows.
	 */
	private static FrmZxpcActivity list;

	/** Signs in, opens 专项普查 from the home screen and the first task of the list. */
	public static FrmZxpcDetailActivity openFirstTask() {
		FrmMain main = CaseWork.login("admin", "123456");
		list = CaseWork.open(main, R.id.btn_SpecialCensus, FrmZxpcActivity.class);
		CaseWork.openRow((ListView) list.findViewById(R.id.listProblem), 0);
		return CaseWork.started(list, FrmZxpcDetailActivity.class);
	}

	/** Picks a point through the map picker and answers as the map would. */
	private static void pickPoint(FrmZxpcDetailActivity detail) {
		detail.findViewById(R.id.btnGetPosition).performClick();
		// The picker is started for a result, and the detail screen must pass 11000 under
		// needGetLocation.
		Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(FrmMapSupMap.class.getName(), picker.getComponent().getClassName());
		assertEquals(11000, picker.getIntExtra("needGetLocation", 0));
		// The MapReturn_ values sent back are the ones later expected in the address, grid and
		// longitude fields.
		Intent point = new Intent();
		point.putExtra("MapReturn_X", 103.880385);
		point.putExtra("MapReturn_Y", 33.161299);
		point.putExtra("MapReturn_GridId", "61060200100101");
		point.putExtra("MapReturn_Address", "南关社区文化路8号");
		// receiveResult delivers the point to the detail screen as if the picker had returned
		// RESULT_OK.
		shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, point);
	}

	/** Answers the task as dealt with: a point, 回复已处理完, the description and a photo; returns the reply the backend recorded. */
	public static Map<String, String> replyDealt(FrmZxpcDetailActivity detail, String description, BackendRule backend) throws Exception {
		pickPoint(detail);
		((Spinner) detail.findViewById(R.id.spinDealType)).setSelection(2);
		((EditText) detail.findViewById(R.id.txtEventDesc)).setText(description);
		CaseWork.takePhoto(detail, R.id.btnGetImage);
		detail.findViewById(R.id.btnSubmit).performClick();
		BackendRule.settle();
		// eventId is private, so it is read by reflection and used as the key for the server's
		// recorded reply.
		return HomeLogin.recorded(backend.server, ReflectionHelpers.getField(detail, "eventId"));
	}

	@Test
	public void replyToACensusTaskTakesItOffTheList() throws Exception {
		FrmZxpcDetailActivity detail = openFirstTask();
		// The list title carries the task count: two before the reply, one after it.
		assertEquals("普查(2)", CaseWork.title(list));
		assertEquals("事件", ((EditText) detail.findViewById(R.id.txtProblemType)).getText().toString());
		assertEquals("市容环境", ((EditText) detail.findViewById(R.id.txtLargeClass)).getText().toString());
		assertEquals("暴露垃圾", ((EditText) detail.findViewById(R.id.txtSmallClass)).getText().toString());
		assertEquals("南关社区", ((EditText) detail.findViewById(R.id.txtModules)).getText().toString());
		assertEquals("2024-03-01 08:00:00", ((EditText) detail.findViewById(R.id.txtTaskStartTime)).getText().toString());
		assertEquals("2024-03-31 18:00:00", ((EditText) detail.findViewById(R.id.txtTaskLimitTime)).getText().toString());

		Map<String, String> reply = replyDealt(detail, "发现三处暴露垃圾", backend);
		assertEquals("南关社区文化路8号", ((EditText) detail.findViewById(R.id.txtAddress)).getText().toString());
		assertEquals("61060200100101", ((EditText) detail.findViewById(R.id.txtGrid)).getText().toString());
		assertEquals("103.880385", ((EditText) detail.findViewById(R.id.txtLongitude)).getText().toString());
		assertEquals("3", reply.get("bgcode.id"));
		assertTrue(ShadowToast.showedToast("图片1上传成功！"));
		// A successful reply finishes the detail screen and refreshes the list, leaving only the
		// other task.
		assertTrue(detail.isFinishing());
		assertEquals("普查(1)", CaseWork.title(list));
		ListView rows = list.findViewById(R.id.listProblem);
		assertEquals(1, rows.getCount());
		assertEquals("北关社区井盖普查", ((CaseModel) rows.getItemAtPosition(0)).getCaseId());
	}

	@Test
	public void replyIsOnlySentWhenOnline() throws Exception {
		FrmZxpcDetailActivity detail = openFirstTask();
		pickPoint(detail);
		((Spinner) detail.findViewById(R.id.spinDealType)).setSelection(1);
		((EditText) detail.findViewById(R.id.txtEventDesc)).setText("无需处理");
		CaseWork.takePhoto(detail, R.id.btnGetImage);
		// Clearing the active network info makes the device look offline.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		detail.findViewById(R.id.btnSubmit).performClick();
		BackendRule.settle();

		assertFalse(detail.isFinishing());
		// The backend still counts two open tasks, so nothing was submitted while offline.
		assertEquals(2, Request.getRequest().getZxpcList("1", 1, 20).getAllCount());
	}

	@Test
	public void replyNeedsPointDealTypeAndDescription() throws Exception {
		FrmZxpcDetailActivity detail = openFirstTask();
		detail.findViewById(R.id.btnSubmit).performClick();
		// The submit button first asks for confirmation, and validation runs only once the
		// positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.settle();
		// With nothing filled in, one toast joins the messages of every failed check, each ending
		// in a newline, in the order the screen checks them.
		assertEquals("请先获取经纬度坐标！\n请先获取经纬度坐标！\n网格号不能为空，请点击地图取点获取网格号！\n地点不能为空，请输入案件地点！\n"
				+ "请选择处理类型！\n描述不能为空，请输入事件的描述详情！\n", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void taskAnsweredMeanwhileIsRefused() throws Exception {
		FrmZxpcDetailActivity detail = openFirstTask();
		// A task entered through Request with the reply text 已回复 makes the server refuse the
		// screen's own reply, so the screen stays open.
		Request.getRequest().inputTask("1", "1", "101", "10101", "3", "文化路", "已回复", "103.88", "33.16", "61060200100101", "1", "0", "1");
		replyDealt(detail, "发现暴露垃圾", backend);
		assertTrue(ShadowToast.showedToast("专项普查录入提交失败！"));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void serverDownKeepsTheReplyOnScreen() throws Exception {
		FrmZxpcDetailActivity detail = openFirstTask();
		// With the server stopped, the submission fails on the connection, and the typed
		// description must survive on screen.
		backend.server.stop();
		replyDealt(detail, "发现暴露垃圾", backend);
		assertTrue(ShadowToast.showedToast("专项普查录入时连接出错,请检查网络！"));
		assertFalse(detail.isFinishing());
		assertEquals("发现暴露垃圾", ((EditText) detail.findViewById(R.id.txtEventDesc)).getText().toString());
	}
}
