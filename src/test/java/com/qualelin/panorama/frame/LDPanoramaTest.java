/*
 * Runs an LDPanorama inside a Robolectric activity over an offline package built in a temporary
 * folder, then drives its asynchronous loads. Each test calls a load method, waits with settle()
 * for the load thread and the main looper, and then reads the station info or checks for an
 * ImageView child, which it takes as the placeholder. The loads in one test run one after another
 * on the same view, so each assertion sees the state the previous load left.
 */
package com.qualelin.panorama.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.qualelin.TV.OfflinePackage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import unnamed.MapConfig;
import unnamed.SourceType;

/**
 * The panorama view over an offline package: a station is found by coordinate, by station id or named directly;
 * a station the package lacks shows the no-image placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class LDPanoramaTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LDPanorama panorama;

	@Before
	public void setUp() throws Exception {
		// The camera-number list is static and shared by every test in the JVM, so it is replaced
		// with an empty list before each test.
		MapConfig.cameraNos = new ArrayList();
		File dir = OfflinePackage.build(folder.newFolder("package"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		panorama = new LDPanorama(activity);
		activity.setContentView(panorama);
		panorama.open(dir.getPath(), SourceType.OFFLINE);
	}

	/** Lets the load thread finish and runs its result on the main looper. */
	private static void settle() throws InterruptedException {
		// Twenty rounds of 25 ms give the background load about half a second. Each round drains
		// the main looper so that results posted from the load thread are applied. A slower load
		// would leave the assertions reading the previous state.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
	}

	private boolean placeholderShown() {
		for (int i = 0; i < panorama.getChildCount(); i++) {
			// Any ImageView child counts as the placeholder.
			if (panorama.getChildAt(i) instanceof ImageView) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loadsByCoordinateByStationIdAndByName() throws Exception {
		// The coordinate is 0.0001 east of the panorama station, well inside the 0.001 search
		// radius, so the nearest-station search must return PANORAMA.
		panorama.loadAsync(OfflinePackage.PANORAMA_LON + 0.0001, OfflinePackage.PANORAMA_LAT, 0.001, "V");
		settle();
		assertEquals(OfflinePackage.PANORAMA, panorama.getStationInfo().getStationId());
		assertFalse(placeholderShown());

		panorama.loadStationAsync("000401-V-201403150910200001");
		settle();
		assertEquals(OfflinePackage.FIRST, panorama.getStationInfo().getStationId());
		assertEquals(103.879785, panorama.getStationInfo().getCoord().getLon(), 1e-9);

		// The package has no station with this id, so the placeholder appears.
		panorama.loadStationAsync("000401-V-209901010000000009");
		settle();
		assertTrue(placeholderShown());

		// Loading a station the package does have, by name, must take the placeholder away again.
		panorama.loadPanoramaAsync("000401-V-201403150910260003");
		settle();
		assertFalse(placeholderShown());
	}

	@Test
	public void noPanoramaNearTheCoordinateShowsThePlaceholder() throws Exception {
		// The coordinate is 0.01 west of the first station, ten times the 0.001 radius, so no
		// station is found.
		panorama.loadAsync(OfflinePackage.FIRST_LON - 0.01, OfflinePackage.FIRST_LAT, 0.001, "V");
		settle();
		assertTrue(placeholderShown());
	}
}
