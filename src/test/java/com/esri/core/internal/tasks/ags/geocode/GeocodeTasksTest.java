/*
 * Drives the address-candidates, find-locations, reverse-geocode and batch-geocode tasks against
 * the GeocodeServer endpoint of a MapServer started once per class. The tests check the returned
 * addresses, scores, coordinates, spatial reference 4326 and attributes.
 */
package com.esri.core.internal.tasks.ags.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.EsriServiceException;
import com.esri.core.tasks.ags.geocode.BatchGeocodeResult;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;
import com.esri.core.tasks.ags.geocode.LocatorReverseGeocodeResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cgtstub.mapserver.MapServer;

/** The locator of the map-server stand-in (stubs/arcgis-server/data/locator.json). */
public class GeocodeTasksTest {
	private static MapServer server;
	private static String locator;

	@BeforeClass
	public static void start() throws Exception {
		server = MapServer.start(0, new File("stubs/arcgis-server/data"));
		locator = server.getServicesUrl() + "/GeocodeServer";
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * FindParams here is this package's class, not the find package's class of the same name; each
	 * call creates a new params map holding one field and its value.
	 */
	private static FindParams address(String field, String value) {
		FindParams params = new FindParams();
		params.params = new HashMap<String, String>();
		params.params.put(field, value);
		return params;
	}

	@Test
	public void findAddressCandidatesRanksTheKnownAddresses() throws Exception {
		FindParams params = address("Address", "人民路1号");
		params.params.put("City", "大连市");
		// outFields limits the returned attributes: Street comes back, while City, though sent as
		// input, does not.
		params.outFields = Arrays.asList("Street");
		List<LocatorGeocodeResult> candidates = new FindAddressCandidatesTask(params, locator, null)
				.findAddressCandidates();
		// Candidates are ranked best first, and the second scores below the exact match's 100.
		assertTrue(candidates.size() >= 2);
		LocatorGeocodeResult best = candidates.get(0);
		assertEquals("大连市人民路1号", best.getAddress());
		assertEquals(100, best.getScore(), 1e-9);
		assertEquals(121.6052, best.getLocation().getX(), 1e-9);
		assertEquals(4326, best.getSpatialReference().getID());
		assertEquals("人民路", best.getAttributes().get("Street"));
		assertNull(best.getAttributes().get("City"));
		assertTrue(candidates.get(1).getScore() < best.getScore());
	}

	@Test
	public void findLocationsGivesTheMatchingPlaces() throws Exception {
		// findLocations takes its search string under the key text.
		List<LocatorGeocodeResult> found = new FindLocationsTask(address("text", "长江路8号"), locator, null)
				.findLocations();
		assertEquals("大连市长江路8号", found.get(0).getAddress());
		assertEquals(38.9252, found.get(0).getLocation().getY(), 1e-9);
		assertEquals(4326, found.get(0).getSpatialReference().getID());
	}

	@Test
	public void reverseGeocodeNamesTheNearestAddressWithinTheDistance() throws Exception {
		ReverseGeocodeParams params = new ReverseGeocodeParams();
		params.location = new Point(121.6151, 38.9151);
		// The distance is 50 for all three calls; the first finds 中山路8号 at x 121.6150, near the
		// input's 121.6151.
		params.distance = 50;
		LocatorReverseGeocodeResult result = new ReverseGeocodeTask(params, locator, null).reverseGeocode();
		assertEquals("中山路8号", result.getAddressFields().get("Address"));
		assertEquals(121.6150, result.getLocation().getX(), 1e-9);

		// params is reused, so this call and the next both send inputSpatialReference 4326.
		params.inputSpatialReference = SpatialReference.create(4326);
		params.location = new Point(121.6300, 38.9082);
		assertEquals("胜利路5号", new ReverseGeocodeTask(params, locator, null).reverseGeocode().getAddressFields()
				.get("Address"));

		// A point with no address within the distance makes the task throw EsriServiceException
		// carrying the server's message.
		params.location = new Point(121.6400, 38.9300);
		try {
			new ReverseGeocodeTask(params, locator, null).reverseGeocode();
			fail();
		} catch (EsriServiceException expected) {
			assertEquals("Unable to find address for the specified location.", expected.getMessage());
		}
	}

	@Test
	public void geocodeAddressesMatchesEachRecordUnderItsObjectId() throws Exception {
		GeocodeAddressesParams params = new GeocodeAddressesParams();
		params.records = new ArrayList<Map<String, String>>();
		// The first record has no OBJECTID and comes back with ResultID "0", while the second's
		// OBJECTID 7 becomes its ResultID.
		Map<String, String> known = new HashMap<String, String>();
		known.put("SingleLine", "大连市中山路8号");
		Map<String, String> unknown = new HashMap<String, String>();
		unknown.put("SingleLine", "北京市海淀区");
		unknown.put("OBJECTID", "7");
		params.records.add(known);
		params.records.add(unknown);
		BatchGeocodeResult result = new GeocodeAddressesTask(params, locator, null).fetchBatchResult();
		assertEquals(2, result.getLocations().size());
		LocatorGeocodeResult first = result.getLocations().get(0);
		assertEquals("0", first.getAttributes().get("ResultID"));
		// Status M marks a match that has a location; U marks no match, with a null location.
		assertEquals("M", first.getAttributes().get("Status"));
		assertEquals(121.6150, first.getLocation().getX(), 1e-9);
		LocatorGeocodeResult second = result.getLocations().get(1);
		assertEquals("7", second.getAttributes().get("ResultID"));
		assertEquals("U", second.getAttributes().get("Status"));
		assertNull(second.getLocation());
	}

	@Test
	public void geocodeAddressesKeepsAnObjectIdKeyOfAnyCase() throws Exception {
		GeocodeAddressesParams params = new GeocodeAddressesParams();
		params.records = new ArrayList<Map<String, String>>();
		Map<String, String> record = new HashMap<String, String>();
		record.put("SingleLine", "大连市中山路8号");
		// The key is lower-case, yet its value still becomes the ResultID.
		record.put("objectid", "7");
		params.records.add(record);
		BatchGeocodeResult result = new GeocodeAddressesTask(params, locator, null).fetchBatchResult();
		assertEquals("7", result.getLocations().get(0).getAttributes().get("ResultID"));
	}
}
