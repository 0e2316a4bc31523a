/*
 * Opens activities and a view from the street view library under Robolectric, with no backend. It
 * checks the start activity's settings menu item and the positive static screen width the two road
 * image activities set. The gallery must show one item per file written into ldcache on external
 * storage. A ZoomImageView must report the size of the bitmap it is given.
 */
package com.qualelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Gallery;

import com.qualelin.TV.OfflinePackage;
import com.qualelin.dmi.Main;
import com.qualelin.truevision.DMIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.ZoomImageView;

/**
 * The library's own activities open: the start activity with its menu, the two road-image shells, and the picture
 * gallery over the library's image cache.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivitiesTest {

	@Test
	public void theStartActivityOpensWithItsMenu() {
		StreetviewLib activity = Robolectric.buildActivity(StreetviewLib.class).setup().get();
		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu is called directly on a RoboMenu. It must return true and add
		// menu_settings.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_settings));
	}

	@Test
	public void theRoadImageActivityOpens() {
		DMIActivity activity = Robolectric.buildActivity(DMIActivity.class).setup().get();
		assertTrue(DMIActivity.screenWidth > 0);
		// For this input, decodeText must return 000264.
		assertEquals("000264", DMIActivity.decodeText("000264-0-201104010247060518"));
	}

	@Test
	public void theGalleryShowsTheCachedPictures() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "ldcache");
		cache.mkdirs();
		// Two files of 64x48 JPEG bytes go into the cache before the activity is built, so it
		// finds them on creation.
		for (String name : new String[] { "a1", "b2" }) {
			FileOutputStream out = new FileOutputStream(new File(cache, name));
			out.write(OfflinePackage.jpeg(64, 48));
			out.close();
		}
		Main activity = Robolectric.buildActivity(Main.class).setup().get();
		// The gallery is the first child of the content view, and its adapter must count exactly
		// the two cached files.
		Gallery gallery = (Gallery) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, gallery.getAdapter().getCount());
		assertTrue(Main.screenWidth > 0);
	}

	@Test
	public void aZoomImageViewIsBuiltAndTakesAPicture() {
		ZoomImageView view = new ZoomImageView(RuntimeEnvironment.getApplication()) {
		};
		view.setImageBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		// The reported width and height must be the bitmap's 64 and 48.
		assertEquals(64, view.getBitmapWidth());
		assertEquals(48, view.getBitmapHeight());
	}
}
