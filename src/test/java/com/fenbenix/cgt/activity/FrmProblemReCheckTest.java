/*
 * Robolectric tests of the recheck flow. Each test seeds one case on the backend that is reported
 * and then verified, signs in, opens the recheck list from the home screen and opens the detail
 * screen of its first row. The test then submits through the result spinner, the description, a
 * photo, the submit button and a confirmation dialog. Outcomes are checked on screen and by
 * querying the backend through Request: the recheck list count, history filtered by status, and
 * case attachments. The list screen is kept in a field so it can still be checked after the detail
 * screen finishes.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.CaseWork;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.request.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrmProblemReCheckTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Set by openFirstCase and read after the detail screen has submitted, to check the list
	 * screen's title and rows.
	 */
	private FrmProblemReCheck list;

	/** Reports a case and passes its verification, as 李四 would. */
	private static String[] verifiedCase(String description) throws Exception {
		// ids[1] is the case id used by every later backend call. The case must be verified before
		// the list opens, or it will not appear in the recheck list.
		String[] ids = CaseWork.reportCase(description);
		// Submits the verification straight to the backend rather than through the UI, passing the
		// description on so the detail screen shows it.
		Request.getRequest().checkCase("2", ids[1], "1", "101", "10101", "1", "核实通过", "解放路12号", description, "103.88", "33.16", "");
		return ids;
	}

	/** Signs in, opens 复核 from the home screen and the first case of the list. */
	private FrmProblemReCheckDetail openFirstCase() {
		FrmMain main = CaseWork.login("admin", "123456");
		list = CaseWork.open(main, R.id.btn_ProblemReCheck, FrmProblemReCheck.class);
		// Row 0 is the only row, since each test seeds exactly one case.
		CaseWork.openRow((ListView) list.findViewById(R.id.listProblem), 0);
		return CaseWork.started(list, FrmProblemReCheckDetail.class);
	}

	/**
	 * result is a spinner position: the tests expect 1 to close the case and 2 to return it.
	 * Position 0 is never chosen here, and submitNeedsPhotoDescriptionAndResult shows that leaving
	 * the spinner unchanged fails.
	 */
	private static void recheck(FrmProblemReCheckDetail detail, int result, String description) throws Exception {
		((Spinner) detail.findViewById(R.id.spinReCheckResult)).setSelection(result);
		((EditText) detail.findViewById(R.id.txtReCheckDesc)).setText(description);
		CaseWork.takePhoto(detail, R.id.btnGetImage);
		detail.findViewById(R.id.btnSubmit).performClick();
		// Submission waits for this dialog; settle() then lets the backend call and its callbacks
		// finish before anything is asserted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.settle();
	}

	/**
	 * Reads the first case on page 1 (page size 20) of the history for one status id; get(0)
	 * throws if that list is empty.
	 */
	private static CaseModel historyOf(String statusId) throws Exception {
		return Request.getRequest().getProblemHistoryList("1", statusId, null, null, null, null, null, null, 1, 20, null)
				.getResultObj().get(0);
	}

	@Test
	public void recheckPassedClosesTheCase() throws Exception {
		String[] ids = verifiedCase("井盖缺失已处理");
		FrmProblemReCheckDetail detail = openFirstCase();
		// The title carries the number of cases pending recheck, here the single seeded case.
		assertEquals("复核(1)", CaseWork.title(list));
		assertEquals("事件", ((EditText) detail.findViewById(R.id.txtProblemType)).getText().toString());
		assertEquals("市容环境", ((EditText) detail.findViewById(R.id.txtLargeClass)).getText().toString());
		assertEquals("暴露垃圾", ((EditText) detail.findViewById(R.id.txtSmallClass)).getText().toString());
		assertEquals("东风街道", ((EditText) detail.findViewById(R.id.txtModules)).getText().toString());
		assertEquals("井盖缺失已处理", ((EditText) detail.findViewById(R.id.txtEventDesc)).getText().toString());

		recheck(detail, 1, "现场已清理");

		assertTrue(detail.isFinishing());
		assertEquals(0, ((ListView) list.findViewById(R.id.listProblem)).getCount());
		// The case must also be gone from the backend's recheck list, not only from the screen.
		assertEquals(0, Request.getRequest().getProblemReCheckList("1", 1, 20).getAllCount());
		CaseModel closed = historyOf("3");
		assertEquals(ids[1], closed.getId());
		assertEquals("已结案", closed.getCaseStatusName());
		// The recheck photo has to be stored against the case; the backend is expected to hold two
		// image attachments for it.
		assertEquals(2, Request.getRequest().getCaseAttach(ids[1], "image").getResultObj().size());
	}

	@Test
	public void recheckNotPassedReturnsTheCase() throws Exception {
		String[] ids = verifiedCase("垃圾仍未清理");
		FrmProblemReCheckDetail detail = openFirstCase();
		recheck(detail, 2, "现场仍有垃圾");

		assertTrue(detail.isFinishing());
		CaseModel returned = historyOf("5");
		assertEquals(ids[1], returned.getId());
		assertEquals("已退回", returned.getCaseStatusName());
	}

	@Test
	public void submitNeedsPhotoDescriptionAndResult() throws Exception {
		verifiedCase("缺少复核结果");
		FrmProblemReCheckDetail detail = openFirstCase();
		// Checks run in order (photo, then description, then result), and each blocked click shows
		// one toast and goes no further.
		detail.findViewById(R.id.btnSubmit).performClick();
		assertTrue(ShadowToast.showedToast("请上传图片"));

		CaseWork.takePhoto(detail, R.id.btnGetImage);
		detail.findViewById(R.id.btnSubmit).performClick();
		assertTrue(ShadowToast.showedToast("请填写复核说明"));

		((EditText) detail.findViewById(R.id.txtReCheckDesc)).setText("已复核");
		detail.findViewById(R.id.btnSubmit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.settle();
		// The missing result is reported only after confirming, whereas the photo and description
		// checks fire before any dialog.
		assertTrue(ShadowToast.showedToast("请选择复核结果！\n"));
		assertFalse(detail.isFinishing());
		// Nothing was submitted, so the case is still waiting for recheck on the backend.
		assertEquals(1, Request.getRequest().getProblemReCheckList("1", 1, 20).getAllCount());
	}

	@Test
	public void caseRecheckedMeanwhileIsRefused() throws Exception {
		String[] ids = verifiedCase("两人同时复核");
		FrmProblemReCheckDetail detail = openFirstCase();
		// Rechecks the same case on the backend while the detail screen is open, so the screen's
		// own submission later conflicts and is refused.
		Request.getRequest().reCheckCase(ids[1], "2", "复核通过", "已复核", "");
		recheck(detail, 1, "现场已清理");

		assertTrue(ShadowToast.showedToast("案卷复核提交失败！"));
		assertFalse(detail.isFinishing());
	}
}
