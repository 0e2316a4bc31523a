/*
 * Drives the street-view widget inside a Robolectric activity against local station and image
 * servers, checking how its panorama renderer handles loading, turning, zooming, walking, markers,
 * routes, the gyroscope, screenshots and preloading. Each test loads a station and blocks in
 * shows() until the first-picture listener has recorded that station id. After that, open() or
 * surface() hands the renderer a GL10 proxy on the view's GL thread through onGlThread.
 * drawFrame() clears the recorded draws and binds, runs one onDrawFrame on that thread, then idles
 * the main looper, so assertions read drawnElements and boundTextures from exactly one frame.
 * Headings are compared through turned(), which folds any difference into -180..180.
 */
package com.qualelin.truevision;

import static com.qualelin.truevision.StreetViewSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualelin.R;
import com.qualelin.TV.Station.Marker;
import com.qualelin.entity.LDPoint;
import com.qualelin.entity.LDRoute;
import com.qualelin.entity.LDRoutePoint;
import com.qualelin.entity.PanoramaMarker;
import com.qualelin.panorama.frame.PLSurfaceView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import cgtstub.streetview.ImageServer;
import cgtstub.streetview.StationServer;
import unnamed.Constants;
import unnamed.GlInterceptor;
import unnamed.TileIndex;
import unnamed.TileRegistry;

/**
 * The panorama view (PLSurfaceView and its renderer) for stations of DataType C to G, against the station and image
 * stand-ins. Robolectric gives the view no GL surface, so where a job needs one the test hands the renderer a GL
 * stand-in on the view's own GL thread, as GLSurfaceView would. Each test begins behind the licence check, with
 * StreetView.init().
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramaTest {
	/**
	 * Station ids in the order the tests walk them: FIRST, SECOND and THIRD follow each other
	 * along one road, and the arrow at JUNCTION leads onto NORTH_ROAD.
	 */
	private static final String FIRST = "000301-0-201305140930120001";
	private static final String SECOND = "000301-0-201305140930150002";
	private static final String THIRD = "000301-0-201305140930180003";
	private static final String JUNCTION = "000301-0-201305140930210004";
	private static final String NORTH_ROAD = "000303-0-201404180702100001";
	/**
	 * City code passed to the cache-first, route and preload loads; it also names the cache
	 * database file built by createCacheDb.
	 */
	private static final String CITY = "jiuzhai";

	private StationServer stations;
	private ImageServer images;
	private ActivityController<Activity> screen;
	private StreetView view;
	/**
	 * Station id current at each first-picture callback, in arrival order; shows() polls this
	 * list.
	 */
	private final List<String> firstPictures = new ArrayList<String>();
	/**
	 * How many firstPictures entries the last shows() consumed, so showing the same station again
	 * still needs a new callback; it starts at 0 because JUnit builds a new instance for each
	 * test.
	 */
	private int shownBefore;
	/** what the GL stand-in was asked to draw: the vertices of every glDrawElements, and the textures bound */
	private final List<float[]> drawnElements = new ArrayList<float[]>();
	private final List<Integer> boundTextures = new ArrayList<Integer>();
	/**
	 * The GL handed to the renderer: a GlInterceptor wrapping the proxy from glStandIn(), built
	 * once per test so every surface and frame call shares one texture counter.
	 */
	private GL10 gl;

	@Before
	public void openStreetView() throws Exception {
		// Cache directories and the tile registry are reset before each test, so tile and cache
		// assertions only see this test's requests.
		StreetViewSetup.forgetCacheDirs();
		// Both servers start on port 0; their actual ports are read back with getPort() and handed
		// on by pointAt after init().
		stations = StationServer.start(0, new File("stubs/streetview/data"));
		images = ImageServer.start(0, new File("stubs/streetview/images"));
		StreetViewSetup.writeHostFile(RuntimeEnvironment.getApplication());
		TileRegistry.clearTiles();
		gl = new GlInterceptor(glStandIn());

		screen = Robolectric.buildActivity(Activity.class).setup();
		view = new StreetView(screen.get());
		screen.get().setContentView(view);
		view.init();
		StreetViewSetup.pointAt(stations.getPort(), images.getPort());
		// Records the current station id at each first-picture callback; shows() waits on this.
		view.setOnFirstPanoPicLoadListener(new unnamed.OnFirstPanoPicLoadListener() {
			public void onFirstPanoPicLoad() {
				firstPictures.add(view.mCurStationInfoEx.getStationId());
			}
		});
		// Runs what init() and setContentView posted to the main looper before the test body
		// starts.
		idle();
	}

	@After
	public void close() {
		// Order: finish the view, then take the activity through pause, stop and destroy, then
		// stop both servers.
		view.finish();
		screen.pause().stop().destroy();
		images.stop();
		stations.stop();
	}

	@Test
	public void aStationShowsItsPreviewAsSixFacesAndAsksForTheTilesInView() throws Exception {
		// Created first, so the images this load fetches are recorded in a fresh, empty database
		// that cachedImages can read.
		File db = createCacheDb();
		// The surface is given before loading, at the widget's size rather than the panorama's,
		// because no station is open yet.
		surface(view.getWidth(), view.getHeight());

		view.loadStreetViewByStationIdWithCache(SECOND, CITY);
		shows(SECOND);

		assertEquals(3, view.mCurStationInfoEx.getCount());
		assertEquals(View.VISIBLE, panorama().getVisibility());
		assertEquals(View.GONE, view.mDmiRelativeLayout.getVisibility());
		assertEquals(View.GONE, view.mProgressBar.getVisibility());
		// the preview's six faces are six textures, the first six drawn
		drawFrame();
		assertEquals(6, new HashSet<Integer>(boundTextures.subList(0, 6)).size());
		assertFalse(boundTextures.subList(0, 6).contains(0));
		// the station faces along its road (heading 0 is its yaw), so the tiles in view lie on the side faces 1 and 4
		// (tileX 0 and 3, headings 270..90) and the top face 5 (tileX 4)
		Set<String> wanted = new HashSet<String>();
		wanted.add("000301-V-201305140930150002-C-2-0-0-0.jpg");
		for (Object o : TileRegistry.tiles) {
			TileIndex t = (TileIndex) o;
			assertTrue(t.tileX == 0 || t.tileX == 3 || t.tileX == 4);
			wanted.add("000301-" + (t.tileX + 1) + "-201305140930150002-C-2-3-" + t.tileY / 2 + "-" + t.tileY % 2 + ".jpg");
		}
		// The set holds the preview plus tile names, so a size above 4 means at least four
		// distinct tiles were asked for.
		assertTrue(wanted.size() > 4);
		// cachedImages demands an exact match, so an extra download keeps the wait failing as
		// surely as a missing one.
		waitFor(cachedImages(db, wanted));
	}

	@Test
	public void draggingAndFlingingTurnTheViewAndTellTheYawAndAngleListeners() throws Exception {
		// The last yaw heard must equal element 0 of the last angle array, and the first yaw heard
		// must be the starting heading.
		final List<Float> yaws = new ArrayList<Float>();
		final List<double[]> angles = new ArrayList<double[]>();
		view.setYawChangeListener(new YawChangeListener() {
			public void yawChange(float yaw) {
				yaws.add(yaw);
			}
		});
		view.setAngleChangeListener(new AngleChangeListener() {
			public void angleChange(double[] a) {
				angles.add(a);
			}
		});
		open(SECOND);
		float start = renderer().getHeading();

		int x = panorama().getWidth() / 2;
		int y = panorama().getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		// One drag of 130 px in two moves, lifted 400 ms after it began in event time.
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		touch(down, down + 30, MotionEvent.ACTION_MOVE, x + 30, y);
		Thread.sleep(20);
		touch(down, down + 60, MotionEvent.ACTION_MOVE, x + 130, y);
		touch(down, down + 400, MotionEvent.ACTION_UP, x + 130, y);

		// 130 px to the right at 5 px a degree: the view turns 26 degrees to the left
		assertEquals(-26, turned(start, renderer().getHeading()), 0.01);
		assertFalse(yaws.isEmpty());
		assertEquals(yaws.get(yaws.size() - 1), angles.get(angles.size() - 1)[0], 0.001);
		assertEquals(start, yaws.get(0), 0.001);

		// a quick swipe keeps turning after the finger has left
		Thread.sleep(20);
		float beforeFling = renderer().getHeading();
		down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		// A 100 px left swipe within 20 ms of event time, quick enough to be taken as a fling.
		touch(down, down + 10, MotionEvent.ACTION_MOVE, x - 50, y);
		touch(down, down + 20, MotionEvent.ACTION_UP, x - 100, y);
		float afterSwipe = renderer().getHeading();
		// Idling the main looper for a second runs the fling's posted steps. The heading must move
		// by more than 1 degree after the finger lifts, and the swipe itself must also have turned
		// it by more than 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(afterSwipe, renderer().getHeading(), 1);
		assertNotEquals(beforeFling, afterSwipe, 1);
	}

	@Test
	public void theViewTurnsToGivenAnglesAndTowardsAPlace() throws Exception {
		open(SECOND);

		// The array is heading then pitch, and both apply at once without drawing a frame.
		view.setStreetViewAngle(new double[] { 120, 30 });
		assertEquals(120, renderer().getHeading(), 0.001);
		assertEquals(30, renderer().getPitch(), 0.001);

		view.setRotateYawPitch(200, 40);
		assertEquals(200, renderer().getHeading(), 0.001);
		assertEquals(40, renderer().getPitch(), 0.001);

		// due north of the station, whose yaw is 90: 270 degrees from its heading
		view.aimToLocation(103.880085, 33.1620);
		assertEquals(270, renderer().getHeading(), 0.001);

		// goLeft, goRight and goUpward each move by a step; only the sign of each change is
		// checked, with short sleeps between the calls.
		view.goLeft();
		float left = renderer().getHeading();
		assertTrue(turned(270, left) < 0);
		Thread.sleep(20);
		view.goRight();
		assertTrue(turned(left, renderer().getHeading()) > 0);
		Thread.sleep(20);
		float pitch = renderer().getPitch();
		view.goUpward();
		assertTrue(renderer().getPitch() > pitch);
	}

	@Test
	public void zoomStepsBetweenTheFourLevelsAndZoomedInDragsTurnLess() throws Exception {
		open(SECOND);
		// A freshly opened station starts at zoom level 1.
		assertEquals(1, view.getZoom());

		view.zoomIn();
		assertEquals(2, view.getZoom());
		// setZoom(4) followed by zoomIn stays at 4, and setZoom(0) below gives 1, so levels are
		// held within 1..4.
		view.setZoom(4);
		view.zoomIn();
		assertEquals(4, view.getZoom());
		view.zoomOut();
		assertEquals(3, view.getZoom());

		float start = renderer().getHeading();
		drag(100);
		// at level 3 the view is half as wide as at level 1, and so is a drag's turn
		assertEquals(-10, turned(start, renderer().getHeading()), 0.01);

		view.setZoom(0);
		assertEquals(1, view.getZoom());
		start = renderer().getHeading();
		drag(100);
		// The same 100 px drag at level 1 turns 20 degrees, i.e. 5 px a degree as in the drag
		// test.
		assertEquals(-20, turned(start, renderer().getHeading()), 0.01);
	}

	@Test
	public void tappingTheArrowAheadWalksToTheNextStation() throws Exception {
		// Each joints list is copied at the moment of the callback.
		final List<List> joints = new ArrayList<List>();
		view.setOnReturnJointListener(new OnReturnJointListener() {
			public void getJoints(List list) {
				joints.add(new ArrayList(list));
			}
		});
		open(SECOND);
		// A frame is drawn before the tap, so the tap is tested against a rendered frame with its
		// arrows placed.
		drawFrame();

		// The tap lands at the horizontal centre, 65% of the way down, where the arrow ahead is
		// hit; the 300 ms idle lets the walk's posted work run.
		tap(panorama().getWidth() / 2, panorama().getHeight() * 65 / 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		shows(THIRD);
		// the arrows in order of their angle from the station's heading: Next ahead (0), Previous behind (180)
		assertEquals(1, joints.size());
		assertEquals(THIRD, joints.get(0).get(0));
		assertEquals(FIRST, joints.get(0).get(1));
	}

	@Test
	public void aJunctionArrowLeadsOntoTheOtherRoad() throws Exception {
		open(JUNCTION);
		// At the junction, facing heading 270 puts the arrow onto the other road under the centre
		// tap.
		view.setRotateYawPitch(270, 10);
		drawFrame();

		tap(panorama().getWidth() / 2, panorama().getHeight() * 65 / 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		shows(NORTH_ROAD);
		// The station on the other road reports a count of 4.
		assertEquals(4, view.mCurStationInfoEx.getCount());
	}

	@Test
	public void goAheadAndBackWalkAlongTheRoadOrSayThereIsNoStreetView() throws Exception {
		open(FIRST);
		drawFrame();

		// FIRST has nothing behind it, so goBack only raises a toast and does not walk.
		view.goBack();
		assertEquals("后方没有实景", ShadowToast.getTextOfLatestToast());

		view.goAhead();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		shows(SECOND);

		drawFrame();
		view.goBack();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		shows(FIRST);

		// Turned round at FIRST, goAhead finds nothing in that direction and raises a toast
		// instead of walking.
		view.setRotateYawPitch(180, 10);
		drawFrame();
		view.goAhead();
		assertEquals("该方向没有实景", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void markersStandWhereTheyAreAndATapOnOneTellsItsIndex() throws Exception {
		final List<Integer> clicked = new ArrayList<Integer>();
		view.setOnClickMarkerListener(new OnClickMarkerListener() {
			public void click(int index) {
				clicked.add(index);
			}
		});
		open(SECOND);

		List<Marker> markers = new ArrayList<Marker>();
		// Two markers on the same latitude at different longitudes, in the list order that later
		// gives the click index.
		markers.add(marker("学校", 103.8798, 33.161296));
		markers.add(marker("加油站", 103.8803, 33.161296));
		view.addMarker(markers);
		settle();
		// placed again once the views have their size
		panorama().refreshView();
		settle();

		// nearest first: the filling station 21 m ahead, the school 28 m behind
		assertEquals(2, view.mMarkViewList.size());
		View ahead = (View) view.mMarkViewList.get(0);
		View behind = (View) view.mMarkViewList.get(1);
		TextView name = (TextView) ahead.findViewById(R.id.bn_name);
		assertEquals("加油站  21米", name.getText().toString());
		assertEquals(View.VISIBLE, ahead.getVisibility());
		// The marker out of view is INVISIBLE rather than GONE, so it stays laid out.
		assertEquals(View.INVISIBLE, behind.getVisibility());
		int centre = ahead.getLeft() + ahead.getWidth() / 2;
		// Its centre lies within 2 px of the panorama's horizontal centre, and its bottom edge is
		// below the middle.
		assertEquals(panorama().getWidth() / 2, centre, 2);
		assertTrue(ahead.getBottom() > panorama().getHeight() / 2);

		// Clicking the name reports index 1, the filling station's place in the list passed to
		// addMarker.
		name.performClick();
		assertEquals(1, clicked.size());
		assertEquals(1, clicked.get(0).intValue());

		// turned round, the school is in view and the filling station is not
		view.setRotateYawPitch(180, 10);
		panorama().refreshView();
		settle();
		assertEquals(View.INVISIBLE, ahead.getVisibility());
		assertEquals(View.VISIBLE, behind.getVisibility());
	}

	@Test
	public void panoramaMarkersAreDrawnAtTheirYawUntilCleared() throws Exception {
		open(SECOND);
		List<PanoramaMarker> list = new ArrayList<PanoramaMarker>();
		// Markers at yaw 0 and 90, expected to be drawn in list order.
		list.add(panoramaMarker(0));
		list.add(panoramaMarker(90));

		view.addPanoramaMarker(list);
		settle();
		drawFrame();

		// Exactly two glDrawElements calls in the frame, one per marker; yawOf recovers each
		// quad's heading from the recorded vertices.
		assertEquals(2, drawnElements.size());
		assertEquals(0, yawOf(drawnElements.get(0)), 0.01);
		assertEquals(90, yawOf(drawnElements.get(1)), 0.01);

		view.clearPanoramaMarker();
		settle();
		drawFrame();
		// After clearing, the next frame makes no glDrawElements call at all.
		assertEquals(0, drawnElements.size());
	}

	@Test
	public void aRouteTurnsTheViewAlongItAndShowsTheNextCrossing() throws Exception {
		final List<Integer> crossings = new ArrayList<Integer>();
		view.setOnCrossingTypeListener(new OnCrossingTypeListener() {
			public void fetchCrossingType(int type) {
				crossings.add(type);
			}
		});
		// Navigation mode is switched on before the route is loaded.
		view.setIsNavi(true);
		LDRoute route = new LDRoute();
		List<LDRoutePoint> points = new ArrayList<LDRoutePoint>();
		// The route runs east to a LEFT crossing at point 2, then north to DEST at point 4;
		// crossIndexes lists points 0, 2 and 4.
		points.add(routePoint(103.8797, 33.161293, 0));
		points.add(routePoint(103.8800, 33.161296, 0));
		points.add(routePoint(103.8807, 33.161305, LDRoutePoint.LEFT));
		points.add(routePoint(103.880702, 33.161605, 0));
		points.add(routePoint(103.880704, 33.161905, LDRoutePoint.DEST));
		List<Integer> crossIndexes = new ArrayList<Integer>();
		crossIndexes.add(0);
		crossIndexes.add(2);
		crossIndexes.add(4);
		route.setLdRoutePointList(points);
		route.setCrossIndexList(crossIndexes);

		// The load position equals point 2's coordinates, so the next crossing after it is point
		// 4, DEST, and that is what the listener hears.
		view.loadCrossStreetViewByPosition(103.8807, 33.161305, route, CITY);
		shows(JUNCTION);

		assertTrue(view.getIsNavi());
		// at the junction the route turns north: 0 degrees, so 270 from the station's yaw of 90
		assertEquals(270, renderer().getHeading(), 0.01);
		assertEquals(1, crossings.size());
		assertEquals(LDRoutePoint.DEST, crossings.get(0).intValue());
		View icon = view.findViewById(R.id.iv_cross_type);
		// The crossing icon's background must come from the destination drawable.
		assertEquals(R.drawable.qualelin_streetview_cross_dest, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void beforeATurnTheCrossingAheadIsShown() throws Exception {
		final List<Integer> crossings = new ArrayList<Integer>();
		view.setOnCrossingTypeListener(new OnCrossingTypeListener() {
			public void fetchCrossingType(int type) {
				crossings.add(type);
			}
		});
		LDRoute route = new LDRoute();
		List<LDRoutePoint> points = new ArrayList<LDRoutePoint>();
		// Here point 2, the LEFT crossing, lies east of the load position, so the junction station
		// comes before the turn.
		points.add(routePoint(103.8797, 33.161293, 0));
		points.add(routePoint(103.8804, 33.161302, 0));
		points.add(routePoint(103.881, 33.161308, LDRoutePoint.LEFT));
		points.add(routePoint(103.881, 33.161605, 0));
		points.add(routePoint(103.881, 33.161905, LDRoutePoint.DEST));
		route.setLdRoutePointList(points);
		route.setCrossIndexList(Arrays.asList(0, 2, 4));

		// the junction station lies on the last stretch before the left turn
		view.loadCrossStreetViewByPosition(103.8807, 33.161305, route, CITY);
		shows(JUNCTION);

		// Exactly one crossing is heard, LEFT; navigation mode is not switched on in this test.
		assertEquals(Arrays.asList(LDRoutePoint.LEFT), crossings);
	}

	@Test
	public void theGyroscopeTurnsTheViewWhileSwitchedOn() throws Exception {
		// A gyroscope is registered with the shadow sensor manager before the station opens, so
		// the view can find one.
		SensorManager sensors = (SensorManager) view.mContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).addSensor(gyroscope);
		open(SECOND);
		float start = renderer().getHeading();

		// The toggle switches gyroscope steering on. Two events one second apart at 0.5 rad/s on
		// the second axis turn the heading by about -28.65 degrees.
		view.findViewById(R.id.toggle).performClick();
		shadowOf(sensors).sendSensorEventToListeners(gyro(gyroscope, 1000000000L, 0.5f));
		shadowOf(sensors).sendSensorEventToListeners(gyro(gyroscope, 2000000000L, 0.5f));

		// half a radian a second for one second, turning the device to the left
		assertEquals(-Math.toDegrees(0.5), turned(start, renderer().getHeading()), 0.01);

		// Switched off, a further event leaves the heading unchanged.
		view.findViewById(R.id.toggle).performClick();
		float off = renderer().getHeading();
		shadowOf(sensors).sendSensorEventToListeners(gyro(gyroscope, 3000000000L, 0.5f));
		assertEquals(off, renderer().getHeading(), 0.001);

		// switched on again: the first event only starts the clock, the time it was off is not turned
		view.findViewById(R.id.toggle).performClick();
		shadowOf(sensors).sendSensorEventToListeners(gyro(gyroscope, 9000000000L, 0.5f));
		assertEquals(off, renderer().getHeading(), 0.001);
		shadowOf(sensors).sendSensorEventToListeners(gyro(gyroscope, 10000000000L, 0.5f));
		assertEquals(-Math.toDegrees(0.5), turned(off, renderer().getHeading()), 0.01);
	}

	@Test
	public void withoutAGyroscopeTheUserIsTold() throws Exception {
		// No gyroscope was added to the sensor manager in this test, so openGyroscope only raises
		// a toast.
		open(SECOND);
		view.openGyroscope();
		assertEquals("您的设备不支持陀螺仪", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aScreenshotIsTheFrameTheTopRowFirstAndSaveWritesIt() throws Exception {
		final List<Bitmap> shots = new ArrayList<Bitmap>();
		view.setScreenshotListener(new ScreenshotListener() {
			public void screenshot(Bitmap b) {
				shots.add(b);
			}
		});
		open(SECOND);

		// The screenshot arrives through the listener, so the main looper is idled and then the
		// test polls until one bitmap has come.
		view.getScreenshot();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shots.size() == 1;
			}
		});

		Bitmap shot = shots.get(0);
		// The shot has the panorama's size.
		assertEquals(panorama().getWidth(), shot.getWidth());
		assertEquals(panorama().getHeight(), shot.getHeight());
		// the stand-in's frame: the bottom row red, the rest blue
		assertEquals(Color.BLUE, shot.getPixel(0, 0));
		assertEquals(Color.RED, shot.getPixel(0, shot.getHeight() - 1));

		// The share file is deleted first, so a non-empty file afterwards must come from save().
		File share = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share");
		share.delete();
		// save() returns true at once and the file is written later; the wait polls its length.
		assertTrue(view.save());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share.length() > 0;
			}
		});
	}

	@Test
	public void preloadingStoresEachPointsPreviewThenMovesOnToTheNext() throws Exception {
		// A fresh cache database; the previews of the three points near stations must end up as
		// its only images.
		File db = createCacheDb();
		final List<Integer> done = new ArrayList<Integer>();
		// This local list hides the stations server field inside this test.
		final List<Integer> stations = new ArrayList<Integer>();
		view.mPreloadDataListener = new PreloadDataListener() {
			public void stationPreload(int status) {
				stations.add(status);
			}

			public void imagePreload(int status) {
				done.add(status);
			}
		};
		List<LDPoint> points = new ArrayList<LDPoint>();
		points.add(point(103.879785, 33.161293));
		points.add(point(103.8804, 33.161302));
		// far from any station: no street view, the preload goes on to the next point
		points.add(point(104.5, 33.5));
		points.add(point(103.8807, 33.161305));

		view.preloadStreetViewByPosition(points, CITY);

		Set<String> previews = new HashSet<String>();
		previews.add("000301-V-201305140930120001-C-2-0-0-0.jpg");
		previews.add("000301-V-201305140930180003-C-2-0-0-0.jpg");
		previews.add("000301-V-201305140930210004-C-2-0-0-0.jpg");
		waitFor(cachedImages(db, previews));
		Callable<Boolean> ended = new Callable<Boolean>() {
			public Boolean call() {
				// The preload has ended once the view sets mPreloadPoints back to null.
				return view.mPreloadPoints == null;
			}
		};
		waitFor(ended);
		// each point once, though every finished download is reported to both the panorama and the gallery
		assertEquals(Arrays.asList(0, 1, 3), done);
		assertEquals(Arrays.asList(1, 1, 0, 1), stations);

		// again, now from the cache: every point is heard again and the preload ends
		view.preloadStreetViewByPosition(points, CITY);
		waitFor(ended);
		assertEquals(Arrays.asList(0, 1, 3, 0, 1, 3), done);
		assertEquals(Arrays.asList(1, 1, 0, 1, 1, 1, 0, 1), stations);
	}

	@Test
	public void withMovingDisabledATapOnTheRoadIsJustAClick() throws Exception {
		final List<String> clicks = new ArrayList<String>();
		view.setClickStreetViewListener(new ClickStreetViewListener() {
			public void onClickStreetView() {
				clicks.add("click");
			}
		});
		open(SECOND);
		// With moving disabled, the centre tap goes to the click listener and the station stays
		// SECOND.
		view.disableViewMove();
		settle();
		drawFrame();

		tap(panorama().getWidth() / 2, panorama().getHeight() * 65 / 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, clicks.size());
		assertEquals(SECOND, view.mCurStationInfoEx.getStationId());

		// Re-enabled, the same tap walks to THIRD and no further click is reported.
		view.enableViewMove();
		settle();
		drawFrame();
		tap(panorama().getWidth() / 2, panorama().getHeight() * 65 / 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		shows(THIRD);
		assertEquals(1, clicks.size());
	}

	// ---------------------------------------------------------------------------------------------

	private PLSurfaceView panorama() {
		return view.mPLSurfaceView;
	}

	private Constants renderer() {
		return PLSurfaceView.getRenderer(panorama());
	}

	/** Loads a station by id, shows it and gives the renderer a surface of the view's size. */
	private void open(String id) throws Exception {
		// Loads without a city, so no cache is used; the surface is sized after shows(), once the
		// panorama has a width.
		view.loadStreetViewByStationId(id);
		shows(id);
		surface(panorama().getWidth(), panorama().getHeight());
	}

	/** Waits until the station's preview is drawn, the first one since the last wait. */
	private void shows(final String id) throws Exception {
		// Captured before polling, so only callbacks after the previous shows() count.
		final int before = shownBefore;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All must hold together: a new first-picture callback, for this id, while the
				// view still holds this id and has been laid out.
				return firstPictures.size() > before && id.equals(firstPictures.get(firstPictures.size() - 1))
						&& id.equals(view.mCurStationInfoEx.getStationId()) && panorama().getWidth() > 0;
			}
		});
		// Marks every callback so far as consumed, including any extra ones.
		shownBefore = firstPictures.size();
	}

	/** What GLSurfaceView does when its surface comes: on the GL thread, surface created and sized. */
	private void surface(final int width, final int height) throws Exception {
		onGlThread(new Runnable() {
			public void run() {
				// Created then sized with the same GL object, as GLSurfaceView does; the EGLConfig
				// is passed as null.
				renderer().onSurfaceCreated(gl, null);
				renderer().onSurfaceChanged(gl, width, height);
			}
		});
	}

	private void drawFrame() throws Exception {
		// Settling first runs queued GL and UI work, so the frame reflects pending changes; the
		// lists are then cleared so they hold only this frame's calls.
		settle();
		drawnElements.clear();
		boundTextures.clear();
		onGlThread(new Runnable() {
			public void run() {
				renderer().onDrawFrame(gl);
			}
		});
		// Idles afterwards, so work the frame posts to the main looper runs before any assertion.
		idle();
	}

	/** Lets the GL thread and the main looper run what they have been given. */
	private void settle() throws Exception {
		// Three rounds, because work run on one side can queue more on the other; the empty GL
		// task only marks that earlier GL tasks have run.
		for (int i = 0; i < 3; i++) {
			onGlThread(new Runnable() {
				public void run() {
				}
			});
			idle();
		}
	}

	/**
	 * Events queued on the GL thread run in order, so when the latch task runs the given task has
	 * finished; the test fails if this takes over 10 seconds.
	 */
	private void onGlThread(Runnable task) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		panorama().queueEvent(task);
		panorama().queueEvent(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/**
	 * A GL that draws nothing: texture names count up, glReadPixels gives a frame whose bottom row is red and the
	 * rest blue (bytes R, G, B, A), and glDrawElements keeps the vertices it was given.
	 */
	private GL10 glStandIn() {
		// Texture names start at 1, so 0 is never a generated name, which the preview test relies
		// on.
		final int[] nextTexture = { 1 };
		// The last buffer given to glVertexPointer; glDrawElements reads 12 floats from it, four
		// xyz vertices of a quad.
		final FloatBuffer[] vertices = new FloatBuffer[1];
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					// glGenTextures(n, ids, offset) gets n rising names written from ids[offset]
					// on.
					if (name.equals("glGenTextures")) {
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							ids[(Integer) args[2] + i] = nextTexture[0]++;
						}
					} else if (name.equals("glReadPixels")) {
						IntBuffer pixels = (IntBuffer) args[6];
						int w = (Integer) args[2];
						int h = (Integer) args[3];
						for (int i = 0; i < w * h; i++) {
							// Indices below w are the first row read.
							pixels.put(i, i < w ? 0xff0000ff : 0xffff0000);
						}
					} else if (name.equals("glBindTexture")) {
						boundTextures.add((Integer) args[1]);
					} else if (name.equals("glVertexPointer")) {
						// glVertexPointer(size, type, stride, pointer) carries the buffer as arg
						// 3.
						vertices[0] = (FloatBuffer) args[3];
					} else if (name.equals("glDrawElements")) {
						float[] v = new float[12];
						// Rewound to 0 so the quad is read from its start whatever position the
						// renderer left.
						vertices[0].position(0);
						vertices[0].get(v);
						drawnElements.add(v);
					}
					// Every call returns 0, false or null by its return type, so int and boolean
					// methods never have null unboxed.
					Class<?> r = method.getReturnType();
					if (r == int.class) {
						return 0;
					} else if (r == boolean.class) {
						return false;
					}
					return null;
				});
	}

	/** Heading of a quad's centre, clockwise from straight ahead (-z). */
	private static double yawOf(float[] quad) {
		// Averages the four vertices' x and z; atan2(x, -z) is 0 straight ahead along -z and 90
		// towards +x, e.g. a centre at x 5, z 0 gives 90.
		double x = (quad[0] + quad[3] + quad[6] + quad[9]) / 4;
		double z = (quad[2] + quad[5] + quad[8] + quad[11]) / 4;
		double yaw = Math.toDegrees(Math.atan2(x, -z));
		// Negative angles move into 0..360, e.g. -90 becomes 270.
		return yaw < 0 ? yaw + 360 : yaw;
	}

	/** The signed turn from one heading to another, -180..180 (positive to the right). */
	private static double turned(double from, double to) {
		// Java's % keeps the sign of the left side, so d starts in -360..360 before folding. E.g.
		// from 350 to 10 gives -340, folded to 20; from 10 to 350 gives 340, folded to -20.
		double d = (to - from) % 360;
		if (d > 180) {
			d -= 360;
		} else if (d <= -180) {
			d += 360;
		}
		return d;
	}

	private void touch(long down, long time, int action, float x, float y) {
		// Dispatched straight to the panorama view with metaState 0, not through the activity's
		// window.
		panorama().dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	private void tap(int x, int y) {
		// A down and an up at one spot, 50 ms apart in event time.
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		touch(down, down + 50, MotionEvent.ACTION_UP, x, y);
	}

	/** Drags from the middle to the right by dx, slowly enough for every step to count. */
	private void drag(int dx) throws InterruptedException {
		// One move of dx from the centre after a 20 ms real sleep, with the up 400 ms later in
		// event time.
		int x = panorama().getWidth() / 2;
		int y = panorama().getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		Thread.sleep(20);
		touch(down, down + 100, MotionEvent.ACTION_MOVE, x + dx, y);
		touch(down, down + 500, MotionEvent.ACTION_UP, x + dx, y);
	}

	private static Marker marker(String name, double lon, double lat) {
		Marker m = new Marker();
		m.setName(name);
		m.setLongitude(lon);
		m.setLatitude(lat);
		return m;
	}

	private static LDPoint point(double lon, double lat) {
		LDPoint p = new LDPoint();
		p.setLongitude(lon);
		p.setLatitude(lat);
		return p;
	}

	private static PanoramaMarker panoramaMarker(float yaw) {
		PanoramaMarker m = new PanoramaMarker();
		m.setYaw(yaw);
		// Altitude, radius, size and bitmap are the same for every marker; only the yaw differs.
		m.setAltitude(0.5f);
		m.setRadius(5);
		m.setWidth(2);
		m.setHeight(1);
		m.setBitmap(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
		return m;
	}

	private static LDRoutePoint routePoint(double lon, double lat, int crossingType) {
		LDRoutePoint p = new LDRoutePoint();
		p.setLongitude(lon);
		p.setLatitude(lat);
		p.setCrossingType(crossingType);
		return p;
	}

	private static SensorEvent gyro(Sensor gyroscope, long timestamp, float turnRate) {
		// Gyroscope values are x, y and z rates in rad/s, here only the second; timestamps are
		// nanoseconds, so 1000000000L apart is one second.
		return SensorEventBuilder.newBuilder().setSensor(gyroscope).setTimestamp(timestamp)
				.setValues(new float[] { 0, turnRate, 0 }).build();
	}

	private static File createCacheDb() {
		// The cache directory is under external storage; every file in it is deleted so only this
		// test's data is found.
		File dir = new File(Environment.getExternalStorageDirectory(), "panoViewSDK" + File.separator + "cloudData");
		dir.mkdirs();
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		File db = new File(dir, "panoview_" + CITY + "_1");
		// Opening and closing creates an empty database file named panoview_ plus CITY plus _1
		// before the view uses it.
		SQLiteDatabase.openOrCreateDatabase(db, null).close();
		return db;
	}

	/** The image cache holds exactly these file names. */
	private static Callable<Boolean> cachedImages(final File db, final Set<String> names) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Reopened on every poll; a failing query, e.g. while TrueMapImage does not exist
				// yet, counts as not yet rather than an error.
				SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
				try {
					Cursor c = d.rawQuery("SELECT DISTINCT filename FROM TrueMapImage", null);
					Set<String> cached = new HashSet<String>();
					while (c.moveToNext()) {
						cached.add(c.getString(0));
					}
					c.close();
					// Set equality, so both missing and extra file names keep the wait going.
					return cached.equals(names);
				} catch (RuntimeException e) {
					return false;
				} finally {
					d.close();
				}
			}
		};
	}

	private static void idle() {
		// Runs only the tasks due now on the main looper; delayed tasks need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
