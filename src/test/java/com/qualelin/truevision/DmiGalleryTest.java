/*
 * Drives a StreetView in a Robolectric activity against station and image servers started from the
 * stubs directories on free ports, and checks the DMI gallery's three camera pictures. Before each
 * test the servers start, the host file is written, the image cache directory is emptied, and the
 * view is built, initialised and pointed at both ports. After each test the view is finished
 * before the activity is destroyed and the servers are stopped. Tests load a station, then poll
 * the gallery's data set through waitFor with the small Callable conditions below. They move the
 * main looper on with idle() or runFor(). Tests that stop the image server start it again, so the
 * teardown has a server to stop.
 */
package com.qualelin.truevision;

import static com.qualelin.truevision.StreetViewSetup.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qualelin.R;
import com.qualelin.entity.LDPoint;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import cgtstub.streetview.ImageServer;
import cgtstub.streetview.StationServer;
import unnamed.CloudImageStore;
import unnamed.MapElement;
import unnamed.TileBitmapHolder;

/**
 * The road-photo gallery (DMI) of a DataType B station: its three cameras' pictures from the image stand-in,
 * swiping, zooming, walking along the road, the image cache and screenshots. Each test begins behind the
 * licence check, with StreetView.init().
 */
@RunWith(RobolectricTestRunner.class)
public class DmiGalleryTest {
	/**
	 * FIRST and SECOND are neighbouring stations that the forward and backward buttons move
	 * between. CITY names both the cache database and the server's image directory.
	 */
	private static final String FIRST = "000302-0-201306020815300001";
	private static final String SECOND = "000302-0-201306020815330002";
	private static final String CITY = "jiuzhai";

	private StationServer stations;
	private ImageServer images;
	private ActivityController<Activity> screen;
	private StreetView view;

	@Before
	public void openStreetView() throws Exception {
		// Port 0 lets the system choose a free port; getPort() later reads back the chosen one.
		stations = StationServer.start(0, new File("stubs/streetview/data"));
		images = ImageServer.start(0, new File("stubs/streetview/images"));
		StreetViewSetup.writeHostFile(RuntimeEnvironment.getApplication());
		// Removes any database an earlier test left, so a test has a cache only when it calls
		// createCacheDb.
		clearCacheDir();

		screen = Robolectric.buildActivity(Activity.class).setup();
		view = new StreetView(screen.get());
		screen.get().setContentView(view);
		view.init();
		StreetViewSetup.pointAt(stations.getPort(), images.getPort());
		// Runs what init() and pointAt posted to the main looper before a test starts loading.
		idle();
	}

	@After
	public void close() {
		view.finish();
		screen.pause().stop().destroy();
		images.stop();
		stations.stop();
	}

	@Test
	public void galleryShowsTheCameraPreviewsThenTheSelectedCameraComposedFromTiles() throws Exception {
		// Records the bitmap in place at the moment of the first-picture callback.
		final List<Bitmap> firstShown = new ArrayList<Bitmap>();
		view.setOnFirstDMIPictureLoadListener(new unnamed.OnFirstDMIPictureLoadListener() {
			public void onFirstDMIPictureLoad() {
				// the preview, or the big picture when a tile came before it
				firstShown.add(picture(1).getMainBitmap() != null ? picture(1).getMainBitmap() : picture(1).getSecondBitmap());
			}
		});

		view.loadStreetViewByStationId(FIRST);
		waitFor(complete(1));

		assertEquals(2, view.mCurStationInfoEx.getCount());
		// The callback fires exactly once, even though tiles keep arriving after it.
		assertEquals(1, firstShown.size());
		assertNotNull(firstShown.get(0));
		assertEquals(1, view.gallery.getSelectedItemPosition());
		Bitmap centre = shown(1);
		// Once its tiles are complete, the centre camera shows its second bitmap at the full 1392
		// x 1040. It no longer holds its main bitmap.
		assertSame(picture(1).getSecondBitmap(), centre);
		assertSize(1392, 1040, centre);
		assertNull(picture(1).getMainBitmap());
		// The side cameras are not selected, so they keep only their 256 x 190 previews and get no
		// second bitmap.
		waitFor(hasPreview(0));
		waitFor(hasPreview(2));
		assertSize(256, 190, picture(0).getMainBitmap());
		assertNull(picture(0).getSecondBitmap());
		assertSize(256, 190, picture(2).getMainBitmap());
	}

	@Test
	public void swipingLeftShowsTheRightCameraAndLoadsItsTiles() throws Exception {
		view.loadStreetViewByStationId(FIRST);
		waitFor(complete(1));
		waitFor(hasPreview(2));

		// Drags right to left from three quarters of the width to one eighth; with a 480 px
		// gallery that is 360 to 60. This selects camera 2, the camera to the right.
		swipe(view.gallery.getWidth() * 3 / 4, view.gallery.getWidth() / 8);

		assertEquals(2, view.gallery.getSelectedItemPosition());
		waitFor(complete(2));
		assertSame(picture(2).getSecondBitmap(), shown(2));
		assertSize(1392, 1040, shown(2));
	}

	@Test
	public void zoomInOutAndToALevel() throws Exception {
		view.loadStreetViewByStationId(FIRST);
		waitFor(complete(1));
		MyImageView picture = (MyImageView) view.gallery.getSelectedView();
		// The lower bound is the fit-to-view scale, and it matches zoom level 1.
		float fit = picture.getLowerBound();
		assertEquals(fit, picture.getCurrentScale(), 1e-4);
		assertEquals(1, view.getZoom());

		// Each step multiplies the scale by 1.25 and moves the level up by one. runFor(300) lets
		// the scale animation finish before the check, and once more before the next step.
		view.zoomIn();
		runFor(300);
		assertEquals(fit * 1.25f, picture.getCurrentScale(), 1e-3);
		assertEquals(2, view.getZoom());
		runFor(300);
		view.zoomOut();
		runFor(300);
		assertEquals(fit, picture.getCurrentScale(), 1e-3);
		assertEquals(1, view.getZoom());
		runFor(300);

		// Level 4 maps to the upper bound of the scale.
		view.setZoom(4);
		runFor(300);
		assertEquals(picture.getUpperBound(), picture.getCurrentScale(), 1e-3);
		assertEquals(4, view.getZoom());
		runFor(300);
		view.setZoom(1);
		runFor(300);
		assertEquals(1, view.getZoom());
	}

	@Test
	public void forwardAndBackWalkToTheNextAndPreviousStation() throws Exception {
		view.loadStreetViewByStationId(FIRST);
		waitFor(complete(1));

		// Walking on reloads the centre camera, so the test waits first for the new station id and
		// then for camera 1's tiles.
		view.findViewById(R.id.forward).performClick();
		waitFor(stationIs(SECOND));
		waitFor(complete(1));
		assertEquals(SECOND, DMIGallery.getDataSet(view.gallery).getStationId());

		view.findViewById(R.id.backward).performClick();
		waitFor(stationIs(FIRST));
		waitFor(complete(1));
	}

	@Test
	public void preloadStoresTheImagesAndCacheFirstShowsThemWithoutTheServer() throws Exception {
		// Preloaded images are stored only when the city's cache database already exists.
		File db = createCacheDb();
		LDPoint point = new LDPoint();
		point.setLongitude(103.881);
		point.setLatitude(33.161308);
		List<LDPoint> points = new ArrayList<LDPoint>();
		points.add(point);

		final List<Integer> reported = new ArrayList<Integer>();
		view.mPreloadDataListener = new PreloadDataListener() {
			public void stationPreload(int status) {
			}

			public void imagePreload(int status) {
				reported.add(status);
			}
		};

		view.preloadStreetViewByPosition(points, CITY);
		// Three previews plus thirty tiles for each of the three cameras gives 3 + 3 * 30 = 93
		// distinct file names.
		waitFor(imageRows(db, 3 + 3 * 30));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !reported.isEmpty();
			}
		});
		// the preload index of the point, here the first
		assertEquals(Integer.valueOf(0), reported.get(0));

		// With the image server stopped, the cache-first load can get its pictures only from the
		// database.
		images.stop();
		view.loadStreetViewByStationIdWithCache(FIRST, CITY);
		waitFor(complete(1));
		assertSize(1392, 1040, shown(1));
		waitFor(hasPreview(0));
		waitFor(hasPreview(2));
		// Starts the image server again, so the teardown has a server to stop.
		images = ImageServer.start(0, new File("stubs/streetview/images"));
	}

	@Test
	public void cacheFirstKeepsWhatItDownloaded() throws Exception {
		File db = createCacheDb();

		view.loadStreetViewByStationIdWithCache(FIRST, CITY);
		waitFor(complete(1));
		// Showing camera 1 stores the three previews and camera 1's thirty tiles: 33 names.
		waitFor(imageRows(db, 3 + 30));

		// what was stored is the server's file, by the file name of its address
		String camera = ((MapElement) DMIGallery.getCurrentStationInfo(view.gallery).getNodes().get(1)).getName();
		// Compares two of the stored tiles byte for byte with the files the server sent.
		for (String name : new String[] { "000302-" + camera + "-201306020815300001-B-2-0-0-0.jpg",
				"000302-" + camera + "-201306020815300001-B-2-3-4-5.jpg" }) {
			byte[] served = Files.readAllBytes(new File("stubs/streetview/images/ImageTile_MMS256_" + CITY, name).toPath());
			assertArrayEquals(served, storedImage(db, name));
		}
	}

	@Test
	public void screenshotOfTheGalleryGoesToTheListenerAndSaveWritesIt() throws Exception {
		final List<Bitmap> shots = new ArrayList<Bitmap>();
		view.setScreenshotListener(new ScreenshotListener() {
			public void screenshot(Bitmap b) {
				shots.add(b);
			}
		});
		view.loadStreetViewByStationId(FIRST);
		waitFor(complete(1));

		// The listener is called within getScreenshot() itself, because the count is checked with
		// no waiting.
		view.getScreenshot();
		assertEquals(1, shots.size());
		assertEquals(view.getWidth(), shots.get(0).getWidth());
		assertEquals(view.getHeight(), shots.get(0).getHeight());

		// save() writes the picture to a file named share in the app's files directory.
		assertTrue(view.save());
		File share = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share");
		assertTrue(share.length() > 0);
	}

	@Test
	public void walkingOnKeepsTheCameraThatWasShown() throws Exception {
		view.loadStreetViewByStationId(FIRST);
		waitFor(complete(1));
		// Selects camera 2 and waits until its tiles are composed before walking on.
		view.gallery.setSelection(2);
		waitFor(complete(2));

		view.findViewById(R.id.forward).performClick();
		waitFor(stationIs(SECOND));
		waitFor(complete(2));
		assertEquals(2, view.gallery.getSelectedItemPosition());
		assertSize(1392, 1040, shown(2));
	}

	@Test
	public void withoutTheImageServerTheGalleryStaysEmpty() throws Exception {
		final List<Boolean> firstShown = new ArrayList<Boolean>();
		view.setOnFirstDMIPictureLoadListener(new unnamed.OnFirstDMIPictureLoadListener() {
			public void onFirstDMIPictureLoad() {
				firstShown.add(true);
			}
		});
		images.stop();

		view.loadStreetViewByStationId(FIRST);
		// Waits only for the station info, because no picture ever arrives. The loop then gives
		// the failed downloads about half a second to finish.
		waitFor(stationIs(FIRST));
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(firstShown.isEmpty());
		for (int i = 0; i < 3; i++) {
			assertNull(picture(i).getMainBitmap());
			assertNull(picture(i).getSecondBitmap());
		}
		images = ImageServer.start(0, new File("stubs/streetview/images"));
	}

	@Test
	public void noStreetViewAtTheNextPlaceClearsTheGallery() throws Exception {
		final List<Boolean> none = new ArrayList<Boolean>();
		view.setOnNoTrueVisionListener(new OnNoTrueVisionListener() {
			public void noTrueVision(boolean b) {
				none.add(b);
			}
		});
		view.loadStreetViewByStationId(FIRST);
		waitFor(complete(1));

		// The station server has no station at this position.
		view.loadStreetViewByPosition(100.0, 30.0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.contains(true);
			}
		});
		assertNull(DMIGallery.getDataSet(view.gallery).getStationId());
		for (int i = 0; i < 3; i++) {
			assertNull(picture(i).getMainBitmap());
			assertNull(picture(i).getSecondBitmap());
			assertNull(shown(i));
		}
		// The DMI layout is hidden as well as emptied.
		assertEquals(View.GONE, view.mDmiRelativeLayout.getVisibility());
	}

	@Test
	public void cacheFirstWithoutADataPackageStillShowsThePictures() throws Exception {
		// There is no cache database here, so the pictures still show and the directory stays
		// empty: nothing is stored.
		view.loadStreetViewByStationIdWithCache(FIRST, CITY);
		waitFor(complete(1));
		assertEquals(0, cacheDir().list().length);
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * The directory of the image cache: <external storage>/panoViewSDK/cloudData, kept in a static of CloudImageStore
	 * from its first use on. Robolectric gives each test its own external storage, so it is read from there.
	 */
	private static File cacheDir() throws Exception {
		// Creating an instance first makes sure the static dataDir has been set before it is read
		// by reflection.
		new CloudImageStore();
		Field dir = CloudImageStore.class.getDeclaredField("dataDir");
		dir.setAccessible(true);
		File f = (File) dir.get(null);
		// Creates the directory, so that list() and listFiles() on it return arrays rather than
		// null.
		f.mkdirs();
		return f;
	}

	private static void clearCacheDir() throws Exception {
		File[] files = cacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** the city's image cache exists only once a data package was put there */
	private static File createCacheDb() throws Exception {
		// Opening and closing the database creates an empty file named panoview_<city>_1.
		File db = new File(cacheDir(), "panoview_" + CITY + "_1");
		SQLiteDatabase.openOrCreateDatabase(db, null).close();
		return db;
	}

	private static Callable<Boolean> imageRows(final File db, final int rows) {
		return new Callable<Boolean>() {
			public Boolean call() {
				SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
				try {
					// Counts distinct names, so the same file stored twice counts once.
					Cursor c = d.rawQuery("SELECT count(DISTINCT filename) FROM TrueMapImage", null);
					c.moveToFirst();
					int n = c.getInt(0);
					c.close();
					return n == rows;
				} catch (RuntimeException e) {
					return false;
				} finally {
					d.close();
				}
			}
		};
	}

	private static byte[] storedImage(File db, String name) {
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		try {
			Cursor c = d.rawQuery("SELECT image FROM TrueMapImage WHERE filename=?", new String[] { name });
			// Returns null when no row has that name.
			byte[] image = c.moveToFirst() ? c.getBlob(0) : null;
			c.close();
			return image;
		} finally {
			d.close();
		}
	}

	private TileBitmapHolder picture(int camera) {
		return (TileBitmapHolder) DMIGallery.getDataSet(view.gallery).getItems().get(camera);
	}

	private Callable<Boolean> complete(final int camera) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A grid entry of 0 marks a tile not yet in place. The camera is complete only
				// when every entry is non-zero and the view shows the second bitmap.
				int[][] grid = picture(camera).grid;
				for (int[] column : grid) {
					for (int tile : column) {
						if (tile == 0) {
							return false;
						}
					}
				}
				return shown(camera) == picture(camera).getSecondBitmap();
			}
		};
	}

	private Callable<Boolean> hasPreview(final int camera) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The preview must exist and be the bitmap the camera's view displays.
				return picture(camera).getMainBitmap() != null && shown(camera) == picture(camera).getMainBitmap();
			}
		};
	}

	private Callable<Boolean> stationIs(final String id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The station info is null until the first station has loaded.
				return view.mCurStationInfoEx != null && id.equals(view.mCurStationInfoEx.getStationId());
			}
		};
	}

	/** the picture the gallery shows for a camera, null when that camera's view is not laid out */
	private Bitmap shown(int camera) {
		// Child indexes count from the first visible position. If that position is 1, camera 2 is
		// child 1. An index out of range gives null, which fails the instanceof check.
		View child = view.gallery.getChildAt(camera - view.gallery.getFirstVisiblePosition());
		if (!(child instanceof MyImageView) || ((MyImageView) child).getDrawable() == null) {
			return null;
		}
		return ((BitmapDrawable) ((MyImageView) child).getDrawable()).getBitmap();
	}

	private static void assertSize(int width, int height, Bitmap b) {
		assertNotNull(b);
		assertEquals(width, b.getWidth());
		assertEquals(height, b.getHeight());
	}

	private void swipe(int fromX, int toX) throws InterruptedException {
		int y = view.gallery.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		view.gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Ten moves, evenly spaced and 10 ms apart; from 360 to 60 each move is 30 px. The final
		// runFor(1000) lets the fling settle.
		for (int i = 1; i <= 10; i++) {
			runFor(10);
			view.gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		view.gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
		runFor(1000);
	}

	/**
	 * Lets time pass in small steps and runs what falls due. The gallery's and the pictures' animations post
	 * themselves again at once until their time is up (the gallery's by the looper's clock, the pictures' by the
	 * wall clock), so idle() would never end while one runs.
	 */
	private static void runFor(int millis) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each 5 ms step both sleeps and advances the looper clock, which serves both kinds of
		// animation. It runs at most 50 tasks per step, so a task that posts itself again cannot
		// keep the loop going for ever. For example, runFor(300) takes 60 steps.
		for (int t = 0; t < millis; t += 5) {
			Thread.sleep(5);
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
			for (int i = 0; i < 50 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
		}
	}

	private static void idle() {
		// Runs every task already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
