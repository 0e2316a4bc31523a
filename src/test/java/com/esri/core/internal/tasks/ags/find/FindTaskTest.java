/*
 * Runs FindTask against a MapServer started once per class from stubs/arcgis-server/data. It
 * checks a contains search, an exact search narrowed by fields and layer definitions, a search
 * with no match, and a search with empty text.
 */
package com.esri.core.internal.tasks.ags.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Polyline;
import com.esri.core.map.LayerInfo;
import com.esri.core.tasks.ags.find.FindResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cgtstub.mapserver.MapServer;

/** Find on the map service of the map-server stand-in (stubs/arcgis-server/data). */
public class FindTaskTest {
	private static MapServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = MapServer.start(0, new File("stubs/arcgis-server/data"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private List<FindResult> find(FindParams params) throws Exception {
		// Each call builds a new task on the server's MapServer URL, with null as the third
		// argument.
		return new FindTask(params, server.getServicesUrl() + "/MapServer", null).find();
	}

	@Test
	public void findListsTheFeaturesWhoseFieldsHoldTheText() throws Exception {
		FindParams params = new FindParams();
		params.setSearchText("人民");
		params.setLayers(new int[] { 1, 8 });
		List<FindResult> results = find(params);
		// Results are read by position, so these checks also fix their order: the layer 1 match
		// first, then the road whose polyline has five points.
		assertEquals(2, results.size());
		assertEquals(1, results.get(0).getLayerId());
		assertEquals("人民广场", results.get(0).getValue());
		assertEquals("NAME", results.get(0).getFoundFieldName());
		assertEquals("道路", results.get(1).getLayerName());
		assertEquals("人民路", results.get(1).getAttributes().get("NAME"));
		assertEquals(5, ((Polyline) results.get(1).getGeometry()).getPointCount());
	}

	@Test
	public void exactSearchFieldsAndLayerDefinitionsNarrowTheSearch() throws Exception {
		FindParams params = new FindParams();
		params.setSearchText("BG0101");
		// setContains(false) asks for exact matches on BGCODE in layers 2 and 20, and the
		// definition on layer 2 keeps only rows whose OBJNAME is 路灯.
		params.setContains(false);
		params.setSearchFields(new String[] { "BGCODE" });
		params.setLayers(new int[] { 2, 20 });
		Map<Integer, String> defs = new HashMap<Integer, String>();
		defs.put(2, "OBJNAME = '路灯'");
		params.setLayerDefs(defs);
		List<FindResult> results = find(params);
		assertEquals(2, results.size());
		assertEquals("61060201030001", results.get(0).getAttributes().get("OBJCODE"));
		assertEquals(20, results.get(1).getLayerId());

		// The layer definitions are cleared so the next search is narrowed only by the dynamic
		// layer's where clause on layer 2, which leaves one match.
		params.setLayerDefs(null);
		params.setDynamicLayers(new LayerInfo[] { new LayerInfo(2, "OBJNAME LIKE '上水%'") });
		results = find(params);
		assertEquals(1, results.size());
		assertEquals("上水井盖", results.get(0).getAttributes().get("OBJNAME"));
	}

	@Test
	public void nothingFoundGivesNullAndNoSearchTextIsRefused() throws Exception {
		FindParams params = new FindParams();
		params.setSearchText("不存在的名称");
		// No match gives null rather than an empty list, while empty search text throws a
		// RuntimeException with the message below.
		assertNull(find(params));
		params.setSearchText("");
		try {
			find(params);
			fail();
		} catch (RuntimeException expected) {
			assertEquals("Search text is required for the Find task", expected.getMessage());
		}
	}
}
