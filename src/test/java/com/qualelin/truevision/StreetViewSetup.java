package com.qualelin.truevision;

import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

import unnamed.CloudImageStore;
import unnamed.KeyValuePair;
import unnamed.MapConfig;
import unnamed.StationStore;

/**
 * Test steps that point the street view at the station and image stand-ins (cgtstub.streetview) on this machine.
 */
public final class StreetViewSetup {

	private StreetViewSetup() {
	}

	/** The host file StreetView.init() reads: station host and image host, both this machine. */
	public static void writeHostFile(Context context) throws Exception {
		KeyValuePair hosts = new KeyValuePair();
		hosts.setKey("127.0.0.1");
		hosts.setValue("127.0.0.1");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), "truemapht")));
		out.writeObject(hosts);
		out.close();
	}

	/** The tile settings of every mode at the stand-ins' free ports. */
	public static void pointAt(int stationPort, int imagePort) {
		MapConfig.initMmsTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSeqPanoTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSinglePanoTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSeqPanoETileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSeqPanoFTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
		MapConfig.initSeqPanoGTileConfig("127.0.0.1", "127.0.0.1", stationPort, "DataBase", imagePort);
	}

	/** Lets the station and image threads work and runs what they hand to the main thread, until done holds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The caches keep their directory in a static field; each test has external storage of its own. */
	public static void forgetCacheDirs() throws Exception {
		for (Class<?> store : new Class<?>[] { StationStore.class, CloudImageStore.class }) {
			Field dir = store.getDeclaredField("dataDir");
			dir.setAccessible(true);
			dir.set(null, null);
		}
	}
}
