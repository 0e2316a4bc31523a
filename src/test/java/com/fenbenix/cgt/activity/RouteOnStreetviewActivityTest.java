/*
 * Tests the route screen on street view under Robolectric. openScreen starts local licence,
 * station and image servers on free ports, and swaps StreetInfoLoader's static auth URL for the
 * licence server's. It waits for the refused licence toast, then re-points and reinitialises the
 * street view. close tears this down in the reverse direction. Tests type a start and an end, wait
 * for the place list dialog, and pick entries. The planned route is read from the private field
 * mLDRoute. GPS is simulated through the shadow LocationManager. await pumps the main looper while
 * worker threads search and plan.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.model.Marker;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.util.GpsManager;
import com.qualelin.entity.LDRoute;
import com.qualelin.entity.LDRoutePoint;
import com.qualelin.truevision.StreetView;
import com.qualelin.truevision.StreetViewSetup;
import com.telreren.route.RouteOnStreetviewActivity;
import com.telreren.route.RouteSearchPoiDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cgtstub.amapsearch.SearchData;
import cgtstub.streetview.ImageServer;
import cgtstub.streetview.LicenceServer;
import cgtstub.streetview.StationServer;
import unnamed.StreetInfoLoader;

/**
 * Route on street view: places and the drive come from the AMap search stand-in (stubs/amap-search/data), the
 * street view from its stand-ins. The screen asks the licence service (which refuses its sample key), so each test
 * begins behind the licence check with StreetView.init().
 */
@RunWith(RobolectricTestRunner.class)
public class RouteOnStreetviewActivityTest {

	private LicenceServer licence;
	private StationServer stations;
	private ImageServer images;
	/**
	 * StreetInfoLoader.authUrl is static and shared by every test in the run, so close puts the
	 * saved value back.
	 */
	private String savedAuthUrl;
	private ActivityController<RouteOnStreetviewActivity> controller;
	private RouteOnStreetviewActivity activity;
	private StreetView streetView;

	@Before
	public void openScreen() throws Exception {
		// Port 0 lets each server take a free port. Its URL or port is then read back from the
		// server object.
		licence = LicenceServer.start(0);
		savedAuthUrl = StreetInfoLoader.authUrl;
		StreetInfoLoader.authUrl = licence.getUrl();
		stations = StationServer.start(0, new File("stubs/streetview/data"));
		images = ImageServer.start(0, new File("stubs/streetview/images"));
		// opened from its own launcher entry, so no screen before it has started GPS
		ReflectionHelpers.setStaticField(GpsManager.class, "gpsSingerton", null);

		// setup() runs the activity through creation and resume, so the licence check starts here.
		controller = Robolectric.buildActivity(RouteOnStreetviewActivity.class, launcherIntent()).setup();
		activity = controller.get();
		streetView = (StreetView) activity.findViewById(R.id.truevision);
		final String refused = activity.getString(com.qualelin.R.string.authentication_failed);
		// Waiting for the refusal toast makes sure the licence check has finished before the host
		// file is written and init is called.
		assertTrue(await(() -> ShadowToast.showedToast(refused)));
		pointStreetViewAtStandIns();
		streetView.init();
		// Runs what init posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void close() {
		// The screen is destroyed before the servers it talks to are stopped.
		controller.pause().stop().destroy();
		StreetInfoLoader.authUrl = savedAuthUrl;
		images.stop();
		stations.stop();
		licence.stop();
	}

	@Test
	public void startAndEndArePickedFromThePlacesFound() throws Exception {
		search("博物馆", "三里河");

		// only the museums of Beijing (city 010) are offered
		assertEquals(Arrays.asList("军事博物馆|复兴路9号", "首都博物馆|复兴门外大街16号"), offered("您要找的起点是:"));
		// Index 1 is the second entry offered, 首都博物馆, which the start field then shows by name.
		pick(1);
		assertEquals("首都博物馆", text(R.id.et_start));

		assertEquals(Arrays.asList("三里河公园|三里河路"), offered("您要找的终点是:"));
		pick(0);
		assertEquals("三里河公园", text(R.id.et_end));
		// the drive is planned and the search panel makes way for the map
		assertTrue(await(() -> activity.findViewById(R.id.rl_route_plan).getVisibility() == View.INVISIBLE));
	}

	@Test
	public void theDriveBecomesTheStreetViewRouteWithItsCrossingTypes() throws Exception {
		LDRoute route = planRoute();

		// east along 复兴门外大街, then left into 三里河路 up to the park; the corner closes one step and opens the next
		List<LDRoutePoint> points = route.getLdRoutePointList();
		List<String> where = new ArrayList<String>();
		List<Integer> types = new ArrayList<Integer>();
		for (LDRoutePoint p : points) {
			where.add(p.getLongitude() + "," + p.getLatitude());
			types.add(p.getCrossingType());
		}
		// Five points along the drive, with the corner coordinate listed twice.
		assertEquals(Arrays.asList("116.3216,39.9074", "116.332,39.9074", "116.332,39.9074", "116.332,39.913",
				"116.332,39.92"), where);
		assertEquals(Arrays.asList(LDRoutePoint.START, 0, LDRoutePoint.LEFT, 0, LDRoutePoint.DEST), types);
		// The crossing indexes 0, 2 and 4 are exactly the points whose crossing types are START,
		// LEFT and DEST.
		assertEquals(Arrays.asList(0, 2, 4), route.getCrossIndexList());
		// Once a route is planned, the full street view button shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_streetview_screen).getVisibility());
	}

	@Test
	public void gpsFixesMoveTheCarAndLoadTheCrossingStreetViewUntilTheEnd() throws Exception {
		LDRoute route = planRoute();
		// With the GPS provider enabled, the navigation toggle starts navigation instead of
		// offering the settings.
		LocationManager lm = gpsOn(true);
		ToggleButton navi = (ToggleButton) activity.findViewById(R.id.tb_simulate_navi);
		navi.performClick();
		assertTrue(streetView.getIsNavi());

		// A 10 m fix on the first street, between the start at 116.3216 and the corner at 116.332.
		// The car marker must sit exactly on it.
		fix(lm, 116.3260, 39.9074, 10);
		Marker car = ReflectionHelpers.getField(activity, "mCarMarker");
		assertEquals(39.9074, car.getPosition().latitude, 1e-9);
		assertEquals(116.3260, car.getPosition().longitude, 1e-9);
		// The street view holds the very route object the screen planned, not a copy.
		assertSame(route, streetView.mLDRoute);

		// a rough fix is dropped, and so is one within 30 m of the end
		fix(lm, 116.3320, 39.9100, 80);
		// The end is at 39.92, so 39.91985 is 0.00015 degrees of latitude short, about 17 m
		// (0.00015 × 111 km).
		fix(lm, 116.3320, 39.91985, 10);
		assertSame(car, ReflectionHelpers.getField(activity, "mCarMarker"));

		navi.performClick();
		assertFalse(streetView.getIsNavi());
	}

	@Test
	public void withGpsOffNavigationOffersTheLocationSettings() throws Exception {
		gpsOn(false);
		ToggleButton navi = (ToggleButton) activity.findViewById(R.id.tb_simulate_navi);
		navi.performClick();

		// With GPS off, the toggle falls back to unchecked while the dialog asks.
		assertFalse(navi.isChecked());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS或无线网络定位尚未打开，是否进入设置页面进行设置？", shadowOf(confirm).getMessage().toString());
		// Confirming the dialog must start the system location source settings.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
	}

	@Test
	public void theButtonsSwitchBetweenStreetViewMapAndHalfScreens() throws Exception {
		planRoute();

		// The three buttons cycle through full street view (MATCH_PARENT both ways), map only
		// (street view sized 0 by 0) and half screen (full width, 400 high). Each state shows only
		// the button that leads to the next state.
		click(R.id.btn_streetview_screen);
		assertSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		assertShown(R.id.btn_map_screen);

		click(R.id.btn_map_screen);
		assertSize(0, 0);
		assertShown(R.id.btn_half_screen);

		click(R.id.btn_half_screen);
		assertSize(ViewGroup.LayoutParams.MATCH_PARENT, 400);
		assertShown(R.id.btn_streetview_screen);
	}

	@Test
	public void backFinishesTheStreetViewAndTheScreen() {
		// A full back press, key down then key up, is sent to the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// Back must clear the street view's station manager as well as finish the screen.
		assertNull(ReflectionHelpers.getField(streetView, "mFetchStationManager"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startAndEndMustBeGiven() {
		search("", "三里河");
		assertTrue(ShadowToast.showedToast("请选择起点"));
		search("博物馆", "");
		assertTrue(ShadowToast.showedToast("请选择终点"));
		// No progress dialog is latest, so neither empty field started a search.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void aPlaceNotFoundIsSaid() throws Exception {
		// No place named 天安门 is in the search data, so the start search comes back empty.
		search("天安门", "三里河");
		assertTrue(await(() -> ShadowToast.showedToast("对不起，没有搜索到相关数据！")));
	}

	@Test
	public void aSearchThatFailsAsksToCheckTheNetwork() throws Exception {
		File saved = SearchData.dir;
		// A directory that does not exist makes the search fail. The static is restored in finally
		// so later tests search normally again.
		SearchData.dir = new File("stubs/amap-search/missing");
		try {
			search("博物馆", "三里河");
			assertTrue(await(() -> ShadowToast.showedToast("搜索失败,请检查网络连接！")));
		} finally {
			SearchData.dir = saved;
		}
	}

	// ---------------------------------------------------------------------------------------------

	/** The screen's own entry among the app's launcher activities, as the package manager resolves it. */
	private static Intent launcherIntent() {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Only activities in the app's own package answering MAIN with LAUNCHER are considered.
		// The screen must be one of them, or the test fails before it starts.
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (r.activityInfo.name.equals(RouteOnStreetviewActivity.class.getName())) {
				return main.setClassName(app, r.activityInfo.name);
			}
		}
		throw new AssertionError("no launcher entry for the route screen");
	}

	/** The host file and tile settings the street view reads, at the station and image stand-ins. */
	private void pointStreetViewAtStandIns() throws Exception {
		// The host file is written for this activity, and the tile settings are then aimed at the
		// station and image servers' ports.
		StreetViewSetup.writeHostFile(activity);
		StreetViewSetup.pointAt(stations.getPort(), images.getPort());
	}

	private void search(String start, String end) {
		((EditText) activity.findViewById(R.id.et_start)).setText(start);
		((EditText) activity.findViewById(R.id.et_end)).setText(end);
		click(R.id.btn_drive_search);
	}

	/** The places the list titled so offers (name|address), once the search has brought it. */
	private List<String> offered(final String title) throws Exception {
		// The start and end lists use the same dialog type, so the title tells which list has
		// arrived.
		assertTrue(await(() -> placeList() != null && title.equals(shadowOf(placeList()).getTitle().toString())));
		ListView list = (ListView) placeList().findViewById(R.id.ListView_nav_search_list_poi);
		List<String> places = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row for each position, from which name and address
			// are read.
			View item = list.getAdapter().getView(i, null, list);
			places.add(((TextView) item.findViewById(R.id.poiName)).getText() + "|"
					+ ((TextView) item.findViewById(R.id.poiAddress)).getText());
		}
		return places;
	}

	/** The list of places found, when it is the latest dialog and showing. */
	private static Dialog placeList() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null for any other dialog type, or once the list is dismissed, which lets await
		// poll until a list is up.
		return dialog instanceof RouteSearchPoiDialog && dialog.isShowing() ? dialog : null;
	}

	private void pick(int position) throws Exception {
		assertTrue(await(() -> placeList() != null));
		Dialog dialog = placeList();
		ListView list = (ListView) dialog.findViewById(R.id.ListView_nav_search_list_poi);
		// The position doubles as the row id. Picking must dismiss the dialog.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertFalse(dialog.isShowing());
		// Runs what the pick posted, such as the end search or the route planning.
		ShadowLooper.idleMainLooper();
	}

	/** From 军事博物馆 to 三里河公园. */
	private LDRoute planRoute() throws Exception {
		search("博物馆", "三里河");
		// Entry 0 of each list is 军事博物馆 as the start and 三里河公园 as the end.
		pick(0);
		pick(0);
		assertTrue(await(() -> ReflectionHelpers.getField(activity, "mLDRoute") != null));
		return ReflectionHelpers.getField(activity, "mLDRoute");
	}

	/** Runs what worker threads post to the main looper until the condition holds, for at most about 5 s. */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		// At most 100 rounds of 50 ms, about 5 s. Sleeping lets worker threads progress, and
		// idling runs what they posted. The final call decides the result, so a condition met in
		// the last round still passes.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return condition.call();
	}

	/** The device's GPS switched on or off. */
	private LocationManager gpsOn(boolean on) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	/**
	 * Advanced by 10 s of elapsed realtime per fix, so fixes stamp 10 s, 20 s, 30 s and so on,
	 * strictly increasing.
	 */
	private long fixTime = 0;

	private void fix(LocationManager lm, double x, double y, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		fixTime += 10_000_000_000L;
		location.setElapsedRealtimeNanos(fixTime);
		location.setLongitude(x);
		location.setLatitude(y);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		// The fix is delivered to the location listeners, and the looper is then idled so the
		// screen handles it before the test asserts.
		shadowOf(lm).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertSize(int width, int height) {
		assertEquals(width, streetView.getLayoutParams().width);
		assertEquals(height, streetView.getLayoutParams().height);
	}

	/** Of the three screen buttons only this one shows. */
	private void assertShown(int id) {
		for (int button : new int[] { R.id.btn_half_screen, R.id.btn_map_screen, R.id.btn_streetview_screen }) {
			// The other two buttons must be GONE, not merely INVISIBLE.
			assertEquals(button == id ? View.VISIBLE : View.GONE, activity.findViewById(button).getVisibility());
		}
	}
}
