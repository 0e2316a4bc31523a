/*
 * Starts one local map server for the whole class and asks its layer 17 endpoint, through
 * GenerateRendererTask, for class-breaks renderers on a numeric community field. The first test
 * checks equal-interval breaks and how a where clause changes the classified range. The second
 * checks that a text field is refused with a service error.
 */
package com.esri.core.internal.tasks.ags.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.io.EsriServiceException;
import com.esri.core.renderer.ClassBreaksRenderer;
import com.esri.core.renderer.ClassificationDefinition;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import cgtstub.mapserver.MapServer;

/** generateRenderer on the community layer (17, POPULATION) of the map-server stand-in. */
public class GenerateRendererTaskTest {
	private static MapServer server;
	private static String communities;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server take a free port, so the layer URL is built from getServicesUrl
		// afterwards rather than fixed.
		server = MapServer.start(0, new File("stubs/arcgis-server/data"));
		communities = server.getServicesUrl() + "/MapServer/17";
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void classBreaksSplitTheFieldsRangeIntoEqualIntervals() throws Exception {
		GenerateRendererParams params = new GenerateRendererParams(new ClassificationDefinition("POPULATION", 3));
		ClassBreaksRenderer renderer = (ClassBreaksRenderer) new GenerateRendererTask(params, communities, null)
				.fetchRenderer();
		assertEquals("POPULATION", renderer.getField());
		assertEquals(3800, renderer.getMinValue(), 1e-9);
		// Three equal intervals over 3800..6100 have a width of 2300 / 3 ≈ 766.67, so the breaks
		// fall at 4566.67, 5333.33 and 6100.
		assertEquals(Arrays.asList(4566.666666666667, 5333.333333333333, 6100.0), renderer.getClassMaxValues());
		assertEquals("3800 - 4566.67", renderer.getLabels().get(0));

		// The same params object is reused, and setWhere narrows the features classified, so the
		// top break drops to 5200.
		params.setWhere("COMMUNAME <> '东关社区'");
		renderer = (ClassBreaksRenderer) new GenerateRendererTask(params, communities, null).fetchRenderer();
		assertEquals(5200, renderer.getClassMaxValues().get(2), 1e-9);
	}

	@Test
	public void aTextFieldCannotBeClassified() throws Exception {
		GenerateRendererParams params = new GenerateRendererParams(new ClassificationDefinition("COMMUNAME", 2));
		try {
			new GenerateRendererTask(params, communities, null).fetchRenderer();
			fail();
		} catch (EsriServiceException expected) {
			// The message is passed as the assertion text, so a failure shows what the server
			// actually said.
			assertTrue(expected.getMessage(), expected.getMessage().contains("not a numeric field"));
		}
	}
}
