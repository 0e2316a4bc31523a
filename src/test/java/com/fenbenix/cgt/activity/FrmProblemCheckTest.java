/*
 * Covers the verify flow. A case reported through CaseWork appears in FrmProblemCheck, and opening
 * it fills FrmProblemCheckDetail with the reported type, class, module and description. Submitting
 * a result either moves the case to the re-check list or voids it. Other tests cover paging on
 * scroll, the three validation toasts in their order, refusal when someone else verified the case
 * in between, the list error when the server is stopped, and the buttons that open old photos,
 * audio, video and the map point. openFirstCase keeps the list screen in the list field so that a
 * test can inspect it after the detail closes.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.CaseWork;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FrmProblemCheckTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Assigned by openFirstCase or directly by a test; null until then.
	 */
	private FrmProblemCheck list;

	/** Signs in, opens 核实 from the home screen and the first case of the list. */
	private FrmProblemCheckDetail openFirstCase() {
		FrmMain main = CaseWork.login("admin", "123456");
		list = CaseWork.open(main, R.id.btn_ProblemCheck, FrmProblemCheck.class);
		// Row 0 is the reported case, because every test that calls this reports exactly one case
		// first.
		CaseWork.openRow((ListView) list.findViewById(R.id.listProblem), 0);
		return CaseWork.started(list, FrmProblemCheckDetail.class);
	}

	private static void submit(FrmProblemCheckDetail detail) {
		detail.findViewById(R.id.btnSubmit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling lets the submit request finish before the caller checks isFinishing or the
		// server lists.
		BackendRule.settle();
	}

	/** Reports a case (CaseWork.reportCase) and adds a recording to it; returns {pictureId, eventId}. */
	public static String[] reportCaseWithAudio(String description) throws Exception {
		String[] ids = CaseWork.reportCase(description);
		File wav = new File(ApplicationMain.getInstance().getAudioTempPath());
		try (FileOutputStream out = new FileOutputStream(wav)) {
			// Writes only the 16 ASCII bytes that start a WAV header; the assertion below requires
			// the server to accept this as the case's audio.
			out.write("RIFF----WAVEfmt ".getBytes("US-ASCII"));
		}
		assertTrue(Request.getRequest().submitAudio(wav.getPath(), ids[0], ids[1]));
		return ids;
	}

	/** Taps the case's 收听录音 and returns the player the screen started. */
	public static Intent playOldAudio(FrmProblemCheckDetail detail) {
		detail.findViewById(R.id.btnViewOldAudio).performClick();
		// Settling lets the audio lookup finish before the started intent is read.
		BackendRule.settle();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void verifyPassesACaseOnToTheReCheckList() throws Exception {
		String[] ids = CaseWork.reportCase("路边暴露垃圾");
		FrmProblemCheckDetail detail = openFirstCase();
		// The title counts the cases waiting for verification, one here.
		assertEquals("核实(1)", CaseWork.title(list));
		assertEquals("事件", ((Spinner) detail.findViewById(R.id.spinProblemType)).getSelectedItem().toString());
		assertEquals("暴露垃圾", ((Spinner) detail.findViewById(R.id.spinSmallClass)).getSelectedItem().toString());
		assertEquals("东风街道", ((Spinner) detail.findViewById(R.id.spinModules)).getSelectedItem().toString());
		assertEquals("路边暴露垃圾", ((EditText) detail.findViewById(R.id.txtEventDesc)).getText().toString());

		((Spinner) detail.findViewById(R.id.spinModules)).setSelection(3);
		((EditText) detail.findViewById(R.id.txtAddress)).setText("解放路14号");
		((EditText) detail.findViewById(R.id.txtEventDesc)).setText("垃圾堆积约两立方");
		((Spinner) detail.findViewById(R.id.spinCheckResult)).setSelection(2);
		// The re-check row assertions below show that module selection 3 is 南关社区, and result
		// selection 2 passes the case on to re-check.
		CaseWork.takePhoto(detail, R.id.btnGetImage);
		submit(detail);

		assertTrue(detail.isFinishing());
		assertEquals(0, ((ListView) list.findViewById(R.id.listProblem)).getCount());
		assertEquals(0, Request.getRequest().getProblemCheckList("1", 1, 20).getAllCount());
		CaseModel reCheck = Request.getRequest().getProblemReCheckList("1", 1, 20).getResultObj().get(0);
		assertEquals(ids[1], reCheck.getId());
		assertEquals("解放路14号", reCheck.getCaseAddress());
		assertEquals("垃圾堆积约两立方", reCheck.getCaseSituation());
		assertEquals("南关社区", reCheck.getCaseModuleName());
		// Two images: the picture reported through CaseWork.reportCase and the photo taken here.
		assertEquals(2, Request.getRequest().getCaseAttach(ids[1], "image").getResultObj().size());
	}

	@Test
	public void invalidResultSendsTheCaseOutOfBothLists() throws Exception {
		String[] ids = CaseWork.reportCase("误报的案卷");
		FrmProblemCheckDetail detail = openFirstCase();
		((Spinner) detail.findViewById(R.id.spinCheckResult)).setSelection(1);
		// Result selection 1 voids the case: it leaves both lists and appears in history under
		// status argument "4" as 已作废.
		CaseWork.takePhoto(detail, R.id.btnGetImage);
		submit(detail);

		assertTrue(detail.isFinishing());
		assertEquals(0, Request.getRequest().getProblemCheckList("1", 1, 20).getAllCount());
		assertEquals(0, Request.getRequest().getProblemReCheckList("1", 1, 20).getAllCount());
		CaseModel voided = Request.getRequest().getProblemHistoryList("1", "4", null, null, null, null, null, null, 1, 20, null)
				.getResultObj().get(0);
		assertEquals(ids[1], voided.getId());
		assertEquals("已作废", voided.getCaseStatusName());
	}

	@Test
	public void listLoadsTheNextPageWhenScrolledToTheEnd() throws Exception {
		// With a page size of 2 and three cases, two rows load first, while the title still counts
		// all three.
		ApplicationMain.getInstance().getCgtConfig().setPageSize(2);
		for (int i = 0; i < 3; i++) {
			CaseWork.reportCase("案卷" + i);
		}
		FrmMain main = CaseWork.login("admin", "123456");
		list = CaseWork.open(main, R.id.btn_ProblemCheck, FrmProblemCheck.class);
		ListView rows = list.findViewById(R.id.listProblem);
		assertEquals(2, rows.getCount());
		assertEquals("核实(3)", CaseWork.title(list));

		CaseWork.scrolledToEnd(rows);
		assertEquals(3, rows.getCount());
		// Rows come newest first, so the third row is the first case reported, 案卷0.
		assertEquals("案卷0", ((CaseModel) rows.getItemAtPosition(2)).getCaseSituation());

		// A further scroll at the end finds no more rows and must not add duplicates.
		CaseWork.scrolledToEnd(rows);
		assertEquals(3, rows.getCount());
	}

	@Test
	public void submitNeedsPhotoDescriptionAndResult() throws Exception {
		CaseWork.reportCase("缺少核实结果");
		FrmProblemCheckDetail detail = openFirstCase();
		// Validation runs in order: photo, then a non-blank description, then a chosen result.
		// Each failure shows its toast, and the check list below still holds the case.
		detail.findViewById(R.id.btnSubmit).performClick();
		assertTrue(ShadowToast.showedToast("请上传图片"));

		CaseWork.takePhoto(detail, R.id.btnGetImage);
		((EditText) detail.findViewById(R.id.txtEventDesc)).setText(" ");
		detail.findViewById(R.id.btnSubmit).performClick();
		// A single space counts as empty, so the description is trimmed before the check.
		assertTrue(ShadowToast.showedToast("请填写核实意见"));

		((EditText) detail.findViewById(R.id.txtEventDesc)).setText("现场核实");
		submit(detail);
		// Leaving the result spinner at position 0 counts as no result; the toast text ends with a
		// newline.
		assertTrue(ShadowToast.showedToast("请选择核实结果！\n"));
		assertFalse(detail.isFinishing());
		assertEquals(1, Request.getRequest().getProblemCheckList("1", 1, 20).getAllCount());
	}

	@Test
	public void caseVerifiedMeanwhileIsRefused() throws Exception {
		String[] ids = CaseWork.reportCase("两人同时核实");
		FrmProblemCheckDetail detail = openFirstCase();
		// Another check of the same case reaches the server between opening and submitting, so
		// this submit is refused and the detail stays open.
		Request.getRequest().checkCase("2", ids[1], "1", "101", "10101", "1", "核实通过", "解放路12号", "已核实", "103.88", "33.16", "");
		((Spinner) detail.findViewById(R.id.spinCheckResult)).setSelection(2);
		CaseWork.takePhoto(detail, R.id.btnGetImage);
		submit(detail);

		assertTrue(ShadowToast.showedToast("案卷核实提交失败！"));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void listShowsErrorWhenTheServerIsDown() {
		FrmMain main = CaseWork.login("admin", "123456");
		// Stopping the server only after login makes just the list request fail.
		backend.server.stop();
		list = CaseWork.open(main, R.id.btn_ProblemCheck, FrmProblemCheck.class);
		assertTrue(ShadowToast.showedToast("获取案卷核实列表时出错！"));
	}

	@Test
	public void oldPhotosAudioVideoAndPointOpenTheirViewers() throws Exception {
		String[] ids = reportCaseWithAudio("有录音的案卷");
		FrmProblemCheckDetail detail = openFirstCase();

		FrmViewImage images = CaseWork.open(detail, R.id.btnViewOldImage, FrmViewImage.class);
		// The image viewer opens titled with the first of the case's pictures.
		assertEquals("图片1", CaseWork.title(images));

		Intent player = playOldAudio(detail);
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		assertTrue(player.getDataString().startsWith(backend.server.getBaseUrl() + "PwasAdmin/PwasAdmin-fileShow.action?id="));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		detail.findViewById(R.id.btnViewOldVideo).performClick();
		BackendRule.settle();
		// The case has audio but no video, so this button only shows a toast and starts nothing.
		assertTrue(ShadowToast.showedToast("该案卷没有音/视频！"));
		assertNull(shadowOf(detail).getNextStartedActivity());

		detail.findViewById(R.id.btnViewOldPoint).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(FrmMapSupMap.class.getName(), map.getComponent().getClassName());
		// The map screen receives the whole CaseModel under the SOURCECASEKEY extra.
		assertEquals(ids[1], ((CaseModel) map.getSerializableExtra("SOURCECASEKEY")).getId());
	}
}
