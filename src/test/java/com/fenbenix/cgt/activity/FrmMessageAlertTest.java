/*
 * Drives the message alert screen under Robolectric against the backend that BackendRule provides.
 * The first test checks several things in turn: unread messages arrive one per page, an idle
 * scroll fetches the next page, opening a row starts FrmMessageAlertDetail with the message's
 * title and author, and the read tab then lists the opened message only once. The second test
 * points the request URL at the loopback address and expects a failure toast and an empty list.
 * Every action that reaches the backend is followed by BackendRule.settle() before an assertion
 * reads the list.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.LoginSupport;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrmMessageAlertTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Rows hold MessageModel items; the cast throws ClassCastException if the adapter ever holds
	 * another type.
	 */
	private static String title(ListView list, int position) {
		return ((MessageModel) list.getItemAtPosition(position)).getTitle();
	}

	/** Selects a row and presses its detail button, giving back the intent that opens the message. */
	private static Intent openRow(FrmMessageAlert alert, ListView list, int position) {
		// The item click selects the row first, and idling the main looper lets any posted work
		// run before the detail button inside that same child view is clicked.
		list.performItemClick(list.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
		list.getChildAt(position).findViewById(R.id.btnViewDetail).performClick();
		// Shadow lookup returns null when the click started no activity.
		return shadowOf(alert).getNextStartedActivity();
	}

	@Test
	public void unreadPagesFromServerOpeningMarksReadAndReadTabListsIt() throws Exception {
		LoginSupport.login("admin", "123456");
		// A page size of 1 makes the first load return only the newest message, so the arrival of
		// the second one on scroll shows that paging works.
		ApplicationMain.getInstance().getCgtConfig().setPageSize(1);
		FrmMessageAlert alert = Robolectric.buildActivity(FrmMessageAlert.class).setup().get();
		BackendRule.settle();
		ListView list = alert.findViewById(R.id.listMessage);
		assertEquals(1, list.getCount());
		assertEquals("关于加强市容巡查的通知", title(list, 0));

		// The listener is read from the ListView's private field because the screen installs it on
		// the list, and firing SCROLL_STATE_IDLE simulates the user stopping at the end.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		BackendRule.settle();
		assertEquals(2, list.getCount());
		assertEquals("案卷核实提醒", title(list, 1));

		Intent open = openRow(alert, list, 0);
		assertEquals(FrmMessageAlertDetail.class.getName(), open.getComponent().getClassName());
		FrmMessageAlertDetail detail = Robolectric.buildActivity(FrmMessageAlertDetail.class, open).setup().get();
		BackendRule.settle();
		assertEquals("关于加强市容巡查的通知", ((TextView) detail.findViewById(R.id.txtMsgTitle)).getText().toString());
		assertEquals("指挥中心", ((TextView) detail.findViewById(R.id.txtAuthor)).getText().toString());
		// After the first message is opened, the count for argument "1" is 1, one less than the
		// two messages listed.
		assertEquals(1, Request.getRequest().getMessageCountAndTop("1").getAllCount());

		// Switching to the read tab reloads the list, and only the opened message appears there.
		alert.findViewById(R.id.btnViewReaded).performClick();
		BackendRule.settle();
		assertEquals(1, list.getCount());
		assertEquals("关于加强市容巡查的通知", title(list, 0));

		// The same message is opened again from the read tab, then the tabs are switched away and
		// back; it must still be listed only once.
		Robolectric.buildActivity(FrmMessageAlertDetail.class, openRow(alert, list, 0)).setup();
		BackendRule.settle();
		alert.findViewById(R.id.btnViewUnReaded).performClick();
		BackendRule.settle();
		alert.findViewById(R.id.btnViewReaded).performClick();
		BackendRule.settle();
		assertEquals(1, list.getCount());
	}

	@Test
	public void unreachableServerIsReported() {
		LoginSupport.login("admin", "123456");
		// The loopback address is expected to answer nothing on this port, so the message request
		// fails and the screen shows its failure toast.
		ApplicationMain.getInstance().getCgtConfig().setRequestUrl("http://127.0.0.1:1/dcms/");
		FrmMessageAlert alert = Robolectric.buildActivity(FrmMessageAlert.class).setup().get();
		BackendRule.settle();
		assertTrue(ShadowToast.showedToast("消息获取失败，出现错误！"));
		assertEquals(0, ((ListView) alert.findViewById(R.id.listMessage)).getCount());
	}
}
