/*
 * Starts one local map server for the class and solves routes on its NAServer Route layer, using
 * the solve helper for stop lists. The tests check a multi-road route: its directions, total
 * length and endpoints. They also cover two stops on one road, a stop that cannot be located, and
 * the network description and defaults read through the internal RouteTask.
 */
package com.esri.core.tasks.ags.na;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.EsriServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cgtstub.mapserver.MapServer;

/** Route solves on the road network of the map-server stand-in (stubs/arcgis-server/data, layer 8). */
public class RoutingTaskTest {
	private static MapServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = MapServer.start(0, new File("stubs/arcgis-server/data"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Stops keep the order given. The output spatial reference is WGS84, so route coordinates
	 * compare directly with the input degrees.
	 */
	private static RoutingResult solve(Point... stops) throws Exception {
		RoutingParameters params = new RoutingParameters();
		NAFeaturesAsFeature features = new NAFeaturesAsFeature();
		for (Point p : stops) {
			features.addFeature(new StopGraphic(p));
		}
		params.setStops(features);
		params.setOutSpatialReference(SpatialReference.create(4326));
		return new RoutingTask(server.getServicesUrl() + "/NAServer/Route", null).solve(params);
	}

	@Test
	public void theRouteFollowsTheRoadsWithDirectionsForEachRoad() throws Exception {
		RoutingResult result = solve(new Point(121.6052, 38.9046), new Point(121.6251, 38.9246));
		assertEquals(1, result.getRoutes().size());
		Route route = result.getRoutes().get(0);
		List<String> texts = new ArrayList<String>();
		double steps = 0;
		// The direction lengths are summed so the route's total length can be checked against its
		// parts.
		for (RoutingDirection d : route.getRoutingDirections()) {
			texts.add(d.getText());
			steps += d.getLength();
		}
		assertEquals("从位置 1出发", texts.get(0));
		assertEquals("到达终点位置 2", texts.get(texts.size() - 1));
		assertTrue(texts.toString(), texts.contains("沿长江路行驶1.31公里"));
		assertEquals(route.getTotalLength(), steps, 1e-9);
		// 经人民路、友好路、长江路, 约 4.0 公里
		assertEquals(4.03, route.getTotalLength(), 0.01);
		// The route polyline starts exactly at the first stop's x and ends at the second stop's y.
		Polyline line = (Polyline) route.getRoute().getGeometry();
		assertEquals(121.6052, line.getPoint(0).getX(), 1e-9);
		assertEquals(38.9246, line.getPoint(line.getPointCount() - 1).getY(), 1e-9);
		// A route solved without trouble carries no messages.
		assertTrue(result.getMessages().isEmpty());
	}

	@Test
	public void twoStopsOnOneRoadAreJoinedAlongIt() throws Exception {
		Route route = solve(new Point(121.6150, 38.9152), new Point(121.6140, 38.9142)).getRoutes().get(0);
		// The directions are a departure, one stretch along the shared road, and an arrival.
		assertEquals(3, route.getRoutingDirections().size());
		assertEquals("沿中山路行驶0.09公里", route.getRoutingDirections().get(1).getText());
	}

	@Test
	public void aStopFarFromEveryRoadCannotBeRouted() throws Exception {
		try {
			// The second stop lies far from every road, so the solve throws, and the message names
			// that stop by its default name.
			solve(new Point(121.6052, 38.9046), new Point(121.70, 38.95));
			fail();
		} catch (EsriServiceException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Location \"位置 2\" is unlocated"));
		}
	}

	@Test
	public void theRouteLayerDescribesItsNetworkAndDefaults() throws Exception {
		// The internal RouteTask with empty parameters is used only to read the network
		// description and the service defaults.
		com.esri.core.internal.tasks.networkanalysis.RouteTask task = new com.esri.core.internal.tasks.networkanalysis.RouteTask(
				new RoutingParameters(), server.getServicesUrl() + "/NAServer/Route", null);
		NetworkDescription network = task.getNetworkDescription();
		assertEquals("道路网", network.getName());
		assertEquals("[Length, Time]", network.getCostAttributeNames().toString());
		// The directions length unit defaults to kilometres, matching the kilometre figures in the
		// direction texts above.
		assertEquals(DirectionsLengthUnit.KILOMETERS, task.getDefaultParameters().getDirectionsLengthUnit());
	}
}
