/*
 * Starts one local map server for the class and solves closest-facility problems on its NAServer
 * layer with one shared task. Incidents and facilities are built from points by the points helper.
 * The tests check the default solve with directions, ranking two facilities and dropping the far
 * one with a cutoff, and refusing an incident that cannot be located on the network.
 */
package com.esri.core.tasks.ags.na;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Point;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.Graphic;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.List;

import cgtstub.mapserver.MapServer;

/** Closest-facility solves on the road network of the map-server stand-in (stubs/arcgis-server/data). */
public class ClosestFacilityTaskTest {
	private static MapServer server;
	/**
	 * Shared across tests, while each test builds its own parameters, so no settings carry over
	 * from one test to the next.
	 */
	private static ClosestFacilityTask task;

	@BeforeClass
	public static void start() throws Exception {
		server = MapServer.start(0, new File("stubs/arcgis-server/data"));
		task = new ClosestFacilityTask(server.getServicesUrl() + "/NAServer/ClosestFacility");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Wraps each point as a StopGraphic, in order, so the first point given becomes facility or
	 * incident 1.
	 */
	private static NAFeaturesAsFeature points(Point... points) {
		NAFeaturesAsFeature features = new NAFeaturesAsFeature();
		for (Point p : points) {
			features.addFeature(new StopGraphic(p));
		}
		return features;
	}

	@Test
	public void eachIncidentIsRoutedToItsNearestFacilityByRoad() throws Exception {
		// Defaults come from the service itself; here the impedance attribute is Length.
		ClosestFacilityParameters params = task.getDefaultParameters();
		assertEquals("Length", params.getImpedanceAttributeName());
		params.setIncidents(points(new Point(121.6152, 38.9148)));
		// 中心医院 and 胜利桥
		params.setFacilities(points(new Point(121.6055, 38.9058), new Point(121.6350, 38.9255)));
		params.setReturnDirections(true);
		params.setReturnFacilities(true);
		// With the default target count, only the nearest facility is routed, giving a single
		// route.
		ClosestFacilityResult result = task.solve(params);

		List<Route> routes = result.getRoutes();
		assertEquals(1, routes.size());
		Graphic route = routes.get(0).getRoute();
		// FacilityID 1 is the first facility passed, the nearer one by road at about 2.06.
		assertEquals(1, route.getAttributeValue("FacilityID"));
		assertEquals("事件 1 - 设施 1", routes.get(0).getRouteName());
		assertEquals(2.06, routes.get(0).getTotalLength(), 0.01);
		assertEquals("到达终点设施 1", routes.get(0).getRoutingDirections()
				.get(routes.get(0).getRoutingDirections().size() - 1).getText());
		assertEquals(2, result.getFacilities().getGraphics().length);
	}

	@Test
	public void twoFacilitiesAreRankedAndACutoffLeavesTheFarOneOut() throws Exception {
		// Built locally rather than fetched, so the service defaults are not loaded.
		ClosestFacilityParameters params = new ClosestFacilityParameters();
		params.setIncidents(points(new Point(121.6152, 38.9148)));
		params.setFacilities(points(new Point(121.6055, 38.9058), new Point(121.6350, 38.9255)));
		// Asking for two target facilities routes the incident to both.
		params.setDefaultTargetFacilityCount(2);
		ClosestFacilityResult result = task.solve(params);
		assertEquals(2, result.getRoutes().size());

		// The cutoff of 2500 keeps only the facility reachable within it. The route that remains
		// still has a geometry.
		params.setDefaultCutoff(2500.0);
		result = task.solve(params);
		assertEquals(1, result.getRoutes().size());
		assertTrue(result.getRoutes().get(0).getRoute().getGeometry() != null);
	}

	@Test
	public void anIncidentFarFromEveryRoadIsRefused() throws Exception {
		ClosestFacilityParameters params = new ClosestFacilityParameters();
		params.setIncidents(points(new Point(122.0, 39.5)));
		params.setFacilities(points(new Point(121.6055, 38.9058)));
		try {
			task.solve(params);
			fail();
		} catch (EsriServiceException expected) {
			// The message is passed as the assertion text, so a failure shows what the server
			// said.
			assertTrue(expected.getMessage(), expected.getMessage().contains("unlocated"));
		}
	}
}
