/*
 * Before each test, builds an OfflinePackage in a temporary folder, attaches a TrueVision to a
 * Robolectric activity, and loads the package in offline mode. offlineView() then finds the
 * TrueVisionOffline child that loading added. Tests load stations, send gestures through
 * dispatchTouchEvent, and check the camera id, the zoom and the error signs thrown for bad input.
 * The width of the bitmap on show identifies the camera, since OfflinePackage gives each camera a
 * different width.
 */
package com.qualelin.TV.TrueVision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.OfflinePackage;
import com.qualelin.panorama.frame.LDPanorama;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnchorMode;
import unnamed.ErrorCodes;
import unnamed.ImageKind;
import unnamed.ImageSize;
import unnamed.MapConfig;
import unnamed.MapDataService;

/**
 * TrueVision on an offline package: loadMap(AnchorMode.OFFLINE, dir) reads the package's truemapconfig.xml and
 * truemap.db, the offline view shows a station's pictures from the image container, pans, zooms and moves to the
 * neighbouring camera; switchModeFor swaps in the panorama layer and back.
 */
@RunWith(RobolectricTestRunner.class)
public class TrueVisionOfflineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;
	private Activity activity;
	private TrueVision trueVision;

	@Before
	public void setUp() throws Exception {
		// These statics are shared by every test, so they are reset here. The 400x300 image size
		// matches the offileimage entry in the package's config.
		MapConfig.cameraNos = new ArrayList();
		MapConfig.offlineImage = new ImageSize(400, 300);
		MapConfig.defaultCount = 100;
		MapConfig.zoomScaleRate = 1.25D;
		// The folder rule deletes the package after each test.
		dir = OfflinePackage.build(folder.newFolder("package"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		trueVision = new TrueVision(activity);
		activity.setContentView(trueVision);
		trueVision.loadMap(AnchorMode.OFFLINE, dir.getPath());
		// Runs any work loadMap posted to the main thread before offlineView() searches the
		// children.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the first TrueVisionOffline among the direct children, or null if none was added.
	 * The first test asserts that it is not null.
	 */
	private TrueVisionOffline offlineView() {
		for (int i = 0; i < trueVision.getChildCount(); i++) {
			if (trueVision.getChildAt(i) instanceof TrueVisionOffline) {
				return (TrueVisionOffline) trueVision.getChildAt(i);
			}
		}
		return null;
	}

	/** Width of the picture on the offline view's centre image. */
	private static int shownWidth(TrueVisionOffline view) {
		// Assumes child 0 is an ImageView holding a BitmapDrawable. Any other first child makes
		// these casts throw ClassCastException.
		ImageView centre = (ImageView) view.getChildAt(0);
		return ((BitmapDrawable) centre.getDrawable()).getBitmap().getWidth();
	}

	private static MotionEvent touch(long down, int action, float x, float y) {
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	private static MotionEvent pinch(long down, int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Drags one finger from (x0, y) to (x1, y) in steps and lifts it. */
	private static void drag(View view, float x0, float x1, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x0, y));
		for (int i = 1; i <= 10; i++) {
			// Advancing the looper clock 10 ms gives each move a later event time than the one
			// before.
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			// Ten equal steps. Dragging from 160 to 200, for example, moves 4 pixels per step.
			view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y));
		}
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x1, y));
	}

	@Test
	public void opensThePackageShowsAStationThenPansZoomsAndMovesToTheNeighbour() throws Exception {
		TrueVisionOffline offline = offlineView();
		assertNotNull(offline);
		assertSame(trueVision, offline.getParent());

		offline.loadStation(OfflinePackage.FIRST);
		ShadowLooper.idleMainLooper();
		assertEquals(OfflinePackage.FIRST, offline.getStationInfo().getStationId());
		// OfflinePackage names each picture by replacing the station id's "-0-" with the camera,
		// so this name is the middle camera 1. Its width is 400.
		assertEquals("000401-1-201403150910200001", offline.getCameraName());
		assertEquals(400, shownWidth(offline));

		// pan: the finger moves right, so the view looks further left
		drag(offline, 160, 200, 200);
		ShadowLooper.idleMainLooper();
		assertTrue(offline.getOffsetX() < 0);

		// a drag well past the right edge moves on to the right camera's picture
		drag(offline, 310, 0, 200);
		for (int i = 0; i < 100 && !"5".equals(offline.getCameraId()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("5", offline.getCameraId());
		assertEquals(OfflinePackage.width("5"), shownWidth(offline));

		// zoom: two fingers spread from 100 to 150 pixels apart
		long down = SystemClock.uptimeMillis();
		offline.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 110, 200));
		// The second finger lands 100 pixels from the first. The move spreads them to 85 and 235,
		// which are 150 apart, giving a zoom of 1.5.
		offline.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_2_DOWN, 110, 210, 200));
		offline.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 85, 235, 200));
		assertEquals(1.5, offline.getZoom(), 1e-6);
	}

	@Test
	public void switchesBetweenTheImageAndThePanoramaLayers() throws Exception {
		TrueVisionOffline offline = offlineView();
		LDPanorama panorama = TrueVision.getPanoramaView(trueVision);

		// Switching to PANORAMA_PRIMARY detaches the offline view, attaches the panorama view and
		// sets the service to MODE_C. Switching to ORIGINAL reverses all three.
		TrueVision.switchModeFor(trueVision, ImageKind.PANORAMA_PRIMARY, false);
		assertSame(trueVision, panorama.getParent());
		assertEquals(null, offline.getParent());
		assertEquals(MapDataService.MODE_C, MapDataService.currentMode);

		TrueVision.switchModeFor(trueVision, ImageKind.ORIGINAL, false);
		assertSame(trueVision, offline.getParent());
		assertEquals(null, panorama.getParent());
		assertEquals(MapDataService.MODE_B, MapDataService.currentMode);
	}

	@Test
	public void theNeighbourCamerasStopAtTheEnds() throws Exception {
		TrueVisionOffline offline = offlineView();
		offline.loadStation(OfflinePackage.SECOND);
		// The cameras run 3, 1, 5, so one step back from the middle reaches 3, whose picture is
		// 402 wide.
		offline.moveToPreviousCamera();
		assertEquals("3", offline.getCameraId());
		assertEquals(OfflinePackage.width("3"), shownWidth(offline));
		try {
			// No camera lies before 3: the call throws nothisCameraID and leaves camera 3 in
			// place.
			offline.moveToPreviousCamera();
			fail();
		} catch (TrueMapException e) {
			assertEquals(ErrorCodes.nothisCameraID, e.getSign());
		}
		assertEquals("3", offline.getCameraId());
	}

	@Test
	public void aStationMissingFromThePackageIsReported() {
		try {
			// The id is not in truemap.db, so loadStation throws notFindStation at once instead of
			// reporting it later.
			offlineView().loadStation("000401-0-209901010000000009");
			fail();
		} catch (TrueMapException e) {
			assertEquals(ErrorCodes.notFindStation, e.getSign());
		}
	}

	@Test
	public void anUnknownImageTypeIsRefused() throws Exception {
		TrueVisionOffline offline = offlineView();
		offline.loadStation(OfflinePackage.FIRST);
		try {
			// The unknown type throws imageTypeErr and leaves the type at MULTI_VIEW.
			offline.setImageType("unknown", true);
			fail();
		} catch (TrueMapException e) {
			assertEquals(ErrorCodes.imageTypeErr, e.getSign());
		}
		assertEquals(ImageKind.MULTI_VIEW, offline.getImageType());
	}
}
