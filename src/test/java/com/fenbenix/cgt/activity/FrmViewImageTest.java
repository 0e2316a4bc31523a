/*
 * Drives the image viewer screen under Robolectric against the backend held by BackendRule. One
 * test reaches the viewer from the problem input screen after taking two photos. The other two
 * start it with only a case id, so the viewer must fetch that case's photos from the server. Each
 * test reads the title of the image shown and moves between images with the synthetic swipes built
 * by swipe. The After hook closes the main screens opened through CaseInputSteps so they do not
 * carry over into the next test.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.CaseInputSteps.openMain;
import static com.fenbenix.cgt.CaseInputSteps.openProblemInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.CaseInputSteps;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.request.Request;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FrmViewImageTest {

	@Rule
	public BackendRule backend = new BackendRule();

	@After
	public void closeMain() {
		CaseInputSteps.closeMains();
	}

	@Test
	public void previewOfReportedPhotosOpensViewerAndSwipes() throws Exception {
		FrmProblemInput input = openProblemInput(openMain().get());
		FrmProblemInputTest.takePhoto(input);
		FrmProblemInputTest.takePhoto(input);

		// Tapping the second thumbnail must start the viewer with both photos in the intent under
		// BITMAPKEY, positioned at index 1.
		input.findViewById(R.id.image2).performClick();

		Intent view = shadowOf(input).getNextStartedActivity();
		assertEquals(FrmViewImage.class.getName(), view.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) view.getSerializableExtra(FrmViewImage.BITMAPKEY)).size());
		// Robolectric only records the started intent, so the test replays it into a fresh viewer.
		FrmViewImage viewer = Robolectric.buildActivity(FrmViewImage.class, view).setup().get();
		assertEquals(1, viewer.getNowViewingIndex());
		assertEquals("图片2", title(viewer));

		// A drag from x=100 to x=500 runs left to right and steps back one image. The repeated
		// drag on the first image leaves the index at 0.
		swipe(viewer, 100, 500); // 向右滑: 上一张
		assertEquals("图片1", title(viewer));
		swipe(viewer, 100, 500); // 已是第一张
		assertEquals(0, viewer.getNowViewingIndex());
		// The opposite drag, 500 to 100, steps forward again.
		swipe(viewer, 500, 100);
		assertEquals("图片2", title(viewer));
	}

	@Test
	public void photosOfCaseWithoutLocalCacheComeFromServer() throws Exception {
		openMain();
		// The case is created through Request directly. The second element of the result is the id
		// the viewer receives under CASEIDKEY, and both elements are passed to submitImage.
		String[] ids = Request.getRequest().inputNewCase("1", "1", "101", "10101", "1", "人民路", "垃圾", "109.4", "36.5",
				"", "61060200100101", "", "1").getResultObj();
		// Two blank 40x30 bitmaps are submitted with indices 0 and 1, so the server holds two
		// photos for the case.
		Request.getRequest().submitImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), ids[0], 0, ids[1]);
		Request.getRequest().submitImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), ids[0], 1, ids[1]);

		FrmViewImage viewer = Robolectric.buildActivity(FrmViewImage.class,
				new Intent().putExtra(FrmViewImage.CASEIDKEY, ids[1])).setup().get();
		// The viewer's intent carries no bitmaps, so the fetch must be settled before the list and
		// title are read.
		BackendRule.settle();

		assertEquals(2, viewer.getImageList().size());
		assertEquals("图片1", title(viewer));
		swipe(viewer, 500, 100);
		assertEquals("图片2", title(viewer));
	}

	@Test
	public void caseWithoutPhotosSaysSo() throws Exception {
		openMain();
		String[] ids = Request.getRequest().inputNewCase("1", "1", "101", "10101", "1", "人民路", "垃圾", "109.4", "36.5",
				"", "61060200100101", "", "1").getResultObj();

		FrmViewImage viewer = Robolectric.buildActivity(FrmViewImage.class,
				new Intent().putExtra(FrmViewImage.CASEIDKEY, ids[1])).setup().get();
		BackendRule.settle();

		// With no photos on the server, the viewer shows a toast and leaves its image list null
		// rather than empty.
		assertTrue(ShadowToast.showedToast("没有图片！"));
		assertTrue(viewer.getImageList() == null);
	}

	static String title(FrmViewImage viewer) {
		return ((TextView) viewer.findViewById(R.id.titlebar_txtTitle)).getText().toString();
	}

	/** 在图片上从 fromX 快速滑到 toX */
	static void swipe(FrmViewImage viewer, float fromX, float toX) {
		// The gesture goes to the flipper container. All three events share y=300, so the motion
		// is purely horizontal, and they are spaced 10 ms apart so the gesture counts as fast. The
		// move lands halfway, for example at 300 for a drag from 100 to 500.
		View fling = viewer.findViewById(R.id.viewFlipperContainer);
		long t = SystemClock.uptimeMillis();
		fling.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		fling.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		fling.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}
}
