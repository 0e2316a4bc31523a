package com.qualelin.TV;

import android.database.sqlite.SQLiteDatabase;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * A small offline package as TrueVision.loadMap(AnchorMode.OFFLINE, dir) opens it: truemap.db (stations, segment,
 * junction, image index), one image container file and truemapconfig.xml. Two road-image stations (DataType 2) one
 * after the other on a segment, each with the pictures of the default cameras 3, 1 and 5 (left, middle, right), and a
 * panorama station (DataType 4). The middle camera's pictures are 400x300; the left and right ones are 402 and 404
 * wide, so a test can tell which picture a view shows.
 */
public class OfflinePackage {
	public static final String CONTAINER = "images.hdf";
	public static final String FIRST = "000401-0-201403150910200001";
	public static final String SECOND = "000401-0-201403150910230002";
	public static final String PANORAMA = "000401-0-201403150910260003";
	public static final double FIRST_LON = 103.879785;
	public static final double FIRST_LAT = 33.161293;
	public static final double SECOND_LON = 103.880085;
	public static final double SECOND_LAT = 33.161296;
	public static final double PANORAMA_LON = 103.8804;
	public static final double PANORAMA_LAT = 33.161302;

	/** Width of the picture of a camera ("3", "1" or "5"). */
	public static int width(String camera) {
		return camera.equals("3") ? 402 : camera.equals("5") ? 404 : 400;
	}

	public static File build(File dir) throws IOException {
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "truemap.db"), null);
		db.execSQL("CREATE TABLE Truemap_station(Guid TEXT, X INTEGER, Y INTEGER, L INTEGER, B INTEGER, H INTEGER,"
				+ " Yaw INTEGER, Pitch INTEGER, Roll INTEGER, Time TEXT, SegmentGuid TEXT, SortIDX INTEGER, LinkGuid TEXT,"
				+ " Direction INTEGER, DataType INTEGER, Extend TEXT, RoadName TEXT, MarkerNum INTEGER, History INTEGER,"
				+ " NarrowImg INTEGER, WideImg INTEGER, SequencePano INTEGER, SinglePano INTEGER, PortableImg INTEGER,"
				+ " ReverseImg INTEGER)");
		db.execSQL("CREATE TABLE Truemap_segment(Guid TEXT, VID TEXT, VersionNum INTEGER, ImgNOs INTEGER)");
		db.execSQL("CREATE TABLE Truemap_Junction(SourceStationID TEXT, TargetStationID TEXT, Angle REAL)");
		db.execSQL("CREATE TABLE TrueMap_HdfImageOffSet(ImageName TEXT, OrginalOffSet INTEGER, HDFFileName TEXT)");
		db.execSQL("INSERT INTO Truemap_segment VALUES(?, ?, ?, ?)", new Object[] { "SEG-0401", "000401", 1, 3 });
		station(db, FIRST, FIRST_LON, FIRST_LAT, 1, 2, "迎宾路西段");
		station(db, SECOND, SECOND_LON, SECOND_LAT, 2, 2, "迎宾路西段");
		station(db, PANORAMA, PANORAMA_LON, PANORAMA_LAT, 3, 4, "迎宾路东段");

		OutputStream out = new FileOutputStream(new File(dir, CONTAINER));
		long position = 0;
		for (String stationId : new String[] { FIRST, SECOND }) {
			for (String camera : new String[] { "3", "1", "5" }) {
				String imageName = stationId.replace("-0-", "-" + camera + "-");
				byte[] image = jpeg(width(camera), 300);
				db.execSQL("INSERT INTO TrueMap_HdfImageOffSet VALUES(?, ?, ?)", new Object[] { imageName, position, CONTAINER });
				out.write(record(16, image.length));
				out.write(image);
				position += 16 + image.length;
			}
		}
		out.close();
		db.close();

		String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<truemap>\n\t<config>\n"
				+ "\t\t<offileimage>400*300</offileimage>\n\t\t<dataVersion>2</dataVersion>\n\t</config>\n</truemap>\n";
		FileOutputStream xml = new FileOutputStream(new File(dir, "truemapconfig.xml"));
		xml.write(config.getBytes(StandardCharsets.UTF_8));
		xml.close();
		return dir;
	}

	private static void station(SQLiteDatabase db, String guid, double lon, double lat, int sortIdx, int dataType,
			String road) {
		db.execSQL("INSERT INTO Truemap_station VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { guid, coord(lon), coord(lat), coord(lon), coord(lat), coord(2410.5), 90000, 800, -300,
						"2014-03-15 09:10:20", "SEG-0401", sortIdx, "LINK-0401", 1, dataType, "", road, 0, 0, 1, 0, 0,
						0, 0, 0 });
	}

	/** Coordinates are stored times 10^10. */
	private static long coord(double value) {
		return new BigDecimal(String.valueOf(value)).movePointRight(10).longValueExact();
	}

	/** The record at an image's index offset: 4 bytes, the image's offset from the record, its length (little-endian). */
	private static byte[] record(long offset, int length) {
		ByteBuffer buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(0).putLong(offset).putInt(length);
		return buffer.array();
	}

	public static byte[] jpeg(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(90, 130, 170));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bytes);
		return bytes.toByteArray();
	}
}
