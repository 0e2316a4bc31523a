/*
 * Tests the case history search. FrmProblemHistroy gathers filters from spinners and date fields,
 * and its query button opens FrmProblemHisList, whose all, verify and re-check tabs list the
 * matching cases newest first. reportThreeCases seeds three cases that differ in type, status,
 * module and report kind, and each test compares the ids in the list with an expected order. Each
 * spinner selection is followed by idling the main looper so that dependent spinners are updated
 * before the next step, and each backend request is followed by BackendRule.settle().
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrmProblemHistroyTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Arrays returned by CaseWork.reportCase; index 1 is the event id that the list rows are
	 * compared with.
	 */
	private String[] normal;
	private String[] quick;
	private String[] part;

	/** 待核实 normal case in 东风街道, 待复核 quick case in 南关社区, 待核实 部件 case in 雨润街道 (newest last). */
	private void reportThreeCases() throws Exception {
		normal = CaseWork.reportCase("正常上报的事件");
		// The last argument sets the report kind; the quick case is the only one created with "0",
		// and selecting 快速上报 finds only this case.
		quick = CaseWork.reportCase("1", "1", "102", "10201", "3", "快速上报的事件", "0");
		// Checking the quick case moves it to 待复核, so it is the only row on the re-check tab.
		Request.getRequest().checkCase("1", quick[1], "1", "102", "10201", "3", "核实通过", "解放路12号", "快速上报的事件", "103.88", "33.16", "");
		part = CaseWork.reportCase("1", "2", "201", "20101", "2", "上水井盖缺失", "1");
	}

	private FrmProblemHistroy openSearch() {
		FrmMain main = CaseWork.login("admin", "123456");
		return CaseWork.open(main, R.id.btn_ProblemHistory, FrmProblemHistroy.class);
	}

	private static void select(FrmProblemHistroy search, int spinnerId, int position) {
		((Spinner) search.findViewById(spinnerId)).setSelection(position);
		// Idling runs the selection listeners, so the next spinner already holds its new items
		// when it is set.
		ShadowLooper.idleMainLooper();
	}

	private static FrmProblemHisList query(FrmProblemHistroy search) {
		search.findViewById(R.id.btnQuery).performClick();
		BackendRule.settle();
		return CaseWork.started(search, FrmProblemHisList.class);
	}

	/**
	 * Two overloads: this one reads row ids in display order, and the varargs one builds the
	 * expected list, so assertEquals compares ordered lists.
	 */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((CaseModel) list.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	private static List<String> ids(String... ids) {
		List<String> list = new ArrayList<String>();
		for (String id : ids) {
			list.add(id);
		}
		return list;
	}

	@Test
	public void queryWithoutFiltersListsAllCasesByTabAndOpensTheDetail() throws Exception {
		reportThreeCases();
		FrmProblemHisList result = query(openSearch());
		ListView list = result.findViewById(R.id.listProblem);
		// Newest first: part, quick, normal. The button of the active tab is disabled.
		assertEquals(ids(part[1], quick[1], normal[1]), ids(list));
		assertFalse(result.findViewById(R.id.btnViewAll).isEnabled());

		result.findViewById(R.id.btnViewCheck).performClick();
		BackendRule.settle();
		// The verify tab drops the quick case because that case is already 待复核.
		assertEquals(ids(part[1], normal[1]), ids(list));
		result.findViewById(R.id.btnViewReCheck).performClick();
		BackendRule.settle();
		assertEquals(ids(quick[1]), ids(list));
		assertFalse(result.findViewById(R.id.btnViewReCheck).isEnabled());

		CaseWork.openRow(list, 0);
		FrmProblemHisDetail detail = CaseWork.started(result, FrmProblemHisDetail.class);
		// txtCaseId is compared with getCaseId, not with the getId value that the other assertions
		// match rows by.
		assertEquals(((CaseModel) list.getItemAtPosition(0)).getCaseId(), ((EditText) detail.findViewById(R.id.txtCaseId)).getText().toString());
		assertEquals("待复核", ((EditText) detail.findViewById(R.id.txtStatus)).getText().toString());
		assertEquals("事件", ((EditText) detail.findViewById(R.id.txtProblemType)).getText().toString());
		assertEquals("宣传广告", ((EditText) detail.findViewById(R.id.txtLargeClass)).getText().toString());
		assertEquals("非法小广告", ((EditText) detail.findViewById(R.id.txtSmallClass)).getText().toString());
		assertEquals("南关社区", ((EditText) detail.findViewById(R.id.txtModules)).getText().toString());
		assertEquals("快速上报的事件", ((EditText) detail.findViewById(R.id.txtEventDesc)).getText().toString());
	}

	@Test
	public void typeClassesStatusAndModuleNarrowTheQuery() throws Exception {
		reportThreeCases();
		FrmProblemHistroy search = openSearch();
		// Type 2 with large and small class 1 selects the 部件 class 上水井盖, which only the part case
		// has.
		select(search, R.id.spinProblemType, 2);
		select(search, R.id.spinLargeClass, 1);
		select(search, R.id.spinSmallClass, 1);
		assertEquals("上水井盖", ((Spinner) search.findViewById(R.id.spinSmallClass)).getSelectedItem().toString());
		assertEquals(ids(part[1]), ids((ListView) query(search).findViewById(R.id.listProblem)));

		// Reset clears every filter before the status filter is tried on its own.
		search.findViewById(R.id.btnQueryReset).performClick();
		ShadowLooper.idleMainLooper();
		// Status position 2 matches only the quick case, the one left at 待复核.
		select(search, R.id.spinStatus, 2);
		assertEquals(ids(quick[1]), ids((ListView) query(search).findViewById(R.id.listProblem)));

		select(search, R.id.spinStatus, 0);
		// Position 0 drops the status filter again, and module position 1 keeps only the normal
		// case in 东风街道.
		select(search, R.id.spinModules, 1);
		assertEquals(ids(normal[1]), ids((ListView) query(search).findViewById(R.id.listProblem)));
	}

	@Test
	public void reportKindSendsQtype() throws Exception {
		reportThreeCases();
		FrmProblemHistroy search = openSearch();
		select(search, R.id.spinReports, 1);
		assertEquals("快速上报", ((Spinner) search.findViewById(R.id.spinReports)).getSelectedItem().toString());
		assertEquals(ids(quick[1]), ids((ListView) query(search).findViewById(R.id.listProblem)));

		select(search, R.id.spinReports, 2);
		// The other report kind returns both the normal case and the part case, newest first.
		assertEquals(ids(part[1], normal[1]), ids((ListView) query(search).findViewById(R.id.listProblem)));
	}

	/** Taps a date field and sets the day in the date picker it opens. */
	private static void pickDate(EditText field, Calendar day) {
		// A touch down on the field opens the date picker, and its positive button writes the
		// chosen day into the field as yyyy-MM-dd.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void dateRangeTakesWholeDays() throws Exception {
		reportThreeCases();
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		FrmProblemHistroy search = openSearch();
		EditText from = search.findViewById(R.id.txtUpdateTime);
		EditText to = search.findViewById(R.id.txtEndTime);

		pickDate(from, today);
		pickDate(to, today);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()), to.getText().toString());
		// Cases reported today fall in a today-to-today range, so the end date has to cover the
		// whole day rather than stop at its midnight start.
		assertEquals(3, ((ListView) query(search).findViewById(R.id.listProblem)).getCount());

		pickDate(from, yesterday);
		pickDate(to, yesterday);
		// A yesterday-only range excludes all three cases.
		assertEquals(0, ((ListView) query(search).findViewById(R.id.listProblem)).getCount());

		from.setText("");
		// A slash-separated end date fails the yyyy-MM-dd check: the query shows a toast and opens
		// no list.
		to.setText("2024/01/01");
		search.findViewById(R.id.btnQuery).performClick();
		BackendRule.settle();
		assertTrue(ShadowToast.showedToast("截止上报时间格式应为yyyy-MM-dd！\n"));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void tabPagesWithinItsOwnStatus() throws Exception {
		// With a page size of 1, each tab loads one row per page and stays within its own status
		// while paging.
		ApplicationMain.getInstance().getCgtConfig().setPageSize(1);
		reportThreeCases();
		FrmProblemHisList result = query(openSearch());
		ListView list = result.findViewById(R.id.listProblem);
		assertEquals(ids(part[1]), ids(list));
		CaseWork.scrolledToEnd(list);
		// The next page on the all tab holds the next newest case, the quick one.
		assertEquals(ids(part[1], quick[1]), ids(list));

		result.findViewById(R.id.btnViewCheck).performClick();
		BackendRule.settle();
		// Switching tabs restarts at page 1 with the verify filter, so the quick case is skipped,
		// the next page brings the normal case, and a third scroll adds nothing.
		assertEquals(ids(part[1]), ids(list));
		CaseWork.scrolledToEnd(list);
		assertEquals(ids(part[1], normal[1]), ids(list));
		CaseWork.scrolledToEnd(list);
		assertEquals(ids(part[1], normal[1]), ids(list));
	}

	@Test
	public void queryShowsErrorWhenTheServerIsDown() {
		FrmProblemHistroy search = openSearch();
		backend.server.stop();
		search.findViewById(R.id.btnQuery).performClick();
		BackendRule.settle();
		assertTrue(ShadowToast.showedToast("查询出错！"));
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
