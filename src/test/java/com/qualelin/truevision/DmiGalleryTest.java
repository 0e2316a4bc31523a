package com.qualelin.truevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qualelin.R;
import com.qualelin.entity.LDPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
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

import cgtstub.streetview.ImageServer;
import cgtstub.streetview.StationServer;
import unnamed.KeyValuePair;
import unnamed.MapConfig;
import unnamed.TileBitmapHolder;

/**
 * The road-photo gallery (DMI) of a DataType B station: its three cameras' pictures from the image stand-in,
 * swiping, zooming, walking along the road, the image cache and screenshots. Each test begins behind the
 * licence check, with StreetView.init().
 */
@RunWith(RobolectricTestRunner.class)
public class DmiGalleryTest {
	private static final String FIRST = "000302-0-201306020815300001";
	private static final String SECOND = "000302-0-201306020815330002";
	private static final String CITY = "jiuzhai";

	private StationServer stations;
	private ImageServer images;
	private ActivityController<Activity> screen;
	private StreetView view;

	@Before
	public void openStreetView() throws Exception {
		stations = StationServer.start(0, new File("stubs/streetview/data"));
		images = ImageServer.start(0, new File("stubs/streetview/images"));
		// the host file the library reads: station host and image host
		Context app = RuntimeEnvironment.getApplication();
		KeyValuePair hosts = new KeyValuePair();
		hosts.setKey("127.0.0.1");
		hosts.setValue("127.0.0.1");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getFilesDir(), "truemapht")));
		out.writeObject(hosts);
		out.close();
		clearCacheDir();

		screen = Robolectric.buildActivity(Activity.class).setup();
		view = new StreetView(screen.get());
		screen.get().setContentView(view);
		view.init();
		pointAt(stations.getPort(), images.getPort());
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
		final List<Bitmap> firstShown = new ArrayList<Bitmap>();
		view.setOnFirstDMIPictureLoadListener(new unnamed.OnFirstDMIPictureLoadListener() {
			public void onFirstDMIPictureLoad() {
				firstShown.add(picture(1).getMainBitmap());
			}
		});

		view.loadStreetViewByStationId(FIRST);
		waitFor(complete(1));

		assertEquals(2, view.mCurStationInfoEx.getCount());
		assertEquals(1, firstShown.size());
		assertSize(256, 190, firstShown.get(0));
		assertEquals(1, view.gallery.getSelectedItemPosition());
		Bitmap centre = shown(1);
		assertSame(picture(1).getSecondBitmap(), centre);
		assertSize(1392, 1040, centre);
		assertNull(picture(1).getMainBitmap());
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
		assertEquals(1, view.getZoom());

		view.zoomIn();
		animate();
		assertEquals(2, view.getZoom());
		view.zoomIn();
		animate();
		assertEquals(3, view.getZoom());
		view.zoomOut();
		animate();
		assertEquals(2, view.getZoom());

		view.setZoom(4);
		animate();
		assertEquals(4, view.getZoom());
		view.setZoom(1);
		animate();
		assertEquals(1, view.getZoom());
	}

	@Test
	public void forwardAndBackWalkToTheNextAndPreviousStation() throws Exception {
		view.loadStreetViewByStationId(FIRST);
		waitFor(complete(1));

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
		File db = createCacheDb();
		LDPoint point = new LDPoint();
		point.setLongitude(103.881);
		point.setLatitude(33.161308);
		List<LDPoint> points = new ArrayList<LDPoint>();
		points.add(point);

		view.preloadStreetViewByPosition(points, CITY);
		waitFor(imageRows(db, 3 + 3 * 30));

		images.stop();
		view.loadStreetViewByStationIdWithCache(FIRST, CITY);
		waitFor(complete(1));
		assertSize(1392, 1040, shown(1));
		waitFor(hasPreview(0));
		waitFor(hasPreview(2));
		images = ImageServer.start(0, new File("stubs/streetview/images"));
	}

	@Test
	public void cacheFirstKeepsWhatItDownloaded() throws Exception {
		File db = createCacheDb();

		view.loadStreetViewByStationIdWithCache(FIRST, CITY);
		waitFor(complete(1));
		waitFor(imageRows(db, 3 + 30));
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

		view.getScreenshot();
		assertEquals(1, shots.size());
		assertEquals(view.getWidth(), shots.get(0).getWidth());
		assertEquals(view.getHeight(), shots.get(0).getHeight());

		assertTrue(view.save());
		File share = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share");
		assertTrue(share.length() > 0);
	}

	// ---------------------------------------------------------------------------------------------

	private static void pointAt(int stationPort, int imagePort) {
		MapConfig.initMmsTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSeqPanoTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSinglePanoTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSeqPanoETileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSeqPanoFTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSeqPanoGTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
	}

	private static File cacheDir() {
		return new File(Environment.getExternalStorageDirectory(), "panoViewSDK" + File.separator + "cloudData");
	}

	private static void clearCacheDir() {
		File[] files = cacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** the city's image cache exists only once a data package was put there */
	private static File createCacheDb() {
		cacheDir().mkdirs();
		File db = new File(cacheDir(), "panoview_" + CITY + "_1");
		SQLiteDatabase.openOrCreateDatabase(db, null).close();
		return db;
	}

	private static Callable<Boolean> imageRows(final File db, final int rows) {
		return new Callable<Boolean>() {
			public Boolean call() {
				SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
				try {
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

	private TileBitmapHolder picture(int camera) {
		return (TileBitmapHolder) DMIGallery.getDataSet(view.gallery).getItems().get(camera);
	}

	private Callable<Boolean> complete(final int camera) {
		return new Callable<Boolean>() {
			public Boolean call() {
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
				return picture(camera).getMainBitmap() != null && shown(camera) == picture(camera).getMainBitmap();
			}
		};
	}

	private Callable<Boolean> stationIs(final String id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.mCurStationInfoEx != null && id.equals(view.mCurStationInfoEx.getStationId());
			}
		};
	}

	/** the picture the gallery shows for a camera, null when that camera's view is not laid out */
	private Bitmap shown(int camera) {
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

	private void swipe(int fromX, int toX) {
		int y = view.gallery.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		view.gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			view.gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		view.gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** lets the 200 ms zoom animation run */
	private static void animate() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** lets the station and image threads work and runs what they hand to the main thread */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.call());
	}
}
