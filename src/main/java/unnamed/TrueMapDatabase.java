/*
 * Reads a SQLite file at basePath/databaseName and turns its rows into Station, CameraInfo and
 * Bitmap objects. Each public loader opens the shared static connection through openDatabase, runs
 * its queries and closes the connection again in a finally block, so basePath must be set before
 * any loader runs and no connection outlives a single call. loadStation and loadNearestStation
 * fill a Station through parseStationRow and then look up its neighbours in the same segment by
 * SortIDX, while loadJunctions calls loadStation once for each linked id. loadImage uses an offset
 * table to find a record in a separate container file, reads a small header there, then reads the
 * image bytes it points to.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualelin.TV.Exception.TrueMapException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

public class TrueMapDatabase {

	/**
	 * Single connection shared by every loader; it stays null until the first openDatabase and is
	 * reopened whenever a loader finds it closed.
	 */
	static SQLiteDatabase database = null;
	/**
	 * Directory holding both the database file and the container files named in
	 * TrueMap_HdfImageOffSet; it must be assigned before the first open, or the path is built from
	 * the text "null".
	 */
	public static String basePath;
	public static String databaseName = "truemap.db";
	private static double metersPerDegree = 111000.0;

	/**
	 * Opens only when there is no connection or it has been closed, so a loader can call this
	 * unconditionally. Any exception raised while opening is reported through
	 * TrueMapException.throwNotFindDB.
	 */
	public static void openDatabase() throws TrueMapException {
		if (database == null || database.isOpen() == false) {
			File path = new File(basePath + "/" + databaseName);
			try {
				// The flags carry no create bit, so a missing file fails here instead of creating
				// an empty database.
				database = SQLiteDatabase.openDatabase(path.getPath(), null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} catch (Exception e) {
				TrueMapException.throwNotFindDB();
			}

		}
	}

	/**
	 * Does nothing when the connection was never opened or is already closed, so repeated calls
	 * from the catch and finally paths are harmless.
	 */
	public static void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * Coordinates are stored as text holding the degree value times coordScale(); for example
	 * "1163970000000" / 10000000000 gives 116.397. Null text yields 0, and non-numeric text throws
	 * NumberFormatException. The division by a power of ten always terminates, so
	 * BigDecimal.divide needs no rounding mode here.
	 */
	static double parseCoordinate(String db_coord) {
		if (db_coord == null)
			return 0;
		BigDecimal num = new BigDecimal(db_coord);
		BigDecimal ln_lat_scales = BigDecimal.valueOf(coordScale());
		return num.divide(ln_lat_scales).doubleValue();
	}

	/**
	 * Copies the cursor's current row into station. The cursor must already sit on a row of the
	 * station/segment join, and every column named below must be present. Later code depends on
	 * this mapping: SegmentGuid goes to city, SortIDX to floor, Direction to level and DataType to
	 * count.
	 */
	private static void parseStationRow(Station station, Cursor cursor) {
		int columnIndex_Guid = cursor.getColumnIndex("Guid");
		int columnIndex_X = cursor.getColumnIndex("X");
		int columnIndex_Y = cursor.getColumnIndex("Y");
		int columnIndex_L = cursor.getColumnIndex("L");
		int columnIndex_B = cursor.getColumnIndex("B");
		int columnIndex_H = cursor.getColumnIndex("H");
		int columnIndex_Yaw = cursor.getColumnIndex("Yaw");
		int columnIndex_Pitch = cursor.getColumnIndex("Pitch");
		int columnIndex_Roll = cursor.getColumnIndex("Roll");
		int columnIndex_Time = cursor.getColumnIndex("Time");
		int columnIndex_SegmentGuid = cursor.getColumnIndex("SegmentGuid");
		int columnIndex_SortIDX = cursor.getColumnIndex("SortIDX");
		int columnIndex_LinkGuid = cursor.getColumnIndex("LinkGuid");
		int columnIndex_Direction = cursor.getColumnIndex("Direction");
		int columnIndex_DataType = cursor.getColumnIndex("DataType");
		int columnIndex_Extend = cursor.getColumnIndex("Extend");
		int columnIndex_RoadName = cursor.getColumnIndex("RoadName");
		int columnIndex_MarkerNum = cursor.getColumnIndex("MarkerNum");
		int columnIndex_History = cursor.getColumnIndex("History");
		int columnIndex_NarrowImg = cursor.getColumnIndex("NarrowImg");
		int columnIndex_WideImg = cursor.getColumnIndex("WideImg");
		int columnIndex_SequencePano = cursor.getColumnIndex("SequencePano");
		int columnIndex_SinglePano = cursor.getColumnIndex("SinglePano");
		int columnIndex_PortableImg = cursor.getColumnIndex("PortableImg");
		int columnIndex_ReverseImg = cursor.getColumnIndex("ReverseImg");

		String stationid = cursor.getString(columnIndex_Guid);
		// The extra value is looked up from the station id and does not come from the database
		// row.
		String extra = StationJsonParser.getVidByStationId(stationid);

		String dbX = cursor.getString(columnIndex_X);
		String dbY = cursor.getString(columnIndex_Y);
		String dbL = cursor.getString(columnIndex_L);
		String dbB = cursor.getString(columnIndex_B);
		String dbH = cursor.getString(columnIndex_H);
		double x = parseCoordinate(dbX);
		double y = parseCoordinate(dbY);
		double l = parseCoordinate(dbL);
		double b = parseCoordinate(dbB);
		double h = parseCoordinate(dbH);

		station.setStationId(stationid);
		station.setExtra(extra);
		// Every station read from the database is given rank 1.
		station.setRank(1);
		// X, Y, L, B and H all pass through the same coordinate scaling and are stored as
		// longitude, latitude, accuracy, altitude and speed.
		station.setLongitude(x);
		station.setLatitude(y);
		station.setAccuracy(l);
		station.setAltitude(b);
		station.setSpeed(h);
		// Angles are stored times angleScale(); a stored Yaw of 45500 becomes 45.5.
		station.setYaw(cursor.getDouble(columnIndex_Yaw) / angleScale());
		station.setPitch(cursor.getDouble(columnIndex_Pitch) / angleScale());
		station.setRoll(cursor.getDouble(columnIndex_Roll) / angleScale());
		station.setAddress(cursor.getString(columnIndex_Time));
		station.setCity(cursor.getString(columnIndex_SegmentGuid));
		station.setFloor(cursor.getInt(columnIndex_SortIDX));
		station.setName(cursor.getString(columnIndex_LinkGuid));
		station.setLevel(cursor.getInt(columnIndex_Direction));
		station.setCount(cursor.getInt(columnIndex_DataType));
		station.setLabel(cursor.getString(columnIndex_Extend));
		station.setDescription(cursor.getString(columnIndex_RoadName));

		// Each flag column becomes true only when it holds exactly 1. Any other value, including 0
		// or a NULL (which getInt reads as 0), gives false.
		if (cursor.getInt(columnIndex_MarkerNum) == 1) {
			station.setVisible(true);
		} else {
			station.setVisible(false);
		}
		if (cursor.getInt(columnIndex_History) == 1) {
			station.setEnabled(true);
		} else {
			station.setEnabled(false);
		}
		if (cursor.getInt(columnIndex_NarrowImg) == 1) {
			station.setActive(true);
		} else {
			station.setActive(false);
		}
		if (cursor.getInt(columnIndex_WideImg) == 1) {
			station.setLocked(true);
		} else {
			station.setLocked(false);
		}
		if (cursor.getInt(columnIndex_SequencePano) == 1) {
			station.setOnline(true);
		} else {
			station.setOnline(false);
		}
		if (cursor.getInt(columnIndex_SinglePano) == 1) {
			station.setReady(true);
		} else {
			station.setReady(false);
		}

		if (cursor.getInt(columnIndex_PortableImg) == 1) {
			station.setSelected(true);
		} else {
			station.setSelected(false);
		}
		if (cursor.getInt(columnIndex_ReverseImg) == 1) {
			station.setHidden(true);
		} else {
			station.setHidden(false);
		}
	}

	/**
	 * With datatype 1 it follows junctions outward, selecting rows whose source is guid and
	 * collecting their targets. Any other datatype follows junctions inward. Returns true even
	 * when no junction rows exist, and false when an exception occurs.
	 */
	public static boolean loadJunctions(ArrayList stations, String guid,
			int datatype) throws TrueMapException {
		TrueMapDatabase.openDatabase();
		Cursor cursor = null;
		Cursor cursor2 = null;
		// Parallel lists: entry i of angles belongs to entry i of id_stations.
		ArrayList id_stations = new ArrayList();
		ArrayList angles = new ArrayList();
		try {
			if (datatype == 1) {
				String sql = "select TargetStationID ,Angle from Truemap_Junction where SourceStationID = ?";
				cursor2 = database.rawQuery(sql,
						new String[] { String.valueOf(guid) });

				if (cursor2 != null) {
					if (cursor2.getCount() > 0) {
						if (cursor2.moveToFirst()) {
							do {
								int columnIndex_Guid = cursor2
										.getColumnIndex("TargetStationID");
								int columnIndex_Angle = cursor2
										.getColumnIndex("Angle");
								String jstationid = cursor2
										.getString(columnIndex_Guid);
								double jangle = cursor2
										.getDouble(columnIndex_Angle);
								angles.add(jangle);
								id_stations.add(jstationid);
							} while (cursor2.moveToNext());
						}
					}
					cursor2.close();
				}
			} else {
				String sql = "select SourceStationID ,Angle from Truemap_Junction where TargetStationID = ?";
				cursor = database.rawQuery(sql,
						new String[] { String.valueOf(guid) });

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							do {
								int columnIndex_Guid = cursor
										.getColumnIndex("SourceStationID");
								int columnIndex_Angle = cursor
										.getColumnIndex("Angle");
								String jstationid = cursor
										.getString(columnIndex_Guid);
								double jangle = cursor
										.getDouble(columnIndex_Angle);
								angles.add(jangle);
								id_stations.add(jstationid);
							} while (cursor.moveToNext());
						}
					}
					cursor.close();
				}
			}

			// All junction rows are read and their cursor closed before this loop, because each
			// loadStation call closes the shared connection when it returns. A station that
			// loadStation cannot load is skipped, so stations may end up shorter than the junction
			// list.
			for (int i = 0, len = id_stations.size(); i < len; i++) {
				Station d = new Station();
				if (!loadStation((String) id_stations.get(i), d)) {
					continue;
				}
				// The junction's Angle replaces the yaw set by parseStationRow and is used as
				// stored, without the angleScale division.
				d.setYaw(((Double) angles.get(i)).doubleValue());
				stations.add(d);
			}
			return true;
		} catch (Exception e) {
			if (cursor2 != null) {
				cursor2.close();
			} else if (cursor != null) {
				cursor.close();
			}
			return false;
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			} else if (cursor != null) {
				cursor.close();
			}
			TrueMapDatabase.closeDatabase();
		}
	}

	/**
	 * Joins the station with its segment on SegmentGuid. Returns false when no row matches or an
	 * exception occurs; in the exception case station may already be partly filled. When the join
	 * returns several rows, the last one parsed wins.
	 */
	public static boolean loadStation(String stationid, Station station)
			throws TrueMapException {
		TrueMapDatabase.openDatabase();
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			String sql = "select a.Guid, a.X, a.Y, a.L, a.B, a.H, a.Yaw, a.Pitch, a.Roll, a.Time, a.SegmentGuid, a.SortIDX, "
					+ "a.LinkGuid, a.Direction, a.DataType, a.Extend, a.RoadName, a.MarkerNum, a.History, a.NarrowImg, a.WideImg, "
					+ "a.SequencePano,a.SinglePano, a.PortableImg, a.ReverseImg, b.VID, b.VersionNum, b.ImgNOs "
					+ "from Truemap_station a,Truemap_segment b where a.segmentguid=b.guid and a.Guid=?";
			cursor2 = database.rawQuery(sql,
					new String[] { String.valueOf(stationid) });

			if (cursor2 != null) {
				if (cursor2.moveToFirst()) {
					do {
						parseStationRow(station, cursor2);

					} while (cursor2.moveToNext());
				} else {
					cursor2.close();
					return false;
				}
			}
			cursor2.close();

			// 车辆前后连接 - 一张一张看
			if (station.getCount() != 0 && station.getCount() != 1
					&& station.getCount() != 8) {
				LogHelper.logDebug("preNextBegin");
				// For DataType 2 the neighbour search also requires the same Direction. Stations
				// of DataType 0, 1 or 8 skip the neighbour lookup entirely.
				if (station.getCount() == 2) {
					// With floor 5 this selects SortIDX 4 and 6 in the station's segment.
					sql = "select Guid,SortIDX from Truemap_station where Segmentguid=?"
							+ " and direction="
							+ station.getLevel()
							+ " and datatype="
							+ station.getCount()
							+ " and SortIDX in ("
							+ (station.getFloor() - 1)
							+ ","
							+ (station.getFloor() + 1) + ") order by SortIDX";
				} else {
					sql = "select Guid,SortIDX from Truemap_station where Segmentguid=?"
							+ " and datatype="
							+ station.getCount()
							+ " and SortIDX in ("
							+ (station.getFloor() - 1)
							+ ","
							+ (station.getFloor() + 1) + ") order by SortIDX";
				}
				cursor = database.rawQuery(sql,
						new String[] { String.valueOf(station.getCity()) });
				if (cursor != null) {
					if (Integer.valueOf(cursor.getCount()) > 0) {
						if (cursor.moveToFirst()) {
							do {
								int columnIndex_Guid = cursor
										.getColumnIndex("Guid");
								// The row at floor−1 is stored as type and the row at floor+1 as
								// remark. A neighbour with no matching row leaves its field as it
								// was.
								if (cursor.getInt(cursor
										.getColumnIndex("SortIDX")) == (station
										.getFloor() - 1)) {
									station.setType((String) cursor
											.getString(columnIndex_Guid));
								} else {
									station.setRemark((String) cursor
											.getString(columnIndex_Guid));
								}
							} while (cursor.moveToNext());
						}
					}
				}
				cursor.close();
				LogHelper.logDebug("preNextEnd");

			}
			return true;
		} catch (Exception e) {
			if (cursor2 != null) {
				cursor2.close();
			}
			return false;
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}

			if (cursor != null) {
				cursor.close();
			}
			TrueMapDatabase.closeDatabase();
		}
	}

	/**
	 * Works in two phases. It first looks up the offset and container file name for imgName,
	 * closing the database before any file is read. It then reads a header at that offset and
	 * decodes the image it points to. Returns null when no row matches or the lookup throws; file
	 * errors are printed and also end in null or an undecoded image.
	 */
	public static Bitmap loadImage(String imgName) throws TrueMapException {
		Bitmap image = null;
		String localDir = TrueMapDatabase.basePath + "/";
		TrueMapDatabase.openDatabase();
		Cursor cursor2 = null;
		// -1 marks "no offset found"; together with a null file name it stops the file phase.
		int orginalOffSet = -1;
		String hdfFileName = null;
		try {
			String sql = "select * from TrueMap_HdfImageOffSet where ImageName=?";
			cursor2 = database.rawQuery(sql,
					new String[] { String.valueOf(imgName) });

			// When several rows share the image name, the last one read wins.
			if (cursor2 != null && cursor2.getCount() > 0) {
				if (cursor2.moveToFirst()) {
					do {
						int columnIndex_Guid = cursor2
								.getColumnIndex("OrginalOffSet");
						int columnIndex_SegmentGuid = cursor2
								.getColumnIndex("HDFFileName");
						orginalOffSet = cursor2.getInt(columnIndex_Guid);
						hdfFileName = cursor2
								.getString(columnIndex_SegmentGuid);

					} while (cursor2.moveToNext());
				} else {
					cursor2.close();
					return null;
				}
			}
			cursor2.close();
		} catch (Exception e) {
			if (cursor2 != null) {
				cursor2.close();
			}
			return null;
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
			TrueMapDatabase.closeDatabase();
		}

		if (orginalOffSet != -1 && hdfFileName != null) {
			String hdfFilePath = localDir + hdfFileName;
			// The header at orginalOffSet is 16 bytes made of a 4-byte field, an 8-byte image
			// offset and a 4-byte image size.
			byte[] offBuf = new byte[4];
			byte[] sizeLongBuf = new byte[8];
			byte[] sizeBuf = new byte[4];
			int offBufInt = 0;
			int sizeInt = 0;
			DataInputStream dis0 = null;
			try {
				dis0 = new DataInputStream(
						new BufferedInputStream(new FileInputStream(hdfFilePath)));
				dis0.skipBytes(orginalOffSet);
				// 读取32位
				dis0.read(offBuf);
				// 读取长整形
				dis0.read(sizeLongBuf);
				// 读取图片大小
				dis0.read(sizeBuf);
				dis0.close();
				// 反转字节序
				byte[] offBufTemp = new byte[4];
				byte[] sizeLongBufTemp = new byte[8];
				byte[] sizeBufTemp = new byte[4];
				for (int i = 0; i < offBuf.length; i++) {
					offBufTemp[i] = offBuf[offBuf.length - 1 - i];
				}
				for (int i = 0; i < sizeLongBuf.length; i++) {
					sizeLongBufTemp[i] = sizeLongBuf[sizeLongBuf.length - 1
							- i];
				}
				for (int i = 0; i < sizeBuf.length; i++) {
					sizeBufTemp[i] = sizeBuf[sizeBufTemp.length - 1 - i];
				}
				// When dataVersion is not 1, the stored offset is relative to the header position:
				// a stored 16 with orginalOffSet 1000 gives 1016. In version 1 it is an absolute
				// file offset.
				if (MapConfig.dataVersion != 1) {
					offBufInt = TrueMapDatabase.bytesToInt(sizeLongBufTemp)
							+ orginalOffSet;
				} else {
					offBufInt = TrueMapDatabase.bytesToInt(sizeLongBufTemp);
				}
				sizeInt = TrueMapDatabase.bytesToInt(sizeBufTemp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (dis0 != null) {
					try {
						dis0.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// If the header read failed, sizeInt is still 0 and the buffer is empty;
			// decodeByteArray returns null for data it cannot decode.
			byte[] buf = new byte[sizeInt];
			DataInputStream dis1 = null;
			try {
				dis1 = new DataInputStream(
						new BufferedInputStream(new FileInputStream(hdfFilePath)));
				dis1.skipBytes(offBufInt);
				// 读真实图片
				dis1.read(buf);
				dis1.close();
				image = BitmapFactory.decodeByteArray(buf, 0, buf.length);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (dis1 != null) {
					try {
						dis1.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return image;
	}

	// 坐标缩放比例
	private static long coordScale() {
		String coordScale = "10000000000";
		return Long.parseLong(coordScale);
	}
	// 角度缩放比例
	private static long angleScale() {
		String coordScale = "1000";
		return Long.parseLong(coordScale);
	}

	/**
	 * x, y and distance are in degrees and are scaled into stored units. The method first selects
	 * stations of the given DataType inside a square of half-width distance around the point,
	 * picks the closest one by squared distance in stored units, and then loads it the same way
	 * loadStation does. Returns false when the square is empty, the join finds nothing, or an
	 * exception occurs.
	 */
	public static boolean loadNearestStation(double x, double y,
			double distance, int datatype, Station station)
			throws TrueMapException {
		//離坐标最近的点 最適合
		openDatabase();
		Cursor cursor = null;
		try {
			LogHelper.logDebug("CoordBegin");
			String sql = "select Guid,X,Y,Yaw from Truemap_station where DataType="
					+ datatype + " and X between ? and ? "
					+ " and Y between ? and ? ";
			// With x = 116.4 and distance = 0.001, the X bounds are 1163990000000 and
			// 1164010000000.
			String[] selectionArgs = { String.valueOf(x * coordScale() - distance * coordScale()),
					String.valueOf(x * coordScale() + distance * coordScale()),
					String.valueOf(y * coordScale() - distance * coordScale()),
					String.valueOf(y * coordScale() + distance * coordScale()) };
			cursor = database.rawQuery(sql, selectionArgs);
			double dis = 0.0;
			String stationID = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int columnIndex_Guid = cursor.getColumnIndex("Guid");
						int columnIndex_X = cursor.getColumnIndex("X");
						int columnIndex_Y = cursor.getColumnIndex("Y");
						double dbX = cursor.getDouble(columnIndex_X);
						double dbY = cursor.getDouble(columnIndex_Y);
						// The first row seeds the best distance. Because later rows must be
						// strictly closer, a tie keeps the earlier row.
						if (cursor.isFirst()) {
							dis = (dbX - x * coordScale())
									* (dbX - x * coordScale())
									+ (dbY - y * coordScale())
									* (dbY - y * coordScale());
							stationID = cursor.getString(columnIndex_Guid);
						}
						if ((dbX - x * coordScale())
								* (dbX - x * coordScale()) + 
								(dbY- y*coordScale()) *(dbY - y*coordScale()) < dis) {
							dis = (dbX - x * coordScale())
									* (dbX - x * coordScale())
									+ (dbY - y * coordScale())
									* (dbY - y * coordScale());
							stationID = cursor.getString(columnIndex_Guid);
						}
					} while (cursor.moveToNext());
				} else {
					cursor.close();
					return false;
				}
			}
			cursor.close();
			LogHelper.logDebug("CoordEnd");
			// Same join as in loadStation, now keyed by the closest station's id.
			sql = "select a.Guid, a.X, a.Y, a.L, a.B, a.H, a.Yaw, a.Pitch, a.Roll, a.Time, a.SegmentGuid, a.SortIDX, "
					+ "a.LinkGuid, a.Direction, a.DataType, a.Extend, a.RoadName, a.MarkerNum, a.History, a.NarrowImg, a.WideImg, "
					+ "a.SequencePano,a.SinglePano, a.PortableImg, a.ReverseImg, b.VID, b.VersionNum, b.ImgNOs "
					+ "from Truemap_station a,Truemap_segment b where a.segmentguid=b.guid and a.Guid=?";
			cursor = database.rawQuery(sql,
					new String[] { String.valueOf(stationID) });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						TrueMapDatabase.parseStationRow(station, cursor);
					} while (cursor.moveToNext());
				} else {
					cursor.close();
					return false;
				}
			}
			cursor.close();
			// 车辆前后连接 - 一张一张看
			if (station.getCount() != 0 && station.getCount() != 1
					&& station.getCount() != 8) {
				// The neighbour lookup below follows the same DataType and SortIDX rules as in
				// loadStation.
				LogHelper.logDebug("preNextBegin");
				if (station.getCount() == 2) {
					sql = "select Guid,SortIDX from Truemap_station where Segmentguid=?"
							+ " and direction="
							+ station.getLevel()
							+ " and datatype="
							+ station.getCount()
							+ " and SortIDX in ("
							+ (station.getFloor() - 1)
							+ ","
							+ (station.getFloor() + 1) + ") order by SortIDX";
				} else {
					sql = "select Guid,SortIDX from Truemap_station where Segmentguid=?"
							+ " and datatype="
							+ station.getCount()
							+ " and SortIDX in ("
							+ (station.getFloor() - 1)
							+ ","
							+ (station.getFloor() + 1) + ") order by SortIDX";
				}
				cursor = database.rawQuery(sql,
						new String[] { String.valueOf(station.getCity()) });
				if (cursor != null) {
					if (Integer.valueOf(cursor.getCount()) > 0) {
						if (cursor.moveToFirst()) {
							do {
								int columnIndex_Guid = cursor
										.getColumnIndex("Guid");
								if (cursor.getInt(cursor
										.getColumnIndex("SortIDX")) == (station
										.getFloor() - 1)) {
									station.setType((String) cursor
											.getString(columnIndex_Guid));
								} else {
									station.setRemark((String) cursor
											.getString(columnIndex_Guid));
								}
							} while (cursor.moveToNext());
						}
					}
				}
				cursor.close();
				LogHelper.logDebug("preNextEnd");

			}
			return true;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			TrueMapDatabase.closeDatabase();
		}
	}

	/**
	 * Combines bytes big-endian. For a 4-byte array the shifts are 24, 16, 8 and 0. Java uses only
	 * the low five bits of an int shift count, so bytes 4 to 7 of an 8-byte array are shifted by
	 * 24, 16, 8 and 0 again and added on. The result therefore equals the low 32 bits only when
	 * bytes 0 to 3 are zero.
	 */
	public static int bytesToInt(byte[] bytes) {
		int n = 0;
		for (int i = 0; i < bytes.length; i++) {
			n += (bytes[i] & 0xff) << (8 * (3 - i));
		}
		return n;
	}

	/**
	 * Builds one CameraInfo per row of Truemap_Camera. Any exception stops reading and is
	 * swallowed, so the list holds the cameras parsed so far; it is never null.
	 */
	public static ArrayList loadCameras() throws TrueMapException {
		ArrayList cameras = new ArrayList();
		TrueMapDatabase.openDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * ,CheckDate from Truemap_Camera";
			cursor = database.rawQuery(sql, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						CameraInfo cameraInfo = new CameraInfo();
						int columnIndex_VID = cursor.getColumnIndex("VID");
						int columnIndex_Date = cursor
								.getColumnIndex("CheckDate");
						int columnIndex_CameraNo = cursor
								.getColumnIndex("CameraNo");
						int columnIndex_PixelSize = cursor
								.getColumnIndex("Pixel");
						int columnIndex_HView = cursor.getColumnIndex("HView");
						int columnIndex_WView = cursor.getColumnIndex("WView");
						int columnIndex_PurView = cursor
								.getColumnIndex("PurView");
						int columnIndex_Col = cursor.getColumnIndex("Col");
						int columnIndex_Row = cursor.getColumnIndex("Row");
						int columnIndex_F = cursor.getColumnIndex("F");
						int columnIndex_X0 = cursor.getColumnIndex("X0");
						int columnIndex_Y0 = cursor.getColumnIndex("Y0");
						int columnIndex_KY = cursor.getColumnIndex("KY");
						int columnIndex_DX = cursor.getColumnIndex("DX");
						int columnIndex_DY = cursor.getColumnIndex("DY");
						int columnIndex_K1 = cursor.getColumnIndex("K1");
						int columnIndex_K2 = cursor.getColumnIndex("K2");
						int columnIndex_K3 = cursor.getColumnIndex("K3");
						int columnIndex_P1 = cursor.getColumnIndex("P1");
						int columnIndex_P2 = cursor.getColumnIndex("P2");
						int columnIndex_P3 = cursor.getColumnIndex("P3");
						int columnIndex_P4 = cursor.getColumnIndex("P4");
						int columnIndex_AX = cursor.getColumnIndex("AX");
						int columnIndex_AY = cursor.getColumnIndex("AY");
						int columnIndex_AZ = cursor.getColumnIndex("AZ");
						int columnIndex_AYaw = cursor.getColumnIndex("AYaw");
						int columnIndex_APitch = cursor.getColumnIndex("APitch");
						int columnIndex_ARoll = cursor.getColumnIndex("ARoll");
						int columnIndex_RX = cursor.getColumnIndex("RX");
						int columnIndex_RY = cursor.getColumnIndex("RY");
						int columnIndex_RZ = cursor.getColumnIndex("RZ");
						int columnIndex_RYaw = cursor.getColumnIndex("RYaw");
						int columnIndex_RPitch = cursor.getColumnIndex("RPitch");
						int columnIndex_RRoll = cursor.getColumnIndex("RRoll");
						int columnIndex_Pair = cursor.getColumnIndex("Pair");
						// CheckDate and Pixel are stored as text and are converted by
						// StationJsonParser before init receives them.
						cameraInfo
								.init(
										cursor.getString(columnIndex_VID),
										StationJsonParser.parseDateSpaced(cursor
												.getString(columnIndex_Date)),
										cursor.getString(columnIndex_CameraNo),
										StationJsonParser
												.parsePixelSize(cursor
														.getString(columnIndex_PixelSize)),
										cursor.getFloat(columnIndex_HView),
										cursor.getFloat(columnIndex_WView),
										cursor.getFloat(columnIndex_PurView),
										cursor.getInt(columnIndex_Col),
										cursor.getInt(columnIndex_Row),
										cursor.getFloat(columnIndex_F),
										cursor.getFloat(columnIndex_X0),
										cursor.getFloat(columnIndex_Y0),
										cursor.getFloat(columnIndex_KY),
										cursor.getFloat(columnIndex_DX),
										cursor.getFloat(columnIndex_DY),
										cursor.getFloat(columnIndex_K1),
										cursor.getFloat(columnIndex_K2),
										cursor.getFloat(columnIndex_K3),
										cursor.getFloat(columnIndex_P1),
										cursor.getFloat(columnIndex_P2),
										cursor.getFloat(columnIndex_P3),
										cursor.getFloat(columnIndex_P4),
										cursor.getFloat(columnIndex_AX),
										cursor.getFloat(columnIndex_AY),
										cursor.getFloat(columnIndex_AZ),
										cursor.getFloat(columnIndex_AYaw),
										cursor.getFloat(columnIndex_APitch),
										cursor.getFloat(columnIndex_ARoll),
										cursor.getFloat(columnIndex_RX),
										cursor.getFloat(columnIndex_RY),
										cursor.getFloat(columnIndex_RZ),
										cursor.getFloat(columnIndex_RYaw),
										cursor.getFloat(columnIndex_RPitch),
										cursor.getFloat(columnIndex_RRoll),
										cursor.getString(columnIndex_Pair));
						// MobileFlag is read in its own try block. If it cannot be read, the flag
						// is left unset and the camera is still added.
						try {
							int columnIndex_MobileFlag = cursor.getColumnIndex("MobileFlag");
							int iMobileFlag = cursor
									.getInt(columnIndex_MobileFlag);
							cameraInfo.setMobileFlag(iMobileFlag);
						} catch (Exception e) {

						}
						cameras.add(cameraInfo);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// 关闭本地数据库
			TrueMapDatabase.closeDatabase();
		}

		return cameras;
	}

}
