/*
 * Starts one local map server for the class and runs IdentifyTask against its map service at one
 * point in a fixed view. The first test identifies across all layers with geometry returned. The
 * second limits the layers, uses top-most mode and a layer definition, and omits geometry. The
 * third checks that a resolution of 0 makes execute throw.
 */
package com.esri.core.tasks.ags.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.EsriServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cgtstub.mapserver.MapServer;

/** Identify on the map service of the map-server stand-in (stubs/arcgis-server/data). */
public class IdentifyTaskTest {
	private static MapServer server;
	private static final SpatialReference WGS84 = SpatialReference.create(4326);
	/**
	 * Each identify describes its view with this extent and an 800 × 600 image, in which the point
	 * is picked.
	 */
	private static final Envelope EXTENT = new Envelope(121.600, 38.900, 121.640, 38.930);

	@BeforeClass
	public static void start() throws Exception {
		server = MapServer.start(0, new File("stubs/arcgis-server/data"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void identifyFindsTheFeaturesOfEachLayerAtAPoint() throws Exception {
		// With a null layer list every layer with a hit answers, here layers 2, 17, 19 and 20. The
		// final true asks for geometries.
		IdentifyParameters params = new IdentifyParameters(new Point(121.6052, 38.9046), EXTENT, WGS84, null, 800, 600, 96,
				true);
		IdentifyResult[] results = new IdentifyTask(server.getServicesUrl() + "/MapServer").execute(params);
		Map<Integer, Object> byLayer = new HashMap<Integer, Object>();
		// Results are keyed by layer id, and getValue holds the value of each layer's display
		// field, such as OBJNAME for layer 2.
		for (IdentifyResult r : results) {
			byLayer.put(r.getLayerId(), r.getValue());
		}
		assertEquals("上水井盖", byLayer.get(2));
		assertEquals("南关社区", byLayer.get(17));
		assertEquals("东风街道", byLayer.get(19));
		assertEquals("BG0101", byLayer.get(20));
		assertEquals(4, results.length);
		// The first result is layer 2's point feature, whose geometry sits exactly at the identify
		// point.
		IdentifyResult part = results[0];
		assertEquals("点部件", part.getLayerName());
		assertEquals("OBJNAME", part.getDisplayFieldName());
		assertEquals("61060201010001", part.getAttributes().get("OBJCODE"));
		assertEquals(121.6052, ((Point) part.getGeometry()).getX(), 1e-9);
	}

	@Test
	public void onlyTheTopMostLayerWithAHitAnswersAndLayerDefinitionsFilter() throws Exception {
		IdentifyParameters params = new IdentifyParameters(new Point(121.6052, 38.9046), EXTENT, WGS84,
				new int[] { 17, 19, 20 }, 800, 600, 96, false);
		params.setLayerMode(IdentifyParameters.TOP_MOST_LAYER);
		Map<String, String> defs = new HashMap<String, String>();
		// The definition, keyed by layer id as text, filters out layer 17's feature at the point,
		// so layer 19 becomes the top-most hit.
		defs.put("17", "POPULATION > 6000");
		params.setLayerDefs(defs);
		IdentifyResult[] results = new IdentifyTask(server.getServicesUrl() + "/MapServer").execute(params);
		assertEquals(1, results.length);
		assertEquals(19, results[0].getLayerId());
		assertEquals(null, results[0].getGeometry());
	}

	@Test
	public void anImageWithoutItsResolutionIsRefusedBeforeAnyRequest() throws Exception {
		IdentifyParameters params = new IdentifyParameters(new Point(121.6052, 38.9046), EXTENT, WGS84, null, 800, 600, 0,
				true);
		try {
			new IdentifyTask(server.getServicesUrl() + "/MapServer").execute(params);
			fail();
		} catch (EsriServiceException expected) {
		}
	}
}
