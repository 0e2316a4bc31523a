/*
 * Parses one station's JSON with StationJsonParser and checks how its single junction item and its
 * camera list come out. A separate test renders two junction rows in a JointListDialog. Both parse
 * tests use the JSON constant. The shape test edits its Camera field by string replacement, so
 * that field's text must stay exactly "Camera":null, or the replacement changes nothing.
 */
package com.qualelin.truevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelin.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ArrowPoint;
import unnamed.JointListDialog;
import unnamed.MapElement;
import unnamed.Station;
import unnamed.StationJsonParser;

/**
 * A station's JunctionItems become the ArrowPoints that the panorama arrows, the junction list and
 * StreetView.getArrowsDirection read.
 */
@RunWith(RobolectricTestRunner.class)
public class JunctionArrowsTest {
	/**
	 * The one junction item carries its coordinates as strings: L 103.881 and B 33.161, along with
	 * its road name, station id and Yaw.
	 */
	private static final String JSON = "{\"LonLatShape\":{\"X\":103.88,\"Y\":33.16},\"StationID\":\"000264-0-201104010247060518\","
			+ "\"CityCode\":\"lz\",\"H\":0,\"Yaw\":90,\"Pitch\":0,\"Roll\":0,\"SegmentGuid\":\"s1\",\"SortIDX\":1,"
			+ "\"Direction\":0,\"Previous\":\"null\",\"Next\":\"null\",\"Camera\":null,\"DataType\":\"C\","
			+ "\"JunctionItems\":[{\"L\":\"103.881\",\"B\":\"33.161\",\"RoadName\":\"滨河路\","
			+ "\"StationID\":\"000264-0-201104010247070000\",\"Yaw\":\"45\"}],"
			+ "\"VID\":\"000264\",\"Address\":\"滨河路\",\"ImgNOs\":1}";

	@Test
	public void aJunctionKeepsItsPositionStationAndRoadName() {
		Station station = new StationJsonParser().parseStationDetail(JSON);

		assertEquals(3, station.getCount());
		assertEquals(1, station.getRoutes().size());
		// The parsed junction items are held as ArrowPoints in the station's routes.
		ArrowPoint junction = (ArrowPoint) station.getRoutes().get(0);
		// the arrows take getLng() as the longitude (x) and getLat() as the latitude (y)
		assertEquals(103.881, junction.getLng(), 1e-9);
		assertEquals(33.161, junction.getLat(), 1e-9);
		// the arrow title, and the id the junction list fetches when chosen
		assertEquals("000264-0-201104010247070000", junction.getAddress());
		// The name comes from the junction's RoadName.
		assertEquals("滨河路", junction.getName());
	}

	@Test
	public void aRecycledJunctionRowShowsItsOwnRoad() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<ArrowPoint> joints = new ArrayList<ArrowPoint>();
		for (String name : new String[] { "滨河路", "迎宾路" }) {
			ArrowPoint joint = new ArrowPoint();
			joint.setName(name);
			joint.setDirection("forward");
			joints.add(joint);
		}
		JointListDialog dialog = new JointListDialog(activity);
		dialog.setJoints(joints);
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.lv_joint);

		// The row built for the first road is passed back as the recycled view for the second. It
		// must then show the second road's name, not keep the first one's text.
		View row = list.getAdapter().getView(0, null, list);
		row = list.getAdapter().getView(1, row, list);
		assertEquals("迎宾路", ((TextView) row.findViewById(R.id.item_road_name)).getText().toString());
		dialog.dismiss();
	}

	@Test
	public void aStationShapeKeepsItsCamerasAndReadsWithoutAny() throws Exception {
		// A station whose Camera field is null still parses, with no nodes.
		Station station = StationJsonParser.parseStationShape(JSON);
		assertNotNull(station);
		assertEquals(0, station.getNodes().size());

		// A one-camera array gives one node, named by its CameraNo.
		station = StationJsonParser.parseStationShape(JSON.replace("\"Camera\":null",
				"\"Camera\":[{\"CameraNo\":\"1\",\"Height\":1040,\"Width\":1392,\"Yaw\":90}]"));
		assertEquals(1, station.getNodes().size());
		assertEquals("1", ((MapElement) station.getNodes().get(0)).getName());
	}
}
