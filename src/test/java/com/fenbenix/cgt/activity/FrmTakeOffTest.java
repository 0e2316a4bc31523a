/*
 * Robolectric tests of the clock-off screen, reached from the home screen after login. open()
 * first seeds one new case on the backend so the screen's count for the day is one. Both of the
 * screen's buttons go through a confirmation dialog, and settle() then lets the backend work
 * finish. Clocking off finishes both screens, while exiting also starts the login screen. A third
 * test calls the lunar date conversion directly with fixed solar dates.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.LoginSupport;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ChineseCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FrmTakeOffTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Kept so that tests can check the home screen is finished as well.
	 */
	private FrmMain main;

	private FrmTakeOff open() throws Exception {
		main = Robolectric.buildActivity(FrmMain.class, LoginSupport.login("admin", "123456")).setup().get();
		// Seeded after login but before the screen opens, because the screen reads the count while
		// it loads.
		Request.getRequest().inputNewCase("1", "1", "101", "10101", "1", "人民路12号", "暴露垃圾",
				"103.88", "33.16", "", "61060200100101", "", "1");
		main.findViewById(R.id.btn_TakeOff).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The clock-off button must start FrmTakeOff; the test builds it from that same intent.
		assertEquals(FrmTakeOff.class.getName(), next.getComponent().getClassName());
		FrmTakeOff takeOff = Robolectric.buildActivity(FrmTakeOff.class, next).setup().get();
		// Lets the screen's count and date loading finish before the test reads them.
		BackendRule.settle();
		return takeOff;
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.settle();
	}

	@Test
	public void showsTodaysCountsAndLunarDateThenClockOffLogsOutAndClosesAll() throws Exception {
		FrmTakeOff takeOff = open();
		assertEquals("今日上报工单1个", ((TextView) takeOff.findViewById(R.id.txtInputCount)).getText().toString());
		String date = ((TextView) takeOff.findViewById(R.id.txtDate)).getText().toString();
		// Passes the date text as the failure message, so a wrong format shows the actual value.
		assertTrue(date, date.contains("农历"));

		takeOff.findViewById(R.id.btnTakeOff).performClick();
		confirm();
		assertTrue(takeOff.isFinishing());
		// Clocking off closes the home screen too, not only the clock-off screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitClosesAllAndReturnsToLogin() throws Exception {
		FrmTakeOff takeOff = open();
		takeOff.findViewById(R.id.btnExit).performClick();
		confirm();
		assertTrue(main.isFinishing());
		// Exiting starts the login screen from the clock-off screen.
		assertEquals(FrmLogin.class.getName(),
				shadowOf(takeOff).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lunarDateOfKnownDays() {
		// Covers the first day of a lunar year, the thirtieth day of the final lunar month just
		// before it, and a leap month, whose name carries the leap prefix.
		assertEquals("农历正月初一", ChineseCalendar.sCalendarSolarToLundarDateString(2024, 2, 10));
		assertEquals("农历腊月三十", ChineseCalendar.sCalendarSolarToLundarDateString(2024, 2, 9));
		assertEquals("农历闰六月十五", ChineseCalendar.sCalendarSolarToLundarDateString(2025, 8, 8));
	}
}
