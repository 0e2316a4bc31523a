/*
 * Tests FrmMapSupMap and PartListActivity with RecordingWebView installed for WebView through
 * @Config, so each test sees the full sequence of javascript: URLs the screen sends to its page. A
 * test opens the screen, takes its NativeCallBack object from the WebView, and calls pageReady and
 * then mapLoadComplete in that order. It then feeds click, grid, part and address answers as the
 * page would. The checks cover the recorded URLs, button images, the result intents handed back to
 * FrmProblemInput and the fields that screen fills from them.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenbenix.cgt.BackendRule;
import com.fenbenix.cgt.CaseInputSteps;
import com.fenbenix.cgt.LoginSupport;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.util.ApplicationMain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map screen. Robolectric runs no JavaScript, so each test plays the part of assets/map_sanwei.html:
 * it reads the javascript: addresses the screen loads and calls NativeCallBack with what the page hands
 * over for a click at that place against the supermap stand-in (stubs/supermap/data/map.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrmMapSupMapTest.RecordingWebView.class)
public class FrmMapSupMapTest {

	/** Keeps every address the WebView is told to load, not only the last. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * One list per shadowed WebView, appended in call order, so a test can look for a URL
		 * anywhere in the history or take the newest with last().
		 */
		final List<String> urls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			// Calling through keeps ShadowWebView's own record of the last URL in step.
			super.loadUrl(url);
		}
	}

	// the page's answers for a click at (121.6052, 38.9051) in grid BG0101 of 东风街道 (map.json)
	private static final String GRID_JSON = "[{\"BGID\":\"BG0101\",\"COMMUNAME\":\"南关社区\",\"X\":121.6052,\"Y\":38.9051}]";
	/**
	 * Two parts in grid BG0101 with the street lamp first, which makes it item 1 in the part list.
	 */
	private static final String PARTS_JSON = "[{\"OBJID\":\"21020301030001\",\"BGID\":\"BG0101\",\"OBJNAME\":\"路灯\","
			+ "\"DEPTCODE1\":\"1002\",\"DEPTCODE2\":\"100201\",\"DEPTCODE3\":\"10020101\",\"ADDRESS\":\"人民路3号\",\"X\":121.6053,\"Y\":38.9052},"
			+ "{\"OBJID\":\"21020301010001\",\"BGID\":\"BG0101\",\"OBJNAME\":\"上水井盖\",\"DEPTCODE1\":\"1001\",\"DEPTCODE2\":\"100101\","
			+ "\"DEPTCODE3\":\"10010101\",\"ADDRESS\":\"人民路1号\",\"X\":121.605,\"Y\":38.905}]";

	@Rule
	public BackendRule backend = new BackendRule();

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	@Test
	public void mapTileOpensTheMapAndItsButtonsDriveThePage() {
		FrmMain main = open(FrmMain.class, LoginSupport.login("admin", "123456"));
		BackendRule.settle();
		main.findViewById(R.id.btn_MapView).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FrmMapSupMap.class.getName(), started.getComponent().getClassName());

		FrmMapSupMap screen = open(FrmMapSupMap.class, started);
		RecordingWebView web = web(screen);
		// Before the page reports ready, the bundled page itself is the first URL loaded.
		assertEquals("file:///android_asset/map_sanwei.html", web.urls.get(0));
		callBack(screen).pageReady();
		idle();
		// pageReady makes the screen pass the backend's map URL to init; mapLoadComplete then
		// sends the part and grid field lists and layer names.
		assertEquals("javascript:init('" + backend.map.getMapUrl() + "',true);", last(web));

		callBack(screen).mapLoadComplete();
		idle();
		assertTrue(web.urls.contains("javascript:partFields=['OBJID','OBJID','BGID','OBJNAME','DEPTCODE1','DEPTCODE2','DEPTCODE3','ADDRESS']"));
		assertTrue(web.urls.contains("javascript:partLayerName='点部件@dalian,部件线@yanan,部件面@yanan';"));
		assertTrue(web.urls.contains("javascript:gridFields=['BGID','COMMUNAME']"));
		assertTrue(web.urls.contains("javascript:gridLayerName='单元网格@yanan';"));
		// Opened from the tile, the map enters no picking state, so no setState call may appear
		// anywhere in the history.
		assertFalse(String.join("\n", web.urls).contains("setState"));

		screen.findViewById(R.id.btnZoomIn).performClick();
		idle();
		assertEquals("javascript:mapNavigation.zoomIn();", last(web));
		screen.findViewById(R.id.btnZoomOut).performClick();
		idle();
		assertEquals("javascript:mapNavigation.zoomOut();", last(web));
		screen.findViewById(R.id.btnViewFull).performClick();
		idle();
		assertEquals("javascript:mapNavigation.viewEntire();", last(web));
	}

	@Test
	public void myLocationCentersOnTheGpsFixTracksItAndTheSecondPressStops() throws Exception {
		// The fix is made before the screen opens so the first press already has a position.
		CaseInputSteps.gpsFix(121.6031, 38.9032);
		FrmMapSupMap screen = openLoadedMap(new Intent());
		RecordingWebView web = web(screen);
		ImageButton button = screen.findViewById(R.id.btnMyLocation);
		String tracked = "javascript:mapNavigation.setMyLocation(121.6031,38.9032);";

		// The first press centres the map once on the fix and switches the button to its searching
		// image.
		button.performClick();
		idle();
		assertTrue(web.urls.contains("javascript:mapNavigation.setLocationCenter(121.6031,38.9032);"));
		assertEquals(R.drawable.btnmylocation_seach, shadowOf(button.getDrawable()).getCreatedFromResId());
		// Waits up to 50 × 100 ms, five seconds, for the first tracking call, since it only comes
		// once real time has passed.
		for (int i = 0; i < 50 && Collections.frequency(web.urls, tracked) == 0; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(1, Collections.frequency(web.urls, tracked));

		// The second press restores the normal image; counts taken 2.5 s apart must then match, so
		// no further tracking calls arrive.
		button.performClick();
		assertEquals(R.drawable.btnmylocation, shadowOf(button.getDrawable()).getCreatedFromResId());
		// The first wait lets a tracking call already under way land before the count is sampled.
		Thread.sleep(2500);
		idle();
		int stopped = Collections.frequency(web.urls, tracked);
		Thread.sleep(2500);
		idle();
		assertEquals(stopped, Collections.frequency(web.urls, tracked));
	}

	@Test
	public void pickingAnEventPointReturnsPositionGridAddressAndStreet() {
		FrmProblemInput input = open(FrmProblemInput.class, new Intent());
		CaseInputSteps.choose(input, "事件");
		input.findViewById(R.id.btnGetPosition).performClick();
		ShadowActivity.IntentForResult request = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(11000, request.requestCode);
		assertEquals(FrmMapSupMap.class.getName(), request.intent.getComponent().getClassName());

		FrmMapSupMap screen = open(FrmMapSupMap.class, request.intent);
		callBack(screen).pageReady();
		callBack(screen).mapLoadComplete();
		idle();
		// Opened with request code 11000, the page is switched into point picking.
		assertTrue(web(screen).urls.contains("javascript:mapNavigation.setState(state.point);"));

		// The page reports the clicked point first, then the grid lookup with the address text;
		// the grid answer alone makes the screen finish with its result.
		callBack(screen).clickPointOnMap(121.6052, 38.9051);
		callBack(screen).getGridComplete(GRID_JSON, "东风街道 南关社区");
		idle();
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(121.6052, result.getDoubleExtra("MapReturn_X", 0), 1e-9);
		assertEquals(38.9051, result.getDoubleExtra("MapReturn_Y", 0), 1e-9);
		assertEquals("BG0101", result.getStringExtra("MapReturn_GridId"));
		assertEquals("东风街道 南关社区", result.getStringExtra("MapReturn_Address"));
		assertEquals("东风街道", result.getStringExtra("STREETNAME"));

		shadowOf(input).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
		assertEquals("BG0101", ((EditText) input.findViewById(R.id.txtGrid)).getText().toString());
		assertEquals("东风街道 南关社区", ((EditText) input.findViewById(R.id.txtAddress)).getText().toString());
		// The street module spinner on the input screen is set from the returned STREETNAME.
		assertEquals("东风街道", ((Spinner) input.findViewById(R.id.spinModules)).getSelectedItem().toString());
	}

	@Test
	public void aPointOutsideEveryGridIsRefusedAndTheMapStaysOpen() {
		CaseInputSteps.gpsFix(121.6031, 38.9032);
		FrmMapSupMap screen = openLoadedMap(new Intent().putExtra("needGetLocation", 11000));
		// An empty grid array means the point lies in no grid; the screen toasts and stays open
		// for another click.
		callBack(screen).getGridComplete("[]", "雨润街道");
		idle();
		assertFalse(screen.isFinishing());
		assertTrue(ShadowToast.showedToast("对不起，未找到事件点所在网格！"));
	}

	@Test
	public void pickingAComponentListsThePartsAndReturnsTheChosenOne() {
		FrmProblemInput input = open(FrmProblemInput.class, new Intent());
		CaseInputSteps.choose(input, "部件");
		input.findViewById(R.id.btnGetPosition).performClick();
		ShadowActivity.IntentForResult request = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(11001, request.requestCode);

		FrmMapSupMap screen = open(FrmMapSupMap.class, request.intent);
		RecordingWebView web = web(screen);
		callBack(screen).pageReady();
		callBack(screen).mapLoadComplete();
		idle();
		assertTrue(web.urls.contains("javascript:mapNavigation.setState(state.part);"));

		// With two parts found, the screen opens PartListActivity for a result instead of choosing
		// itself.
		callBack(screen).getPartComplete(PARTS_JSON);
		idle();
		ShadowActivity.IntentForResult listRequest = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PartListActivity.class.getName(), listRequest.intent.getComponent().getClassName());
		// a second answer while the list is open opens no second list
		callBack(screen).getPartComplete(PARTS_JSON);
		idle();
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		PartListActivity list = open(PartListActivity.class, listRequest.intent);
		Spinner parts = list.findViewById(R.id.spinPartSelect);
		// Three rows: a prompt at 0, then the two parts in JSON order, each shown as name and
		// grid.
		assertEquals(3, parts.getCount());
		assertEquals("路灯(BG0101)", parts.getItemAtPosition(1).toString());
		// Picking a row finishes the list at once, with no confirm step.
		parts.setSelection(1);
		idle();
		assertTrue(list.isFinishing());
		shadowOf(screen).receiveResult(listRequest.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
		// The chosen part comes back as a getAddressInfo call carrying a colon-joined part label
		// and the part's own coordinates.
		assertEquals("javascript:getAddressInfo('公用设施:路灯:21020301030001:BG0101',121.6053,38.9052);", last(web));

		// The page's address, trailing space included, is joined to the part's ADDRESS: "东风街道 南关社区
		// " + "人民路3号" gives "东风街道 南关社区 人民路3号".
		callBack(screen).getAddressInfoComplete("东风街道 南关社区 ");
		idle();
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("21020301030001", result.getStringExtra("MapReturn_PartId"));
		assertEquals("201", result.getStringExtra("MapReturn_LClass"));
		assertEquals("20103", result.getStringExtra("MapReturn_SClass"));
		assertEquals("BG0101", result.getStringExtra("MapReturn_GridId"));
		assertEquals("1002", result.getStringExtra("MapReturn_Dept1"));
		assertEquals("100201", result.getStringExtra("MapReturn_Dept2"));
		assertEquals("10020101", result.getStringExtra("MapReturn_Dept3"));
		// The coordinates are the chosen part's own, 121.6053 and 38.9052, taken from PARTS_JSON.
		assertEquals(121.6053, result.getDoubleExtra("MapReturn_X", 0), 1e-9);
		assertEquals(38.9052, result.getDoubleExtra("MapReturn_Y", 0), 1e-9);
		assertEquals("东风街道 南关社区 人民路3号", result.getStringExtra("MapReturn_Address"));
		assertEquals("东风街道", result.getStringExtra("STREETNAME"));

		shadowOf(input).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
		assertEquals("21020301030001", ((EditText) input.findViewById(R.id.txtPartNum)).getText().toString());
		assertEquals("BG0101", ((EditText) input.findViewById(R.id.txtGrid)).getText().toString());
	}

	@Test
	public void aSingleFoundPartIsTakenWithoutAList() {
		// A single part in listJson leaves nothing to choose.
		Intent intent = new Intent().putExtra("listJson", "[{\"OBJID\":\"21020302020001\",\"BGID\":\"BG0102\",\"OBJNAME\":\"护栏\","
				+ "\"DEPTCODE1\":\"1004\",\"DEPTCODE2\":\"100401\",\"DEPTCODE3\":\"10040101\",\"ADDRESS\":\"中山路\",\"X\":121.615,\"Y\":38.908}]");
		PartListActivity list = open(PartListActivity.class, intent);
		assertTrue(list.isFinishing());
		// The list finishes immediately with result code 100 and the part's fields as a Map under
		// cachedPartData.
		assertEquals(100, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("21020302020001", ((java.util.Map<?, ?>) result.getSerializableExtra("cachedPartData")).get("OBJID"));
	}

	@Test
	public void aCaseIsShownAtItsPositionWithThePathFromTheGpsFix() throws Exception {
		CaseInputSteps.gpsFix(121.6031, 38.9032);
		CaseModel caseModel = new CaseModel();
		caseModel.setMposl(121.6125);
		caseModel.setMposb(38.9181);
		// mposl and mposb hold the case position; with a GPS fix present the screen pans there,
		// marks it and asks the page for a path from the fix to the case.
		FrmMapSupMap screen = openLoadedMap(new Intent().putExtra("SOURCECASEKEY", caseModel));
		List<String> urls = web(screen).urls;
		assertTrue(urls.contains("javascript:mapNavigation.panTo(new SuperMap.LonLat(121.6125,38.9181));"));
		assertTrue(urls.contains("javascript:mapNavigation.addMarker(121.6125,38.9181);"));
		assertTrue(urls.contains("javascript:showPath(121.6031,38.9032,121.6125,38.9181);"));
		assertFalse(String.join("\n", urls).contains("setState"));
	}

	// ---------------- helpers ----------------

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// The intent's component is left as passed; buildActivity is given the class directly.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		idle();
		return c.get();
	}

	private FrmMapSupMap openLoadedMap(Intent intent) {
		FrmMapSupMap screen = open(FrmMapSupMap.class, intent.setClass(ApplicationMain.getInstance(), FrmMapSupMap.class));
		// The callbacks come in the order the page would send them, ready first and loaded second,
		// before the test drives the map.
		callBack(screen).pageReady();
		callBack(screen).mapLoadComplete();
		idle();
		return screen;
	}

	private static RecordingWebView web(FrmMapSupMap screen) {
		LinearLayout panel = screen.findViewById(R.id.viewMapPanel);
		// Shadow.extract yields a RecordingWebView because @Config registers it for WebView; the
		// WebView is the map panel's first child.
		return Shadow.extract(panel.getChildAt(0));
	}

	private static FrmMapSupMap.NativeCallBack callBack(FrmMapSupMap screen) {
		LinearLayout panel = screen.findViewById(R.id.viewMapPanel);
		// The screen registers its bridge under the name NativeCallBack; null here means it was
		// never added.
		Object o = shadowOf((WebView) panel.getChildAt(0)).getJavascriptInterface("NativeCallBack");
		assertNotNull(o);
		return (FrmMapSupMap.NativeCallBack) o;
	}

	private static String last(RecordingWebView web) {
		// Throws an index error when nothing has been loaded yet.
		return web.urls.get(web.urls.size() - 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
