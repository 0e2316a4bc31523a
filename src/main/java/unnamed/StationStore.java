/*
 * Reads and writes station records in versioned SQLite files under the same folder layout as the
 * image store. queryStation opens the newest file for a version, finds one row by id or by nearest
 * position, maps its columns onto a Station and turns two JSON text columns into route and camera
 * lists. saveStation creates the file and table when needed and appends one row in the same column
 * order. Both close the shared database field in their finally blocks.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationStore {
	private static File dataDir = null;
	private SQLiteDatabase database;

	public StationStore() {
		if (dataDir == null) {
			dataDir = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ File.separator + "panoViewSDK"
							+ File.separator + "cloudData");
			ensureDirectory(dataDir);
		}
	}

	private static final void ensureDirectory(final File file) {
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Picks the highest integer version among names whose second underscore-separated part equals
	 * cityId, deleting journal-suffixed matches; null when none match.
	 */
	public String findLatestDb(String cityId) {
		int latestVersion = -1;
		String dbName = null;
		String[] fileList = dataDir.list();
		if (fileList != null) {
			String fileName;
			int fileVersion;
			for (int i = 0; i < fileList.length; ++i) {
				fileName = fileList[i];
				String[] versions = fileName.split("_");
				if (versions.length < 3) {
					continue;
				}
				if (cityId.equals(versions[1])) {
					if (versions[2].endsWith("journal")) {
						new File(dataDir, fileList[i]).delete();
					} else {
						try {
							fileVersion = Integer.parseInt(versions[2]);
						} catch (NumberFormatException e) {
							continue;
						}
						if (fileVersion > latestVersion) {
							latestVersion = fileVersion;
							dbName = fileName;
						}
					}
				}
			}
		}
		return dbName;
	}

	/**
	 * Returns null when versionID or params is null or no file exists; params needs either a
	 * stationID string or longitude, latitude and radius doubles.
	 */
	public Station queryStation(Bundle params, String versionID) {
		Cursor cursor = null;
		Station station = null;
		if (versionID == null) {
			return station;
		}
		try {
			if (dataDir == null) {
				dataDir = new File(
						Environment.getExternalStorageDirectory().getPath()
								+ File.separator + "panoViewSDK"
								+ File.separator + "cloudData");
				ensureDirectory(dataDir);
			}
			String dbName = findLatestDb(versionID);
			if (dbName == null)
				return null;
			String dbPath = dataDir.getAbsolutePath() + File.separator + dbName;
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			// The database is already open here, so this return relies on the finally block to
			// close it.
			if (params == null) {
				return null;
			}
			String stationID = params.getString("stationID");
			if (stationID != null) {
				cursor = database
						.rawQuery(
								" SELECT * FROM TrueMapStation WHERE StationID=?",
								new String[] { stationID });
			} else {
				// Bundle.getDouble yields 0.0 for a missing key, and a radius of 0 makes the
				// strict bounds match no row.
				double longitude = params.getDouble("longitude");
				double latitude = params.getDouble("latitude");
				double radius = params.getDouble("radius");
				// Keeps rows inside a box of plus or minus radius and orders them by squared
				// degree distance, so the first row is the nearest. With longitude 116.3 and
				// radius 0.001, L must lie between 116.299 and 116.301. DIST is appended as a last
				// column, so columns 0 to 10 keep their table positions.
				String querySql = " SELECT *, ";
				querySql += " (L - " + longitude + ")";
				querySql += " *  (L - " + longitude + ")";
				querySql += " + (B - " + latitude + ")";
				querySql += " *  (B - " + latitude + ")";
				querySql += " AS DIST";
				querySql += " FROM TrueMapStation WHERE ";
				querySql += " L >" + (longitude - radius);
				querySql += " AND L<" + (longitude + radius);
				querySql += " AND B>" + (latitude - radius);
				querySql += " AND B<" + (latitude + radius);
				querySql += " ORDER BY DIST ASC";
				cursor = database.rawQuery(querySql, null);
			}
			// An exception after the Station is created returns it partly filled, since the catch
			// does nothing.
			if (cursor.moveToFirst()) {
				station = new Station();
				// Columns are read by position in saveStation's table order: L into accuracy, B
				// into altitude, Previous into type, Next into remark, Address into description,
				// CityCode into regionCode, DataType into alias.
				station.setStationId(cursor.getString(0));
				station.setAccuracy(cursor.getDouble(1));
				station.setAltitude(cursor.getDouble(2));
				station.setYaw(cursor.getDouble(3));
				station.setType(cursor.getString(4));
				station.setRemark(cursor.getString(5));
				station.setDescription(cursor.getString(6));
				station.setRegionCode(cursor.getString(7));
				station.setAlias(cursor.getString(8));
				String datatype = station.getAlias();
				// DataType letters B to G give counts 2 to 7, anything else 0; a null alias throws
				// into the catch.
				int count = 0;
				if (datatype.equals("B")) {
					count = 2;
				} else if (datatype.equals("C")) {
					count = 3;
				} else if (datatype.equals("D")) {
					count = 4;
				} else if (datatype.equals("E")) {
					count = 5;
				} else if (datatype.equals("F")) {
					count = 6;
				} else if (datatype.equals("G")) {
					count = 7;
				} else {
					count = 0;
				}

				station.setCount(count);
				station.setRoutes(parseJunctions(cursor.getString(9), station));
				// Camera JSON is parsed only for count 2; any other count passes null to
				// selectCameras.
				List nodes = parseCameras(cursor.getString(10), count, station);
				StationJsonParser parser = new StationJsonParser();
				nodes = parser.selectCameras(nodes, station.getYaw());
				station.setNodes(nodes);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return station;
	}

	/**
	 * Returns null when count is not 2 or the text is not a JSON array; otherwise MapElements from
	 * CameraNo, Height, Width and Yaw, stopping at the first element missing a key.
	 */
	public List parseCameras(String cameraJson, int count, Station station) {
		List nodes = null;
		if (count != 2) {
			return null;
		}
		try {
			JSONArray jsonArray = new JSONArray(cameraJson);
			nodes = new ArrayList();
			if (jsonArray != null) {
				int len = jsonArray.length();
				JSONObject obj;
				for (int i = 0; i < len; ++i) {
					obj = jsonArray.getJSONObject(i);
					MapElement node = new MapElement();
					node.setName(obj.getString("CameraNo"));
					node.setIndex(obj.getInt("Height"));
					node.setLevel(obj.getInt("Width"));
					node.setValue(obj.getDouble("Yaw"));
					nodes.add(node);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nodes;
	}

	/**
	 * Always returns a non-null list, also storing it on the station when the text is null, "null"
	 * or the BsonNull marker saveStation writes. Each element has its own try, so a malformed one
	 * is skipped and the rest are kept.
	 */
	public List parseJunctions(String jsonPoints, Station station) {
		List routes = null;
		try {
			routes = new ArrayList();
			if (jsonPoints == null) {
				station.setRoutes(routes);
				return routes;
			}
			if (jsonPoints.equals("BsonNull") || jsonPoints.equals("null")) {
				station.setRoutes(routes);
				return routes;
			}
			JSONArray jsonArray = new JSONArray(jsonPoints);
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					ArrowPoint point = new ArrowPoint();
					point.setLng(obj.getDouble("L"));
					point.setLat(obj.getDouble("B"));
					point.setName(obj.getString("RoadName"));
					point.setAddress(obj.getString("StationID"));
					point.setYaw(obj.getDouble("Yaw"));
					routes.add(point);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return routes;
	}

	/**
	 * Returns true once the row is inserted. With no existing file it names one
	 * panoview_<dbName>_0, so dbName 0571 gives panoview_0571_0, which findLatestDb then reads as
	 * version 0. Null brand and model are stored as BsonNull, which parseJunctions reads as an
	 * empty list.
	 */
	public boolean saveStation(Station station, String dbName) {
		try {
			if (dataDir == null) {
				dataDir = new File(
						Environment.getExternalStorageDirectory().getPath()
								+ File.separator + "panoViewSDK"
								+ File.separator + "cloudData");
				ensureDirectory(dataDir);
			}
			String dbFileName = findLatestDb(dbName);
			if (dbFileName == null)
				dbFileName = "panoview_" + dbName + "_" + 0;
			String dbPath = dataDir.getAbsolutePath() + File.separator
					+ dbFileName;
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			String exeSql = "CREATE TABLE IF Not Exists TrueMapStation (StationID varchar(100),L float,B float,Yaw float,Previous varchar(100),Next varchar(100),Address varchar(200),CityCode varchar(20),DataType varchar(10),JunctionItems Text,Camera TEXT)";
			database.execSQL(exeSql);
			String stationID = station.getStationId();// 站点编号
			double L = station.getAccuracy(); // 经度
			double B = station.getAltitude(); // 纬度
			double Yaw = station.getYaw(); // 航向角
			String Previous = station.getType(); // 上一个站点
			String Next = station.getRemark(); // 下一个站点
			String Address = station.getDescription(); // 地址
			String CityCode = station.getRegionCode(); // 城市编码
			String DataType = station.getAlias();// 数据类型
			String brand = station.getBrand();
			String JunctionItems = null;
			if (brand == null) {
				JunctionItems = "BsonNull";
			} else {
				JunctionItems = brand;
			}
			String model = station.getModel();
			String Camera = null;
			if (model == null) {
				Camera = "BsonNull";
			} else {
				Camera = model;
			}
			// 向表中添加新的站点信息
			String insertSql = "INSERT INTO TrueMapStation VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			database.execSQL(insertSql, new Object[] { stationID, L, B, Yaw,
					Previous, Next, Address, CityCode, DataType, JunctionItems,
					Camera });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return false;
	}
}
