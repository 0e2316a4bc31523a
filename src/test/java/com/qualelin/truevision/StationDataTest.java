/*
 * Exercises StreetView's station lookups against local station and image servers. It covers
 * opening by position or id and the current station's fields, walking with the forward and
 * backward buttons, and choosing a road in the junction dialog. It also covers preloading into the
 * station store, opening from that store with the cache-first loads, and the query helpers that
 * answer without showing anything. Each test starts a load and then polls with waitFor, mostly
 * through stationIs, until the view's current station has the expected id. The listeners set up
 * before each test write to one shared events list, so tests can check both the order of callbacks
 * and that none came.
 */
package com.qualelin.truevision;

import static com.qualelin.truevision.StreetViewSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelin.R;
import com.qualelin.entity.LDPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cgtstub.streetview.ImageServer;
import cgtstub.streetview.StationServer;
import unnamed.ArrowPoint;
import unnamed.CameraInfo;
import unnamed.MapConfig;
import unnamed.MapDataFacade;
import unnamed.Station;
import unnamed.StationStore;
import unnamed.TileConfig;

/**
 * Station data: finding, opening and walking between stations, the cache-first and preload modes and the query
 * helpers, against the station store's stand-in (stubs/streetview/data). The library reads its hosts from its
 * host file; each test begins behind the licence check, with StreetView.init().
 */
@RunWith(RobolectricTestRunner.class)
public class StationDataTest {
	// the point FrmMapSupMap opens; A2 and A3 both lie within 0.0005 of it, A3 nearer
	private static final double X = 103.880385;
	private static final double Y = 33.161299;
	/**
	 * Station ids: B1 and B2 follow each other on one road, and A4's joints lead to B1 and C1.
	 */
	private static final String A2 = "000301-0-201305140930150002";
	private static final String A3 = "000301-0-201305140930180003";
	private static final String A4 = "000301-0-201305140930210004";
	private static final String B1 = "000302-0-201306020815300001";
	private static final String B2 = "000302-0-201306020815330002";
	private static final String C1 = "000303-0-201404180702100001";
	private static final String CITY = "jiuzhai";

	private StationServer stations;
	private ImageServer images;
	private ActivityController<Activity> screen;
	private StreetView view;
	/**
	 * Every listener callback as text, in arrival order; queryHelpers checks it stays empty.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void openStreetView() throws Exception {
		StreetViewSetup.forgetCacheDirs();
		stations = StationServer.start(0, new File("stubs/streetview/data"));
		images = ImageServer.start(0, new File("stubs/streetview/images"));
		StreetViewSetup.writeHostFile(RuntimeEnvironment.getApplication());

		screen = Robolectric.buildActivity(Activity.class).setup();
		view = new StreetView(screen.get());
		screen.get().setContentView(view);
		view.init();
		// the hosts come from the host file; the stand-ins listen on free ports
		for (TileConfig c : new TileConfig[] { MapConfig.mmsTileConfig, MapConfig.seqPanoTileConfig,
				MapConfig.singlePanoTileConfig, MapConfig.seqPanoETileConfig, MapConfig.seqPanoFTileConfig,
				MapConfig.seqPanoGTileConfig }) {
			// Each of the six configs gets the station server's port through setMaxLevel and the
			// image server's port through setMinLevel, after init().
			c.setMaxLevel(stations.getPort());
			c.setMinLevel(images.getPort());
		}
		// The callbacks are logged as first, walk lon,lat and none true or false; the walk text
		// uses Java's default double formatting, e.g. walk 103.8813,33.161311.
		view.setStreetViewFirstLoadListener(new StreetViewFirstLoadListener() {
			public void firstLoad() {
				events.add("first");
			}
		});
		view.setWalkToAnotherStationListener(new WalkToAnotherStationListener() {
			public void walkToAnotherStation(double longitude, double latitude) {
				events.add("walk " + longitude + "," + latitude);
			}
		});
		view.setOnNoTrueVisionListener(new OnNoTrueVisionListener() {
			public void noTrueVision(boolean status) {
				events.add("none " + status);
			}
		});
	}

	@After
	public void close() {
		view.finish();
		screen.pause().stop().destroy();
		images.stop();
		// Null when cacheFirstOpensStoredStationsWithoutTheStore has already stopped this server.
		if (stations != null) {
			stations.stop();
		}
	}

	@Test
	public void theNearestStationToAPointOpens() throws Exception {
		// Both getUrl and getServer report the loopback host read from the host file.
		assertEquals("127.0.0.1", MapConfig.seqPanoTileConfig.getUrl());
		assertEquals("127.0.0.1", MapConfig.seqPanoTileConfig.getServer());

		view.loadStreetViewByPosition(X, Y);
		waitFor(stationIs(A3));

		assertEquals(3, view.mCurStationInfoEx.getCount());
		// none false comes before first: the host hears that street view exists before the
		// first-load callback.
		assertEquals(Arrays.asList("none false", "first"), events);
		LDPoint p = view.getCurLDPoint();
		// getCurLDPoint gives the station's own coordinates, not the point asked.
		assertEquals(103.8804, p.getLongitude(), 1e-9);
		assertEquals(33.161302, p.getLatitude(), 1e-9);
		assertEquals(3, p.getDataType());
	}

	@Test
	public void theNearestStationWithACityMarksThePointAsked() throws Exception {
		view.loadStreetViewByPosition(X, Y, CITY);
		waitFor(stationIs(A3));

		Station st = view.mCurStationInfoEx;
		assertEquals(CITY, st.getProvider());
		assertEquals(1, st.getPrecision());
		assertTrue(st.isValid());
		// With a city given, the point asked is kept in getDistance and getBearing, as longitude
		// and latitude.
		assertEquals(X, st.getDistance(), 1e-9);
		assertEquals(Y, st.getBearing(), 1e-9);
	}

	@Test
	public void aStationOpensByItsId() throws Exception {
		view.loadStreetViewByStationId(B1);
		waitFor(stationIs(B1));

		assertEquals(2, view.mCurStationInfoEx.getCount());
		assertEquals("迎宾路东段", ((TextView) view.findViewById(R.id.tv_road)).getText().toString());
		assertEquals(1, view.mCurStationInfoEx.getRoutes().size());
		assertEquals(3, view.mCurStationInfoEx.getNodes().size());
	}

	@Test
	public void anUnknownIdOpensNothing() throws Exception {
		view.loadStreetViewByStationId("000399-0-201001010000000001");
		// An unknown id ends with none true and leaves the station id null.
		waitFor(() -> events.contains("none true"));

		assertNull(view.mCurStationInfoEx.getStationId());
	}

	@Test
	public void noStationNearAPointTellsTheHost() throws Exception {
		view.loadStreetViewByPosition(103.9, 33.17);
		waitFor(() -> events.contains("none true"));

		assertEquals(0, view.mCurStationInfoEx.getCount());
		// Data type 0 on the current point marks no street view, as hasStreetViews also gives for
		// this point.
		assertEquals(0, view.getCurLDPoint().getDataType());
	}

	@Test
	public void preloadStoresEachPointsStationAndTellsTheListener() throws Exception {
		final List<Integer> preloaded = new ArrayList<Integer>();
		view.mPreloadDataListener = new PreloadDataListener() {
			public void stationPreload(int status) {
				preloaded.add(status);
			}

			public void imagePreload(int status) {
			}
		};
		List<LDPoint> points = new ArrayList<LDPoint>();
		points.add(point(103.881, 33.161308));
		points.add(point(103.8813, 33.161311));

		view.preloadStreetViewByPosition(points, CITY);
		waitFor(() -> preloaded.size() == 2);

		// Both points report status 1, and their stations are then found in the station store by
		// id.
		assertEquals(Arrays.asList(1, 1), preloaded);
		assertEquals(B1, cached(B1).getStationId());
		assertEquals(B2, cached(B2).getStationId());
		assertEquals(2, cached(B1).getCount());
	}

	@Test
	public void cacheFirstOpensStoredStationsWithoutTheStore() throws Exception {
		view.preloadStreetViewByPosition(new ArrayList<LDPoint>(Arrays.asList(point(103.881, 33.161308))), CITY);
		waitFor(() -> cached(B1) != null);
		waitFor(() -> view.mPreloadPoints == null);
		// With the station server stopped, only the store can answer; clearHeap lets the same
		// station be shown again.
		stations.stop();
		stations = null;
		view.clearHeap();

		// the preload showed B1 with status 2; the cache-first opens give status 1
		view.loadStreetViewByStationIdWithCache(B1, CITY);
		waitFor(() -> stationIs(B1).call() && view.mCurStationInfoEx.getStatus() == 1);

		view.clearHeap();
		view.loadStreetViewByPositionWithCache(103.88101, 33.16131, CITY);
		// B1 is shown again, so a distance equal to the longitude asked tells this load apart from
		// the earlier one.
		waitFor(() -> stationIs(B1).call() && view.mCurStationInfoEx.getDistance() == 103.88101);
		assertEquals(1, view.mCurStationInfoEx.getStatus());
	}

	@Test
	public void cacheFirstFallsBackToTheStore() throws Exception {
		view.loadStreetViewByPositionWithCache(X, Y, CITY);
		waitFor(stationIs(A3));

		// Status is 1 also when the station came from the server rather than the store.
		assertEquals(1, view.mCurStationInfoEx.getStatus());
	}

	@Test
	public void forwardAndBackWalkThroughNextAndPrevious() throws Exception {
		view.loadStreetViewByStationId(B1);
		waitFor(stationIs(B1));

		view.findViewById(R.id.forward).performClick();
		waitFor(stationIs(B2));
		assertEquals("walk 103.8813,33.161311", events.get(events.size() - 1));

		// B2 is the last of its road and has no junction
		view.findViewById(R.id.forward).performClick();
		assertEquals("该方向没有实景", ShadowToast.getTextOfLatestToast());

		view.findViewById(R.id.backward).performClick();
		waitFor(stationIs(B1));
		assertEquals("walk 103.881,33.161308", events.get(events.size() - 1));
	}

	@Test
	public void atAJunctionTheRoadIsChosenFromTheList() throws Exception {
		view.loadStreetViewByStationId(B1);
		waitFor(stationIs(B1));

		// nothing before B1 on its road: its junction leads back west to A4
		view.findViewById(R.id.backward).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.lv_joint);
		assertEquals(1, list.getAdapter().getCount());
		ArrowPoint joint = (ArrowPoint) list.getAdapter().getItem(0);
		assertEquals("迎宾路", joint.getName());
		assertEquals("back", joint.getDirection());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("迎宾路", ((TextView) row.findViewById(R.id.item_road_name)).getText().toString());

		// Clicking the row walks to A4, closes the dialog and reports A4's coordinates.
		list.performItemClick(row, 0, 0);
		waitFor(stationIs(A4));
		assertFalse(dialog.isShowing());
		assertEquals("walk 103.8807,33.161305", events.get(events.size() - 1));
		assertEquals(2, view.mCurStationInfoEx.getRoutes().size());
	}

	@Test
	public void queryHelpersAnswerWithoutShowingAnything() throws Exception {
		LDPoint nearest = view.findNearestLDPoint(X, Y);
		assertEquals(103.8804, nearest.getLongitude(), 1e-9);
		assertEquals(3, nearest.getDataType());
		// Null when no station is near, as for the point used in the no-street-view test.
		assertNull(view.findNearestLDPoint(103.9, 33.17));

		List<LDPoint> points = new ArrayList<LDPoint>();
		points.add(point(103.881, 33.161308));
		points.add(point(103.880704, 33.161905));
		points.add(point(103.9, 33.17));
		// hasStreetViews writes a data type into each point in place; the far point gets 0.
		view.hasStreetViews(points);
		assertEquals(2, points.get(0).getDataType());
		assertEquals(5, points.get(1).getDataType());
		assertEquals(0, points.get(2).getDataType());

		LDProPoint pro = new LDProPoint();
		pro.setLongitude(X);
		pro.setLatitude(Y);
		List<LDProPoint> pros = new ArrayList<LDProPoint>();
		pros.add(pro);
		view.hasStreetViewsPro(pros);
		assertEquals(3, pro.getDataType());
		// The URL is built from the image server's port, the city and A3's preview file name.
		assertEquals("http://127.0.0.1:" + images.getPort() + "/ImageTile_SeqPano256_jiuzhai/000301-V-201305140930180003-C-2-0-0-0.jpg",
				pro.getUrl());

		StationInfoOpen info = view.getStationInfoByPosition(X, Y);
		assertEquals(A3, info.getStationId());
		assertEquals(CITY, info.getCityCode());
		assertEquals(90.0, info.getYaw(), 1e-9);
		assertEquals("迎宾路东段", view.getStationInfoByStationID(B1).getRoadName());
		assertNull(view.getStationInfoByStationID("000399-0-201001010000000001"));

		// A3 lies about 1.7 m from the point: within 10 m, not within 1 m
		assertTrue(view.hasStreetViewByScope(X, Y, 10));
		assertFalse(view.hasStreetViewByScope(X, Y, 1));

		// None of these helpers set a current point or called a listener.
		assertNull(view.getCurLDPoint());
		assertTrue(events.isEmpty());
	}

	@Test
	public void junctionsAndCamerasOfTheStore() throws Exception {
		List<String> targets = new ArrayList<String>();
		// For A4 with argument 1 the joints are B1 and C1 in any order; for B1 with 0 the first is
		// A4, whose getType holds A3's id.
		for (Object o : MapDataFacade.getStationJoints(A4, 1)) {
			targets.add(((Station) o).getStationId());
		}
		assertEquals(new HashSet<String>(Arrays.asList(B1, C1)), new HashSet<String>(targets));
		Station back = (Station) MapDataFacade.getStationJoints(B1, 0).get(0);
		assertEquals(A4, back.getStationId());
		assertEquals(A3, back.getType());

		List<String> cameras = new ArrayList<String>();
		for (Object o : MapDataFacade.getAllStations()) {
			CameraInfo camera = (CameraInfo) o;
			// Every camera reports station 000302 and width 1392; the camera numbers are compared
			// as a set.
			assertEquals("000302", camera.getStation());
			assertEquals(1392, camera.getSize().getWidth());
			assertNotNull(camera.getDate());
			cameras.add(camera.getCameraNo());
		}
		assertEquals(new HashSet<String>(Arrays.asList("1", "3", "5")), new HashSet<String>(cameras));
	}

	@Test
	public void theSameStationIsNotShownTwiceUntilTheViewIsCleared() throws Exception {
		final List<Object> shown = new ArrayList<Object>();
		// The observer sees each station the fetch manager hands on; loading A3's own coordinates
		// again adds nothing until clearHeap.
		view.mFetchStationManager.addObserver((o, data) -> shown.add(data));
		view.loadStreetViewByPosition(X, Y);
		waitFor(() -> shown.size() == 1);

		view.loadStreetViewByPosition(103.8804, 33.161302);
		waitFor(() -> view.mProgressBar.getVisibility() == View.GONE);
		// Once the progress bar hides, 300 ms more idling gives a late delivery time to appear.
		idleFor(300);
		assertEquals(1, shown.size());

		view.clearHeap();
		view.loadStreetViewByPosition(103.8804, 33.161302);
		waitFor(() -> shown.size() == 2);
		assertEquals(Arrays.asList("none false", "first", "none false", "first"), events);
	}

	@Test
	public void cacheSizeCountsTheCachedFiles() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ldcache");
		dir.mkdirs();
		new FileOutputStream(new File(dir, "a")).write(new byte[100]);
		new FileOutputStream(new File(dir, "b")).write(new byte[23]);

		// 100 + 23 bytes in two files under ldcache gives 123.
		assertEquals(123, view.getCacheSize());
	}

	// ---------------------------------------------------------------------------------------------

	private static LDPoint point(double x, double y) {
		LDPoint p = new LDPoint();
		p.setLongitude(x);
		p.setLatitude(y);
		return p;
	}

	private static Station cached(String id) {
		Bundle params = new Bundle();
		params.putString("stationID", id);
		// A new StationStore is queried by the stationID key for CITY; the cacheFirst waits poll
		// this until it is no longer null.
		return new StationStore().queryStation(params, CITY);
	}

	private Callable<Boolean> stationIs(final String id) {
		// Checks for null first, so it can poll before any load has run.
		return () -> view.mCurStationInfoEx != null && id.equals(view.mCurStationInfoEx.getStationId());
	}

	private static void idleFor(long ms) throws Exception {
		// A wall-clock loop that sleeps in 20 ms steps and runs the main looper's due tasks each
		// time, so background threads can post results meanwhile.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
