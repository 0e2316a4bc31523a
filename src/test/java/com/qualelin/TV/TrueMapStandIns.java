package com.qualelin.TV;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cgtstub.streetview.ImageServer;
import cgtstub.streetview.StationServer;
import unnamed.MapConfig;
import unnamed.MapDataService;

/**
 * The station store and image server stand-ins for TrueVision's online source (MapDataFacade -> MapDataService) on
 * free local ports. MapDataService asks for pictures as /<prefix>/<image name>-<type>-2-<level>-<row>-<col>.jpg.
 */
public class TrueMapStandIns extends ExternalResource {
	public StationServer stations;
	public ImageServer images;
	public final File imageDir;
	private final File dataDir;

	/**
	 * @param dataDir TrueMapStation.json and the other collections
	 */
	public TrueMapStandIns(File dataDir) throws IOException {
		this.dataDir = dataDir;
		imageDir = Files.createTempDirectory("truemap-images").toFile();
	}

	/** Puts the pictures of the street-view stand-in's road-image dataset where MapDataService asks for them. */
	public void copyRoadImages() throws IOException {
		File from = new File("stubs/streetview/images/ImageTile_MMS256_jiuzhai");
		File to = new File(imageDir, "ImageTile_MMS256_");
		to.mkdirs();
		for (File file : from.listFiles()) {
			Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Override
	protected void before() throws Throwable {
		stations = StationServer.start(0, dataDir);
		images = ImageServer.start(0, imageDir);
		MapConfig.initMmsTileConfig("127.0.0.1", "127.0.0.1", stations.getPort(), StationServer.DATABASE, images.getPort());
		MapDataService.currentMode = MapDataService.MODE_B;
		MapConfig.modeTwo = 2;
	}

	@Override
	protected void after() {
		stations.stop();
		images.stop();
		delete(imageDir);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
