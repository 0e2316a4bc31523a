/*
 * Checks the my-task screen, which shows a verify list and a re-check list on two tabs. Cases are
 * reported through CaseWork, and one of them is pushed to re-check by a direct Request.checkCase
 * call before sign-in, so each list starts with that case in row 0. The tests switch tabs through
 * their labels, open rows into the matching detail screens and submit a verification. They also
 * check that each list loads its next page only when that list is scrolled to the end.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrmMyTaskTest {

	@Rule
	public BackendRule backend = new BackendRule();

	@Test
	public void bothTabsOpenTheirDetailAndAVerifiedCaseLeavesTheCheckTab() throws Exception {
		String[] toCheck = CaseWork.reportCase("待核实的案卷");
		String[] toReCheck = CaseWork.reportCase("待复核的案卷");
		// Checking the second case with first argument "2" before login moves it to the re-check
		// list with the description 已核实, which the re-check detail shows later.
		Request.getRequest().checkCase("2", toReCheck[1], "1", "101", "10101", "1", "核实通过", "解放路12号", "已核实", "103.88", "33.16", "");

		FrmMain main = CaseWork.login("admin", "123456");
		FrmMyTask tasks = CaseWork.open(main, R.id.btn_MyTask, FrmMyTask.class);
		ListView checkList = tasks.findViewById(R.id.listCheckProblem);
		ListView reCheckList = tasks.findViewById(R.id.listReCheckProblem);
		assertEquals(toCheck[1], ((CaseModel) checkList.getItemAtPosition(0)).getId());
		assertEquals(toReCheck[1], ((CaseModel) reCheckList.getItemAtPosition(0)).getId());

		// Only one list is visible at a time: clicking a label shows its list and sets the other
		// to GONE.
		tasks.findViewById(R.id.labelReCheckTask).performClick();
		assertEquals(View.VISIBLE, reCheckList.getVisibility());
		assertEquals(View.GONE, checkList.getVisibility());
		CaseWork.openRow(reCheckList, 0);
		FrmProblemReCheckDetail reCheckDetail = CaseWork.started(tasks, FrmProblemReCheckDetail.class);
		assertEquals("已核实", ((EditText) reCheckDetail.findViewById(R.id.txtEventDesc)).getText().toString());

		tasks.findViewById(R.id.labelCheckTask).performClick();
		assertEquals(View.VISIBLE, checkList.getVisibility());
		assertEquals(View.GONE, reCheckList.getVisibility());
		CaseWork.openRow(checkList, 0);
		FrmProblemCheckDetail checkDetail = CaseWork.started(tasks, FrmProblemCheckDetail.class);
		((Spinner) checkDetail.findViewById(R.id.spinCheckResult)).setSelection(2);
		// Result selection 2 together with a photo passes the detail's validation, and the confirm
		// dialog's positive button then sends the check.
		CaseWork.takePhoto(checkDetail, R.id.btnGetImage);
		checkDetail.findViewById(R.id.btnSubmit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.settle();

		assertTrue(checkDetail.isFinishing());
		// Once its only case has been passed on, the check list is empty and shows its no-items
		// toast, and the server's re-check list holds both cases.
		assertEquals(0, checkList.getCount());
		assertTrue(ShadowToast.showedToast("未查询到任何核实任务项"));
		assertEquals(2, Request.getRequest().getProblemReCheckList("1", 1, 20).getAllCount());
	}

	@Test
	public void bothListsLoadTheirNextPageSeparately() throws Exception {
		// With a page size of 1, the check list first shows one of the two cases, and the re-check
		// list is empty because nothing was checked.
		ApplicationMain.getInstance().getCgtConfig().setPageSize(1);
		for (int i = 0; i < 2; i++) {
			CaseWork.reportCase("待核实" + i);
		}
		FrmMain main = CaseWork.login("admin", "123456");
		FrmMyTask tasks = CaseWork.open(main, R.id.btn_MyTask, FrmMyTask.class);
		ListView checkList = tasks.findViewById(R.id.listCheckProblem);
		ListView reCheckList = tasks.findViewById(R.id.listReCheckProblem);
		assertEquals(1, checkList.getCount());
		assertEquals(0, reCheckList.getCount());

		// Scrolling the empty re-check list first must not load anything into the check list; only
		// the check list's own scroll brings its second case.
		CaseWork.scrolledToEnd(reCheckList);
		CaseWork.scrolledToEnd(checkList);
		assertEquals(2, checkList.getCount());
		assertEquals(0, reCheckList.getCount());
	}
}
