/*
 * Checks that FrmHelp, opened with a toPanel extra holding a panel id, focuses that panel and
 * scrolls it into view, and that without the extra it opens at the top. The help screen hides its
 * own title-bar help button.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fenbenix.cgt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FrmHelpTest {

	/**
	 * Walks up from the panel through its parents to the nearest ScrollView; it assumes the panel
	 * sits inside one.
	 */
	private static ScrollView scroller(View panel) {
		View v = panel;
		while (!(v instanceof ScrollView)) {
			v = (View) v.getParent();
		}
		return (ScrollView) v;
	}

	@Test
	public void titleBarHelpOpensTheHelpAtTheScreensPanel() {
		// The data sync screen's title-bar help button passes its own help panel's id,
		// layoutSjtbHelp, as toPanel.
		FrmDataSync sync = Robolectric.buildActivity(FrmDataSync.class).setup().get();
		sync.findViewById(R.id.titlebar_btn_help).performClick();
		Intent intent = shadowOf(sync).getNextStartedActivity();
		assertEquals(FrmHelp.class.getName(), intent.getComponent().getClassName());
		assertEquals(R.id.layoutSjtbHelp, intent.getIntExtra("toPanel", 0));

		FrmHelp help = Robolectric.buildActivity(FrmHelp.class, intent).setup().get();
		// Idling lets anything FrmHelp posted during setup run before focus and scroll position
		// are checked.
		ShadowLooper.idleMainLooper();
		View panel = help.findViewById(R.id.layoutSjtbHelp);
		assertTrue(panel.isFocused());
		assertTrue(((ViewGroup) panel).getChildCount() > 0);
		assertTrue(scroller(panel).getScrollY() > 0);
		assertEquals(View.GONE, help.findViewById(R.id.titlebar_btn_help).getVisibility());
	}

	@Test
	public void helpFromTheHomeTileStartsAtTheTop() {
		// An intent with no toPanel extra leaves the panel unfocused and the scroll position at 0.
		FrmHelp help = Robolectric.buildActivity(FrmHelp.class, new Intent()).setup().get();
		ShadowLooper.idleMainLooper();
		View panel = help.findViewById(R.id.layoutSjtbHelp);
		assertFalse(panel.isFocused());
		assertEquals(0, scroller(panel).getScrollY());
	}
}
