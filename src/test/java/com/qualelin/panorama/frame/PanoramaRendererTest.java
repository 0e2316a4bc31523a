package com.qualelin.panorama.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Constants;
import unnamed.GlInterceptor;
import unnamed.Rotation3f;
import unnamed.TextureCache;
import unnamed.TextureKey;
import unnamed.TileIndex;
import unnamed.TileMath;

/**
 * The rules under the panorama renderer: which tiles a view covers, and how the texture cache hands out and takes
 * back GL texture names.
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramaRendererTest {

	@Test
	public void theTilesInViewFollowTheHeadingAndThePitch() {
		Constants renderer = new Constants(RuntimeEnvironment.getApplication());
		renderer.onSurfaceChanged(new GlInterceptor(glStandIn()), 400, 400);

		// level, 45 degrees right of the station's heading: the four tiles of the side face for 0..90 degrees,
		// and the top face's edge at the top of the view
		look(renderer, 45, 10);
		Set<String> tiles = tiles(renderer);
		assertTrue(tiles.containsAll(set("0/0", "0/1", "0/2", "0/3")));
		for (String t : tiles) {
			assertTrue(t, t.startsWith("0/") || t.startsWith("4/"));
		}

		// looking 60 degrees up only the top face is in view
		look(renderer, 45, 70);
		for (String t : tiles(renderer)) {
			assertTrue(t, t.startsWith("4/"));
		}

		// behind, level: the side face for 180..270 degrees
		look(renderer, 225, 10);
		assertTrue(tiles(renderer).containsAll(set("2/0", "2/1", "2/2", "2/3")));
	}

	@Test
	public void anEvictedOrRemovedTextureGivesItsNameToTheNextBitmap() {
		TextureCache cache = new TextureCache(2);
		cache.initialize(new GlInterceptor(glStandIn()));
		TextureKey a = new TextureKey("a");
		TextureKey b = new TextureKey("b");
		cache.putBitmap(a, bitmap());
		cache.putBitmap(b, bitmap());
		int nameOfA = cache.getTextureId(a);
		int nameOfB = cache.getTextureId(b);
		assertTrue(nameOfA != nameOfB);

		// a removed texture's name goes to the next bitmap
		cache.remove(a);
		assertEquals(0, cache.getTextureId(a));
		TextureKey c = new TextureKey("c");
		cache.putBitmap(c, bitmap());
		assertEquals(nameOfA, cache.getTextureId(c));

		// one more than the cache holds pushes out the least recently used, whose name is then free
		cache.get(c);
		cache.putBitmap(new TextureKey("d"), bitmap());
		assertNull(cache.get(b));
		TextureKey e = new TextureKey("e");
		cache.putBitmap(e, bitmap());
		assertEquals(nameOfB, cache.getTextureId(e));
	}

	@Test
	public void afterClearEveryFaceTakesTheNextStationsPicture() {
		Constants renderer = new Constants(RuntimeEnvironment.getApplication());
		GL10 gl = new GlInterceptor(glStandIn());
		renderer.onSurfaceCreated(gl, null);
		for (int col = 0; col < 6; col++) {
			renderer.setBitmap(bitmap(), col, 0);
		}
		renderer.clear();
		for (int col = 0; col < 6; col++) {
			int before = uploads[0];
			renderer.setBitmap(bitmap(), col, 0);
			assertTrue("face " + col, uploads[0] > before);
		}
	}

	private static void look(Constants renderer, float heading, float pitch) {
		Rotation3f rot = new Rotation3f();
		rot.y = heading;
		rot.x = pitch;
		renderer.camera.setRotation(rot);
	}

	private static Set<String> tiles(Constants renderer) {
		Set<String> names = new HashSet<String>();
		for (Object o : (List) TileMath.tilesCovering(renderer.getViewMatrix())) {
			TileIndex t = (TileIndex) o;
			names.add(t.tileX + "/" + t.tileY);
		}
		return names;
	}

	private static Set<String> set(String... names) {
		Set<String> s = new HashSet<String>();
		for (String n : names) {
			s.add(n);
		}
		return s;
	}

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	}

	/** glTexParameterf calls, one per texture upload into a free name */
	private static final int[] uploads = { 0 };

	/** A GL that draws nothing and names textures 1, 2, 3 ... */
	private static GL10 glStandIn() {
		final int[] next = { 1 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glTexParameterf")) {
						uploads[0]++;
					}
					if (method.getName().equals("glGenTextures")) {
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							ids[(Integer) args[2] + i] = next[0]++;
						}
					}
					return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
				});
	}
}
