/*
 * Drives ImageShowActivity and ImageShowActivityTest under Robolectric against the servers that
 * TrueMapStandIns starts. The constructor writes a temporary directory of three JSON collections
 * for the station server: two stations, one junction from the first to the second, and no cameras.
 * setUp then writes preview and tile pictures into the rule's image directory before each test.
 * Tests read the activities' fields (siteInfo, bitmaps, container, arrows, mode and the buttons)
 * after setup. Where results arrive off the main thread, the tests poll the main looper.
 */
package com.qualelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Button;

import com.qualelin.TV.OfflinePackage;
import com.qualelin.TV.TrueMapStandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cgtstub.streetview.StationServer;
import unnamed.MapConfig;

/**
 * The picture demos: ImageShowActivity shows a station's six thumbnails and 24 tiles from the online stand-ins and
 * follows an arrow to the next station; ImageShowActivityTest steps through its samples with back and forward.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureShowScreensTest {
	/**
	 * SAMPLE is the station the activity is expected to open on. NEXT is the junction's target, so
	 * following the only arrow should land there.
	 */
	static final String SAMPLE = "000264-0-201104010247060518";
	static final String NEXT = "000264-0-201104010247090519";

	/**
	 * JUnit applies the rule only to a public field. It starts both servers before each test, and
	 * afterwards it stops them and deletes its image directory.
	 */
	@Rule
	public TrueMapStandIns standIns;

	/**
	 * JUnit builds one instance per test, so each test gets its own fresh data directory.
	 */
	public PictureShowScreensTest() throws IOException {
		standIns = new TrueMapStandIns(stations());
	}

	/** The two sample stations, one after the other on a segment. */
	private static File stations() throws IOException {
		File dir = Files.createTempDirectory("truemap-data").toFile();
		// deleteOnExit deletes in the reverse order of registration. Registering the directory
		// before its files means the files go first, and the directory is empty by the time it is
		// deleted.
		dir.deleteOnExit();
		// The records differ only in id, SortIDX (1 then 2) and longitude, which are 0.0003 apart.
		String json = "[" + station(SAMPLE, 1, 103.8790) + "," + station(NEXT, 2, 103.8793) + "]";
		new File(dir, "TrueMapStation.json").deleteOnExit();
		Files.write(new File(dir, "TrueMapStation.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
		// The junction's Angle of 90.0 is what the first test expects as the arrow's text, printed
		// the way a double prints.
		String junction = "[{\"SourceStationID\": \"" + SAMPLE + "\", \"TargetStationID\": \"" + NEXT
				+ "\", \"TargetRoadName\": \"迎宾路\", \"Angle\": 90.0}]";
		new File(dir, "TrueMapJunction.json").deleteOnExit();
		Files.write(new File(dir, "TrueMapJunction.json").toPath(), junction.getBytes(StandardCharsets.UTF_8));
		new File(dir, "TrueMapCamera.json").deleteOnExit();
		Files.write(new File(dir, "TrueMapCamera.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	/**
	 * The longitude is joined with Double's string form, so 103.8790 appears as 103.879. A later
	 * test edits the literal text "Yaw": 90.0, so that fragment must keep exactly this spacing.
	 */
	private static String station(String id, int sortIdx, double lon) {
		return "{\"StationID\": \"" + id + "\", \"Guid\": \"" + id + "\", \"VID\": \"000264\", \"LonLatShape\": {\"X\": "
				+ lon + ", \"Y\": 33.1612}, \"CityCode\": \"jiuzhai\", \"H\": 2410.5, \"Yaw\": 90.0, \"Pitch\": 0.0,"
				+ " \"Roll\": 0.0, \"SegmentGuid\": \"SEG-0264\", \"SortIDX\": " + sortIdx + ", \"Direction\": 1,"
				+ " \"Previous\": null, \"Next\": null, \"JunctionItems\": null, \"DataType\": \"D\", \"Camera\": [],"
				+ " \"Address\": \"迎宾路\", \"ImgNOs\": 1}";
	}

	/** The preview (split into the six thumbnails) and the 24 level-3 tiles of a panorama picture. */
	private void pictures(String imageId, int rows, int cols) throws IOException {
		// Each call writes one 128x128 preview at level 0 and rows x cols 16x16 level-3 tiles, all
		// under ImageTile_MMS256_. With 6 rows and 4 columns that is 24 tiles.
		File dir = new File(standIns.imageDir, "ImageTile_MMS256_");
		dir.mkdirs();
		write(new File(dir, imageId + "-B-2-0-0-0.jpg"), OfflinePackage.jpeg(128, 128));
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				write(new File(dir, imageId + "-B-2-3-" + r + "-" + c + ".jpg"), OfflinePackage.jpeg(16, 16));
			}
		}
	}

	private static void write(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	@Before
	public void setUp() throws Exception {
		// MapConfig fields are static and outlive each test, so the camera list is reset to empty
		// before every test.
		MapConfig.cameraNos = new ArrayList();
		// The first two names are SAMPLE and NEXT with their middle field changed to V. Every name
		// gets 6x4 tiles.
		pictures("000264-V-201104010247060518", 6, 4);
		pictures("000264-V-201104010247090519", 6, 4);
		pictures("000073-V-201201260312420232", 6, 4);
		pictures("000073-V-201201260312440342", 6, 4);
		pictures("000073-V-201201260312430338", 6, 4);
		// The permission is granted to the Robolectric application before any activity is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Only direct children of container that are Buttons are collected, in child order. Views
	 * nested deeper are not searched.
	 */
	private static List<Button> buttons(ImageShowActivity activity) {
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < activity.container.getChildCount(); i++) {
			if (activity.container.getChildAt(i) instanceof Button) {
				buttons.add((Button) activity.container.getChildAt(i));
			}
		}
		return buttons;
	}

	@Test
	public void showsAStationsThumbnailsAndTilesAndFollowsAnArrow() {
		ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class).setup().get();
		assertEquals(SAMPLE, activity.siteInfo.getStationId());
		// 30 is the 6 thumbnails plus 6 x 4 = 24 tiles.
		assertEquals(30, activity.bitmaps.size());
		// the junction to the next station is the one arrow, labelled with its direction
		List<Button> arrows = buttons(activity);
		assertEquals(1, arrows.size());
		assertEquals("90.0", arrows.get(0).getText().toString());

		// The assertions follow the click without idling the looper, so the station and the
		// bitmaps must be replaced during performClick itself.
		arrows.get(0).performClick();
		assertEquals(NEXT, activity.siteInfo.getStationId());
		assertEquals(30, activity.bitmaps.size());
	}

	@Test
	public void followingAnArrowReplacesTheArrowButtons() {
		ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class).setup().get();
		buttons(activity).get(0).performClick();
		assertEquals(NEXT, activity.siteInfo.getStationId());
		// The button count equals activity.arrows after the move, so the old buttons must be
		// removed rather than kept alongside the new ones.
		assertEquals(activity.arrows.size(), buttons(activity).size());
	}

	@Test
	public void aLoneJunctionAheadTowardsTheNorthPointsAhead() throws Exception {
		// The junction file still holds Angle 90.0, yet with NEXT's Yaw set to 0.0 the label
		// expected is 0.0. The label therefore depends on the target's yaw, not only on the stored
		// angle.
		File dir = stations();
		String json = "[" + station(SAMPLE, 1, 103.8790) + ","
				+ station(NEXT, 2, 103.8793).replace("\"Yaw\": 90.0", "\"Yaw\": 0.0") + "]";
		Files.write(new File(dir, "TrueMapStation.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
		// Assigning the new server back to standIns.stations means the rule's after() stops it.
		// Because port 0 picks a new port, MapConfig is reinitialised with that port; the image
		// server is kept as it is.
		standIns.stations.stop();
		standIns.stations = StationServer.start(0, dir);
		MapConfig.initMmsTileConfig("127.0.0.1", "127.0.0.1", standIns.stations.getPort(), StationServer.DATABASE,
				standIns.images.getPort());

		ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class).setup().get();
		assertEquals("0.0", buttons(activity).get(0).getText().toString());
	}

	@Test
	public void theLoadTestStepsThroughItsSamplesWithBackAndForward() throws Exception {
		ImageShowActivityTest activity = Robolectric.buildActivity(ImageShowActivityTest.class).setup().get();

		// each step loads the next sample's six thumbnails and 24 tiles into the picture view
		activity.forwardButton.performClick();
		assertEquals(2, activity.mode);
		assertFalse(activity.forwardButton.isEnabled());
		waitForLoad(activity);
		assertEquals("30", activity.counterView.getText().toString());
		assertTrue(activity.backButton.isEnabled());

		// Back returns to mode 1 and disables itself. Forward is then expected to be enabled once
		// loading ends.
		activity.backButton.performClick();
		assertEquals(1, activity.mode);
		assertFalse(activity.backButton.isEnabled());
		waitForLoad(activity);
		assertEquals("30", activity.counterView.getText().toString());
		assertTrue(activity.forwardButton.isEnabled());
	}

	/**
	 * Polls at most 200 times with 25 ms sleeps, about 5 seconds, and returns without failing. The
	 * caller's assertions catch a load that never finished.
	 */
	private static void waitForLoad(ImageShowActivityTest activity) throws InterruptedException {
		for (int i = 0; i < 200 && !activity.forwardButton.isEnabled(); i++) {
			Thread.sleep(25);
			// Idling the main looper runs whatever the loading thread posted back to the UI.
			ShadowLooper.idleMainLooper();
		}
	}
}
