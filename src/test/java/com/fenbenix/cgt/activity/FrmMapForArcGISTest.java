/*
 * Exercises FrmMapForArcGIS with MAP_TYPE forced to "arcgis" and every map, query and route URL
 * pointed at a MapServer started for each test. startMapServer saves the static MAP_TYPE and
 * NARouteUtil.naServer before overwriting them, and stopMapServer puts them back, because static
 * fields outlive a single test. Screens are opened through open, which records their controllers
 * for teardown. Map interaction goes through loadedMap, tapAt and settleUntil, which keep
 * advancing the main looper while other threads answer the map requests. Results are read back
 * from the map layers, the callout and the screen's result intent.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.CaseInputSteps;
import com.fenbenix.cgt.LoginSupport;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.NARouteUtil;
import com.fenbenix.cgt.util.config.CgtConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cgtstub.mapserver.MapServer;

/**
 * The ArcGIS map screen (CgtConfig.MAP_TYPE other than "supermap") against the map-server stand-in
 * (stubs/arcgis-server/data): layer 20 grid, 19 street offices, 17 communities, 8 roads, 1 points of
 * interest, 2-4 components.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmMapForArcGISTest {

	@Rule
	public BackendRule backend = new BackendRule();

	private MapServer server;
	private String mapType;
	private String naServer;
	/**
	 * Every controller opened by open, in order; stopMapServer tears down those not yet destroyed.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startMapServer() throws Exception {
		// Port 0 lets the system pick a free port; the services URL built from it is what the
		// config and route fields are set to.
		server = MapServer.start(0, new File("stubs/arcgis-server/data"));
		mapType = CgtConfig.MAP_TYPE;
		CgtConfig.MAP_TYPE = "arcgis";
		CgtConfig config = ApplicationMain.getInstance().getCgtConfig();
		config.setMapServiceUrl(server.getServicesUrl() + "/MapServer");
		config.setGridLayerIndex("20");
		config.setStreetLayerIndex("19");
		// The part layer setting is a comma-separated list, here the three component layers 2, 3
		// and 4.
		config.setPartLayerIndex("2,3,4");
		naServer = NARouteUtil.naServer;
		NARouteUtil.naServer = server.getServicesUrl() + "/NAServer/Route";
		// no GPS fix unless a test makes one
		ReflectionHelpers.setStaticField(GpsManager.class, "gpsSingerton", null);
	}

	@After
	public void stopMapServer() {
		for (ActivityController<?> c : opened) {
			// Screens already destroyed are skipped, so each screen runs through teardown only
			// once.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		CgtConfig.MAP_TYPE = mapType;
		NARouteUtil.naServer = naServer;
		server.stop();
	}

	@Test
	public void mapTileOpensTheArcGISMapWhoseButtonsZoomLocateAndShowAll() {
		FrmMain main = open(FrmMain.class, LoginSupport.login("admin", "123456"));
		BackendRule.settle();
		main.findViewById(R.id.btn_MapView).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FrmMapForArcGIS.class.getName(), started.getComponent().getClassName());

		FrmMapForArcGIS screen = open(FrmMapForArcGIS.class, started);
		MapView map = loadedMap(screen);
		Layer[] layers = map.getLayers();
		// Right after loading, the map holds just two layers: the tiled base map and a graphics
		// layer for markers.
		assertEquals(2, layers.length);
		assertTrue(layers[0] instanceof ArcGISTiledMapServiceLayer);
		// Spatial reference 4326 means the map works in plain longitude and latitude degrees, so
		// test coordinates apply directly.
		assertEquals(4326, map.getSpatialReference().getID());
		Envelope all = extent(map);
		assertEquals(121.620, all.getCenterX(), 1e-9);
		assertEquals(38.915, all.getCenterY(), 1e-9);

		// The starting scale is the full-view scale that btnViewFull must restore; zoom in halves
		// it and each zoom out doubles it, so one step in and two out give scale/2 × 2 × 2 = scale
		// × 2.
		double scale = map.getScale();
		screen.findViewById(R.id.btnZoomIn).performClick();
		assertEquals(scale / 2, map.getScale(), 1e-6);
		screen.findViewById(R.id.btnZoomOut).performClick();
		screen.findViewById(R.id.btnZoomOut).performClick();
		assertEquals(scale * 2, map.getScale(), 1e-6);

		// With the GPS singleton cleared in setup, the first press can only say no position is
		// known; after gpsFix the second press adds one marker, zooms to scale 200 and centres on
		// the fix.
		screen.findViewById(R.id.btnMyLocation).performClick();
		assertTrue(ShadowToast.showedToast("暂时无法获取到您的位置！"));
		CaseInputSteps.gpsFix(121.6031, 38.9032);
		screen.findViewById(R.id.btnMyLocation).performClick();
		GraphicsLayer marks = (GraphicsLayer) layers[1];
		assertEquals(1, marks.getGraphicIDs().length);
		Point mine = (Point) marks.getGraphic(marks.getGraphicIDs()[0]).getGeometry();
		assertEquals(121.6031, mine.getX(), 1e-9);
		assertEquals(200, map.getScale(), 1e-6);
		assertEquals(121.6031, extent(map).getCenterX(), 1e-9);

		// Full view must restore both the first extent's centre and the starting scale.
		screen.findViewById(R.id.btnViewFull).performClick();
		assertEquals(all.getCenterX(), extent(map).getCenterX(), 1e-9);
		assertEquals(all.getCenterY(), extent(map).getCenterY(), 1e-9);
		assertEquals(scale, map.getScale(), 1e-6);
	}

	@Test
	public void pickingAnEventPointReturnsPositionGridStreetAndAddress() {
		FrmProblemInput input = open(FrmProblemInput.class, new Intent());
		CaseInputSteps.choose(input, "事件");
		input.findViewById(R.id.btnGetPosition).performClick();
		ShadowActivity.IntentForResult request = shadowOf(input).getNextStartedActivityForResult();
		// Request code 11000 is what the event type sends; the component type in the next test
		// sends 11001.
		assertEquals(11000, request.requestCode);
		assertEquals(FrmMapForArcGIS.class.getName(), request.intent.getComponent().getClassName());

		FrmMapForArcGIS screen = open(FrmMapForArcGIS.class, request.intent);
		MapView map = loadedMap(screen);
		tapAt(map, 121.6052, 38.9046);
		// The grid lookup is answered by the map server on another thread, so the callout shows
		// only after some settling.
		settleUntil(() -> map.getCallout().isShowing());
		TextView message = (TextView) ((android.view.ViewGroup) map.getCallout().getContent()).getChildAt(0);
		assertEquals("事件选择\n网格编号：BG0101\n确认选择？", message.getText().toString());

		// View id 1 in the callout confirms the choice; id 2, used in a later test, dismisses the
		// callout.
		map.getCallout().getContent().findViewById(1).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		// The wider 1e-4 tolerance allows for the tap going through screen coordinates and back,
		// so the returned point is only near the one asked for.
		assertEquals(121.6052, result.getDoubleExtra("MapReturn_X", 0), 1e-4);
		assertEquals(38.9046, result.getDoubleExtra("MapReturn_Y", 0), 1e-4);
		assertEquals("BG0101", result.getStringExtra("MapReturn_GridId"));
		// An event pick carries an empty part id rather than none.
		assertEquals("", result.getStringExtra("MapReturn_PartId"));
		assertEquals("东风街道", result.getStringExtra("STREETNAME"));
		assertEquals("610602001", result.getStringExtra("STREETID"));
		String address = result.getStringExtra("MapReturn_Address");
		assertTrue(address, address.startsWith("东风街道 南关社区 人民路 在中心医院南方向约"));
		assertTrue(address, address.endsWith("米"));
		// 中心医院 (121.6055, 38.9058) lies about 136 m north (a little east) of the tapped point
		long metres = Long.parseLong(address.replaceAll(".*约(\\d+)米$", "$1"));
		// The accepted band leaves room for how the distance to the place is computed and rounded.
		assertTrue(address, metres > 120 && metres < 150);

		// Handing the result back to the input screen checks that it fills the grid and address
		// fields from the same extras.
		shadowOf(input).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
		assertEquals("BG0101", ((EditText) input.findViewById(R.id.txtGrid)).getText().toString());
		assertEquals(address, ((EditText) input.findViewById(R.id.txtAddress)).getText().toString());
	}

	@Test
	public void pickingAComponentListsThePartsUnderTheTapAndReturnsTheChosenOne() {
		FrmProblemInput input = open(FrmProblemInput.class, new Intent());
		CaseInputSteps.choose(input, "部件");
		input.findViewById(R.id.btnGetPosition).performClick();
		ShadowActivity.IntentForResult request = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(11001, request.requestCode);

		FrmMapForArcGIS screen = open(FrmMapForArcGIS.class, request.intent);
		MapView map = loadedMap(screen);
		tapAt(map, 121.6053, 38.9047);
		settleUntil(() -> map.getCallout().isShowing());
		Spinner parts = (Spinner) map.getCallout().getContent();
		// Three entries: the prompt at position 0 and the two parts found near the tap.
		assertEquals(3, parts.getCount());
		assertEquals("请选择", parts.getItemAtPosition(0).toString());
		assertEquals("61060201010001(上水井盖)", parts.getItemAtPosition(1).toString());
		assertEquals("61060201030001(路灯)", parts.getItemAtPosition(2).toString());

		// Choosing position 2 must put a confirm view with id 1 into the callout.
		parts.setSelection(2);
		idle();
		View confirm = map.getCallout().getContent().findViewById(1);
		assertNotNull(confirm);
		confirm.performClick();
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("61060201030001", result.getStringExtra("MapReturn_PartId"));
		assertEquals("201", result.getStringExtra("MapReturn_LClass"));
		assertEquals("20103", result.getStringExtra("MapReturn_SClass"));
		assertEquals("BG0101", result.getStringExtra("MapReturn_GridId"));
		assertEquals("1002", result.getStringExtra("MapReturn_Dept1"));
		assertEquals("100201", result.getStringExtra("MapReturn_Dept2"));
		assertEquals("10020101", result.getStringExtra("MapReturn_Dept3"));
		// The returned point is the chosen part's own position, 121.6054 and 38.9048, not the
		// tapped one, hence the tight tolerance.
		assertEquals(121.6054, result.getDoubleExtra("MapReturn_X", 0), 1e-9);
		assertEquals(38.9048, result.getDoubleExtra("MapReturn_Y", 0), 1e-9);
		assertEquals("东风街道", result.getStringExtra("STREETNAME"));
		assertEquals("东风街道 南关社区 人民路 人民路3号", result.getStringExtra("MapReturn_Address"));
	}

	@Test
	public void aSingleComponentUnderTheTapIsOfferedStraightAway() {
		// Extra 11001 with coordinates given as strings opens the map already in component mode,
		// centred on that point at scale 200.
		FrmMapForArcGIS screen = open(FrmMapForArcGIS.class, new Intent().putExtra("needGetLocation", 11001)
				.putExtra("longitude", "121.6250").putExtra("latitude", "38.9046"));
		MapView map = loadedMap(screen);
		assertEquals(200, map.getScale(), 1e-6);
		tapAt(map, 121.6250, 38.9046);
		settleUntil(() -> map.getCallout().isShowing());
		TextView message = (TextView) ((android.view.ViewGroup) map.getCallout().getContent()).getChildAt(0);
		assertEquals("已选择部件\n大类:市容环境\n小类:果皮箱\n编号:61060203010001\n网格:BG0201\n确认选择？",
				message.getText().toString());
		// View id 2 cancels: the callout closes and the screen stays open for another tap.
		map.getCallout().getContent().findViewById(2).performClick();
		assertFalse(map.getCallout().isShowing());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aTapOnNoComponentSaysSoAndAFailedQuerySaysItFailed() {
		FrmMapForArcGIS screen = open(FrmMapForArcGIS.class, new Intent().putExtra("needGetLocation", 11001)
				.putExtra("longitude", "121.6350").putExtra("latitude", "38.9200"));
		MapView map = loadedMap(screen);
		// No component lies under this point, so the query comes back empty and a toast says so.
		tapAt(map, 121.6350, 38.9200);
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.showedToast("未获取到部件！"));

		ShadowToast.reset();
		// With the server gone, the next query fails, which must give an error toast and no
		// callout.
		server.stop();
		tapAt(map, 121.6250, 38.9046);
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.showedToast("获取部件出错！"));
		assertFalse(map.getCallout().isShowing());
	}

	@Test
	public void aPointOutsideEveryGridIsOfferedWithoutAGrid() {
		FrmMapForArcGIS screen = open(FrmMapForArcGIS.class, new Intent().putExtra("needGetLocation", 11000));
		MapView map = loadedMap(screen);
		// This point lies in no grid, so the callout shows the empty-grid wording yet still offers
		// the point.
		tapAt(map, 121.5990, 38.9046);
		settleUntil(() -> map.getCallout().isShowing());
		TextView message = (TextView) ((android.view.ViewGroup) map.getCallout().getContent()).getChildAt(0);
		assertEquals("事件选择\n网格编号：空\n确认选择？", message.getText().toString());
	}

	@Test
	public void aCaseIsShownAtItsPositionWithTheRouteSolvedOnTheRoadNetwork() {
		CaseModel caseModel = new CaseModel();
		caseModel.setCaseLongitude("121.6150");
		caseModel.setCaseLatitude("38.9152");
		// A case with only a position opens the map as a case viewer: one marker at the case, then
		// a route from the route service.
		FrmMapForArcGIS screen = open(FrmMapForArcGIS.class, new Intent().putExtra("SOURCECASEKEY", caseModel));
		MapView map = loadedMap(screen);
		GraphicsLayer marks = (GraphicsLayer) map.getLayers()[1];
		assertEquals(1, marks.getGraphicIDs().length);
		assertEquals(121.6150, ((Point) marks.getGraphic(marks.getGraphicIDs()[0]).getGeometry()).getX(), 1e-9);

		settleUntil(() -> map.getCallout().isShowing());
		String text = ((TextView) map.getCallout().getContent()).getText().toString();
		// Only the framing phrases of the route text are fixed: the opening leg from the current
		// position and the closing lines about arrival and distance.
		assertTrue(text, text.startsWith("从当前位置出发\n沿中山路行驶"));
		assertTrue(text, text.contains("到达案件位置\n距该案件距离"));
		// After routing the map has four layers: base, markers, the route at index 2 and step
		// marks at index 3.
		GraphicsLayer routeLayer = (GraphicsLayer) map.getLayers()[2];
		assertEquals(3, routeLayer.getGraphicIDs().length);
		// The third route graphic is the path polyline, running from 121.6150 to 121.6140.
		Polyline route = (Polyline) routeLayer.getGraphic(routeLayer.getGraphicIDs()[2]).getGeometry();
		assertEquals(121.6150, route.getPoint(0).getX(), 1e-9);
		assertEquals(121.6140, route.getPoint(route.getPointCount() - 1).getX(), 1e-9);
		GraphicsLayer steps = (GraphicsLayer) map.getLayers()[3];
		assertEquals(3, steps.getGraphicIDs().length);
	}

	// ---------------- helpers ----------------

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// Tests may pass a bare intent; the component is filled in so the activity receives an
		// intent addressed to itself.
		if (intent.getComponent() == null) {
			intent.setClass(ApplicationMain.getInstance(), type);
		}
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		// Idling after setup runs messages the screen posted while starting, before the test looks
		// at it.
		idle();
		return c.get();
	}

	private static MapView loadedMap(FrmMapForArcGIS screen) {
		MapView map = screen.findViewById(R.id.viewMapPanel);
		// settleUntil gives up silently after about three seconds, so this assertion is what fails
		// when the map never loads.
		settleUntil(map::isLoaded);
		assertTrue(map.isLoaded());
		return map;
	}

	private static Envelope extent(MapView map) {
		Envelope env = new Envelope();
		map.getExtent().queryEnvelope(env);
		return env;
	}

	/** A finger down and up on the map where the point is. */
	private static void tapAt(MapView map, double x, double y) {
		// toScreenPoint turns map coordinates into view pixels so the touch lands where the map
		// point is drawn.
		Point p = map.toScreenPoint(new Point(x, y));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p.getX(), (float) p.getY(), 0));
		// The up event follows the down by 60 ms at the same spot, so the map reads it as a tap
		// rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY(), 0));
	}

	/** Lets the map's and the screen's worker threads finish until the condition holds. */
	private static void settleUntil(BooleanSupplier condition) {
		// At most 100 rounds of a 30 ms sleep plus a looper idle, about three seconds; it returns
		// quietly when time runs out or the thread is interrupted, leaving the caller's assertions
		// to fail.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			idle();
		}
	}

	private static void idle() {
		// Runs every message already queued on the main looper, including those posted from worker
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
