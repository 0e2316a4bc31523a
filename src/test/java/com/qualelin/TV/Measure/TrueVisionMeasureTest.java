/*
 * Puts a TrueVisionMeasure into a Robolectric activity, gives its mapHelper a blank bitmap, and
 * draws one frame so the picture is laid out. Taps go in as down/up pairs through
 * dispatchTouchEvent, and the DialogCallback passed to the listener's onEnd is collected. The
 * expected values are derived from the view's real size: the picture is scaled to fill one
 * dimension, and its overflow in the other is split evenly off both sides. Pinch tests send
 * two-pointer events and read the public scale field.
 */
package com.qualelin.TV.Measure;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.DialogCallback;
import unnamed.ImageSize;
import unnamed.MapConfig;
import unnamed.PendingTask;

/**
 * Measuring on a picture: each tap is reported to the listener in the picture's pixels, as ratios of its size and
 * as the screen point.
 */
@RunWith(RobolectricTestRunner.class)
public class TrueVisionMeasureTest {

	private TrueVisionMeasure measure;
	/**
	 * Every onEnd event, in arrival order. The listener's other callbacks drop their events.
	 */
	private final List<DialogCallback> reported = new ArrayList<DialogCallback>();

	@Before
	public void setUp() {
		// The zoom rate sets the pinch limit that pinchingZoomsUpToTheRateCubed checks: 1.25^3 ≈
		// 1.953.
		MapConfig.zoomScaleRate = 1.25D;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		measure = new TrueVisionMeasure(activity);
		// Attaching the view gives it a laid-out size, which the tests read through getWidth and
		// getHeight.
		activity.setContentView(measure);
		show(400, 300);
		measure.listener = new PendingTask() {
			public void onTap(DialogCallback event) {
			}

			public void onLongPress(DialogCallback event) {
			}

			public void onStart(DialogCallback down) {
			}

			public void onMove(DialogCallback down, DialogCallback move, float distanceX, float distanceY) {
			}

			public void onBatch(DialogCallback middleX, ArrayList fingersInfo) {
			}

			public void onMessage(String str) {
			}

			public void onFailure(String str) {
			}

			public void onEnd(DialogCallback up) {
				reported.add(up);
			}
		};
	}

	/** Gives the view a picture of that size and draws a frame, which lays the picture out at its scale. */
	private void show(int width, int height) {
		// MapConfig.offlineImage is set to the same size as the bitmap handed to the view.
		MapConfig.offlineImage = new ImageSize(width, height);
		measure.mapHelper.setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		// Runs anything setBitmap posted before the frame is drawn.
		ShadowLooper.idleMainLooper();
		frame();
	}

	private void frame() {
		measure.draw(new Canvas(Bitmap.createBitmap(measure.getWidth(), measure.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		measure.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		measure.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing past the double-tap timeout lets delayed tap handling finish, so the next tap
		// is not taken as the second half of a double tap.
		ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
	}

	@Test
	public void tappingTwoPointsReportsTheirPixelsAndRatios() {
		// the 400x300 picture fills the view's height, so it is drawn at height/300 and centred across
		double scale = measure.getHeight() / 300.0;
		// Example: with a 480x600 view, scale is 2, the picture is drawn 800 wide, and hidden is
		// (800 - 480) / 2 = 160. A tap at x 10 then maps to (160 + 10) / 2 = 85 picture pixels.
		double hidden = (400 * scale - measure.getWidth()) / 2;

		tap(measure.getWidth() / 2f, measure.getHeight() / 2f);
		tap(10, 20);

		assertEquals(2, reported.size());
		DialogCallback centre = reported.get(0);
		// The 0.5 tolerance absorbs the view's centre landing on a half pixel.
		assertEquals(200, centre.x, 0.5);
		assertEquals(150, centre.y, 0.5);
		assertEquals(0.5, centre.ratioX, 0.002);
		assertEquals(0.5, centre.ratioY, 0.002);
		DialogCallback corner = reported.get(1);
		assertEquals((hidden + 10) / scale, corner.x, 1e-6);
		assertEquals(20 / scale, corner.y, 1e-6);
		assertEquals((hidden + 10) / scale / 400, corner.ratioX, 1e-6);
		// screenX and screenY are the raw tap coordinates, neither scaled nor offset.
		assertEquals(10, corner.screenX, 1e-6);
		assertEquals(20, corner.screenY, 1e-6);
	}

	@Test
	public void aTallPictureFillsTheWidthAndIsMeasuredThere() {
		// A 1:2 picture is assumed narrower in proportion than the view, so it is scaled to the
		// view's width and overflows vertically.
		show(300, 600);
		double scale = measure.getWidth() / 300.0;
		double hidden = (600 * scale - measure.getHeight()) / 2;

		tap(measure.getWidth() / 2f, 10);

		assertEquals(1, reported.size());
		assertEquals(150, reported.get(0).x, 0.5);
		assertEquals((hidden + 10) / scale, reported.get(0).y, 1e-6);
		assertEquals(0.5, reported.get(0).ratioX, 0.002);
	}

	@Test
	public void pinchingZoomsUpToTheRateCubed() {
		long down = SystemClock.uptimeMillis();
		// The fingers start 100 pixels apart, at 100 and 200. Moving them to 75 and 225 makes them
		// 150 apart, a ratio of 1.5, which is the expected scale.
		measure.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
		measure.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_2_DOWN, 100, 200));
		measure.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 75, 225));
		assertEquals(1.5, measure.scale, 1e-6);

		// 0 and 300 are 300 apart, a ratio of 3, but the scale stops at 1.25^3.
		measure.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 0, 300));
		assertEquals(Math.pow(1.25, 3), measure.scale, 1e-9);
	}

	@Test
	public void holdingThePinchStillKeepsTheZoom() {
		long down = SystemClock.uptimeMillis();
		measure.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
		measure.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_2_DOWN, 100, 200));
		measure.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 75, 225));
		// A second move with the same finger distance must not compound the zoom, so the scale
		// stays 1.5.
		measure.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 75, 225));
		assertEquals(1.5, measure.scale, 1e-6);
	}

	/**
	 * Both pointers (ids 0 and 1) share y 200 and the down time, and only their x differs. The
	 * event time is the current clock.
	 */
	private static MotionEvent pinch(long down, int action, float x0, float x1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 200;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
