/*
 * Runs TrueVision in online mode against TrueMapStandIns serving stubs/streetview/data, with the
 * road pictures copied into the rule's image directory in the constructor. Each test loads a
 * station through TrueVision or its DMIOnline view, then polls imageStatus with settle(). The
 * tests expect status 3 once a picture shows, 4 when the primary picture is missing, and 2 for an
 * unknown station. The last test calls MapDataService directly to check the sign of the exception
 * it throws.
 */
package com.qualelin.TV.TrueVision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qualelin.TV.TrueMapStandIns;
import com.qualelin.TV.Exception.TrueMapException;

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
import java.util.Set;
import java.util.TreeSet;

import unnamed.AnchorMode;
import unnamed.ErrorCodes;
import unnamed.MapConfig;
import unnamed.MapDataService;

/**
 * TrueVision online: a station is asked of the station store stand-in and its road pictures of the image server
 * stand-in; the online view shows the middle camera's picture with the neighbouring cameras beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrueVisionOnlineTest {

	/**
	 * Gives loadMap a cache directory that is removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public TrueMapStandIns standIns;

	private TrueVision trueVision;

	public TrueVisionOnlineTest() throws Exception {
		// Runs once per test instance, before the rule starts the servers on the image directory.
		standIns = new TrueMapStandIns(new File("stubs/streetview/data"));
		standIns.copyRoadImages();
	}

	@Before
	public void setUp() throws Exception {
		MapConfig.cameraNos = new ArrayList();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		trueVision = new TrueVision(activity);
		activity.setContentView(trueVision);
		trueVision.loadMap(AnchorMode.ONLINE, folder.newFolder("cache").getPath());
	}

	/**
	 * Polls up to 200 times at 25 ms intervals, about 5 seconds, and returns silently. Callers
	 * assert the status themselves.
	 */
	private static void settle(DMIOnline online, int status) throws InterruptedException {
		for (int i = 0; i < 200 && online.imageStatus != status; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void showsAStationsRoadPicturesFromTheStandIns() throws Exception {
		DMIOnline online = TrueVision.getOnlineView(trueVision);
		assertSame(trueVision, online.getParent());

		trueVision.onLoadRequest("000302-0-201306020815300001");
		settle(online, 3);

		assertEquals(3, online.imageStatus);
		// The text shown is the station id with "-0-" replaced by the middle camera's "-1-".
		assertEquals("000302-1-201306020815300001", online.getDecodedText());
		assertNotNull(online.tileManager.getPrimaryBitmap());
		// The neighbouring pictures may arrive after the primary one, so they are polled
		// separately.
		for (int i = 0; i < 100 && (online.tileManager.getLeftBitmap() == null || online.tileManager.getRightBitmap() == null); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(online.tileManager.getLeftBitmap());
		assertNotNull(online.tileManager.getRightBitmap());
		// TrueVision's coordinate follows the station on show
		assertEquals(103.881, TrueVision.getCoord(trueVision).getLon(), 1e-6);
	}

	@Test
	public void panningLoadsTheVisibleTilesInAGridOverThePicture() throws Exception {
		DMIOnline online = TrueVision.getOnlineView(trueVision);
		trueVision.onLoadRequest("000302-0-201306020815300001");
		settle(online, 3);

		long down = SystemClock.uptimeMillis();
		online.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A 10-pixel drag to the left with no ACTION_UP. The loop then idles about 2.5 seconds so
		// the tiles can load.
		online.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 90, 100, 0));
		for (int i = 0; i < 100; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		// a frame lays the loaded tiles out over the picture
		online.draw(new Canvas(Bitmap.createBitmap(online.getWidth(), online.getHeight(), Bitmap.Config.ARGB_8888)));

		View picture = online.tileManager.primaryView;
		Set<Long> columns = new TreeSet<Long>();
		Set<Long> rows = new TreeSet<Long>();
		for (int i = 0; i < online.getChildCount(); i++) {
			View tile = online.getChildAt(i);
			// Tiles are told apart from the pictures by being narrower than half the picture. Each
			// tile's index is its offset from the picture divided by the tile size, rounded. For
			// example, a 256-wide tile whose left edge is 512 past the picture's is column 2.
			if (tile.getWidth() < picture.getWidth() / 2) {
				columns.add(Math.round((tile.getLeft() - picture.getLeft()) / (double) tile.getWidth()));
				rows.add(Math.round((tile.getTop() - picture.getTop()) / (double) tile.getHeight()));
			}
		}
		// the 1392x1040 picture has 6 columns and 5 rows of 256-pixel tiles; columns 1 to 4 are in view
		assertEquals("[1, 2, 3, 4]", columns.toString());
		// Every row is visible, but only columns 1 to 4 are, per the comment above. TreeSet sorts
		// the indices so the string comparison is order-independent.
		assertEquals("[0, 1, 2, 3, 4]", rows.toString());
	}

	@Test
	public void aPictureTheImageServerLacksShowsTheNoImagePicture() throws Exception {
		// Deletes the level-0 preview of this station's middle-camera picture before the load asks
		// for it.
		new File(standIns.imageDir, "ImageTile_MMS256_/000302-1-201306020815330002-B-2-0-0-0.jpg").delete();
		DMIOnline online = TrueVision.getOnlineView(trueVision);

		trueVision.onLoadRequest("000302-0-201306020815330002");
		settle(online, 4);

		assertEquals(4, online.imageStatus);
		assertNull(online.tileManager.getPrimaryBitmap());
	}

	@Test
	public void loadingAnUnknownStationIdReportsTheFailure() throws Exception {
		DMIOnline online = TrueVision.getOnlineView(trueVision);

		// The unknown id goes straight to the view's loadImage, bypassing onLoadRequest.
		online.loadImage("000399-0-201001010000000001");
		settle(online, 2);

		assertEquals(2, online.imageStatus);
	}

	@Test
	public void anUnknownStationIdIsNotFoundRatherThanATimeOut() throws Exception {
		try {
			// Must throw notFindStation synchronously, not a time-out sign.
			MapDataService.findStationByGuid("000399-0-201001010000000001");
			fail();
		} catch (TrueMapException e) {
			assertEquals(ErrorCodes.notFindStation, e.getSign());
		}
	}
}
