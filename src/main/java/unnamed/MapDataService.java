/*
 * Reads station, junction and camera records from MongoDB collections and downloads image tiles
 * over HTTP as Android bitmaps. The static currentMode chooses a TileConfig inside createSession,
 * which stores it in the shared static field service. Later queries take the database name from
 * that config, and getTileBitmap builds its URL from the config's server, port value and prefix,
 * so a session must have been created for the current mode before a tile is requested. Station
 * lookups parse each record's JSON with StationJsonParser and then fill in the ids of adjacent
 * stations through linkNeighbours on the same open client.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.qualelin.TV.Exception.TrueMapException;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.util.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.bson.BSONObject;

//请求地图数据
public class MapDataService {
	/**
	 * Config chosen by the most recent createSession call, shared through static state by every
	 * caller and thread; null until the first session is made.
	 */
	public static TileConfig service = null;
	public static int MODE_B = 2;
	public static int MODE_C=3;
	public static int MODE_D=5;
	/**
	 * Compared against MODE_B, MODE_C and MODE_D both here and in getTileBitmap; a value matching
	 * none leaves service holding whatever config was chosen before.
	 */
	public static int currentMode = MODE_B;
	
	public static MongoClient createSession() {
		MongoClient sessionPool = null;
		try {
			if (currentMode == MODE_B) {
				service = MapConfig.mmsTileConfig;
			} else if(currentMode==MODE_C){
				service = MapConfig.seqPanoTileConfig;
			}else if(currentMode==MODE_D){
				service = MapConfig.singlePanoTileConfig;
			}

			// Uses MongoClient(String host, int port), so getUrl supplies the host and getMaxLevel
			// the port. Every call builds a new client that the caller owns and must pass to
			// closeSession.
			sessionPool = new MongoClient(service.getUrl(), service.getMaxLevel());
		} catch (MongoException err) {
			err.printStackTrace();
			throw err;
		}
		return sessionPool;
	}
	public static void closeSession(MongoClient sessionPool) {
		sessionPool.close();
	}
	//根据guid查询站点信息
	public static Station findStationByGuid(String guid) throws  TrueMapException {
		System.currentTimeMillis();
		DBCursor result = null;
		// Opens its own client, reads at most one TrueMapStation record whose Guid equals the
		// argument, then links its neighbours while that client is still open. A query failure
		// closes the client and calls throwConnectTimeOut; no match calls throwNotFindStation. The
		// finally block closes the client on both the normal and failing paths.
		MongoClient sessionPool = createSession();
		DB db = sessionPool.getDB(service.getPath());
		Station station = null;
		try {
			DBCollection col = db.getCollection("TrueMapStation");
			DBObject queryStation = new BasicDBObject();
			queryStation.put("Guid", guid);
			result = col.find(queryStation).limit(1);
			while (result.hasNext()) {
				DBObject record = result.next(); // 取得一条记录
				String res = record.toString();
				station = StationJsonParser.parseStationShape(res);
			}
		} catch (Exception e) {
			closeSession(sessionPool);
			TrueMapException.throwConnectTimeOut();
		}
		try {
			if (station == null) {
				TrueMapException.throwNotFindStation();
			}
			station = linkNeighbours(station, sessionPool, db);
		} finally {
			closeSession(sessionPool);
		}
		return station;
	}

	public static Station linkNeighbours(Station station,
			MongoClient sessionPool, DB db) throws  TrueMapException {
		try {
			// getCity is used as the SegmentGuid and getFloor as the SortIDX. For SortIDX 7 the
			// query asks for indexes 6 and 8 in the same segment; the id of index 6 goes to
			// setType and the id of index 8 to setRemark. The client is not closed here, because
			// callers keep using it and close it themselves.
			String segmentGuid = station.getCity();
			int sortIDX = station.getFloor();
			DBCollection col = db.getCollection("TrueMapStation");
			DBObject queryStation = new BasicDBObject();
			queryStation.put("SegmentGuid", segmentGuid);
			BasicDBList arr = new BasicDBList();
			arr.add(sortIDX - 1);
			arr.add(sortIDX + 1);

			BasicDBObject condtion = new BasicDBObject("$in", arr);
			queryStation.put("SortIDX", condtion);
			DBCursor result = col.find(queryStation);
			while (result.hasNext()) {
				DBObject record = result.next(); // 取得一条记录
				String res = record.toString();
				Station neighbor = StationJsonParser.parseStationShape(res);
				String guid = neighbor.getStationId();
				
				// Neighbours are matched on exact index, so if several records share an index the
				// last one read wins.
				if (neighbor.getFloor() == sortIDX - 1) {
					station.setType(guid);
				} else if (neighbor.getFloor() == sortIDX +1) {
					station.setRemark(guid);
				}
			}
		} catch (Exception e) {
			TrueMapException.throwConnectTimeOut();
		}
		return station;
	}

	//图片瓦片有关
	public static Bitmap getTileBitmap(String guid, int level, int row, int col)
			throws  TrueMapException {
		// Builds one tile URL for the current mode and downloads it through loadBitmap; the host
		// and port come from service, and the value of getMinLevel fills the port position.
		Log.v("GetImageTile", "ImageID row-col:" + row + "-" + col);

		String urlAdr = "";
		
		computeTileCode(row, col);
	    
		if(currentMode==MODE_D ){
		
			// Level 0 asks for the tile by its own row and column, e.g. guid-D-2-0-row-col.jpg.
			// Higher levels need a guid with at least three dash-separated parts.
			if(level==0){
				 urlAdr = "http://" + service.getServer() + ":"
						+ service.getMinLevel() + "/" + service.getNamePrefix()
						+ "/" + guid + "-"+"D"+"-" + 2+"-"+ level + "-" + row
						+ "-" + col + ".jpg";
			}
			   else{
				   // 切图分PanoType，MinLevel，RootPath，ImageID，level, row,col
				   String[]  raw=guid.split("-");
				   int a=3;
				   int b=0;
				   int c=row+1;
				   // The middle part of the guid is replaced with row+1, so guid "P-9-Q" with row
				   // 1 becomes "P-2-Q".
				   guid=raw[0]+"-"+c+"-"+raw[2];
				   	// Column 0 to 3 maps to (a,b) pairs (0,0), (0,1), (1,0) and (1,1); any other
				   	// column gives (0,0), since the else branch resets a and b stays 0. With
				   	// "P-9-Q", row 1 and column 2 the file is P-2-Q-D-2-3-1-0.jpg.
				   	if(col==0){
				    		a=0;b=0;
				    	}
				    	else if(col==1){
				    		a=0;b=1;	
				    		}
				    	else if(col==2){
				    		a=1;b=0;	
				    		}
				    	else if(col==3){
				    		a=1;b=1;
				    		}
				    	else{
				    		a=0;
				    		}
				   urlAdr="http://"+service.getServer() + ":" + service.getMinLevel() + "/"
							+ service.getNamePrefix() + "/" + guid + "-"+"D"+"-" + 2+"-"+3+"-"+a  + "-"+ b+ ".jpg";
			   }
		}
		else if (currentMode == MODE_C) {
		    
			// 切图分PanoType，level，minRow，minCol

			if(level==0){
				 urlAdr = "http://" + service.getServer() + ":"
					+ service.getMinLevel() + "/" + service.getNamePrefix()
					+ "/" + guid + "-"+"C"+"-" + 2+"-"+ level + "-" + row
					+ "-" + col + ".jpg";
			}
			   else{
				   // 切图分PanoType，MinLevel，RootPath，ImageID，level, row,col
				   String[]  raw=guid.split("-");
				   int a=3;
				   int b=0;
				   int c=row+1;
				   guid=raw[0]+"-"+c+"-"+raw[2];
				   	if(col==0){
				    		a=0;b=0;
				    	}
				    	else if(col==1){
				    		a=0;b=1;	
				    		}
				    	else if(col==2){
				    		a=1;b=0;	
				    		}
				    	else if(col==3){
				    		a=1;b=1;
				    		}
				    	else{
				    		a=0;
				    		}
				   urlAdr="http://"+service.getServer() + ":" + service.getMinLevel() + "/"
							+ service.getNamePrefix() + "/" + guid + "-"+"C"+"-" + 2+"-"+3+"-"+a  + "-"+ b+ ".jpg";
			   }
				
			}else if (currentMode == MODE_B) {

			// MODE_B keeps the guid as given and puts level, row and column straight into the file
			// name, e.g. guid-B-2-level-row-col.jpg.
			urlAdr = "http://" + service.getServer() + ":"
					+ service.getMinLevel() + "/" + service.getNamePrefix()
					+ "/" + guid + "-"+"B"+"-" + 2+"-"+ level + "-" + row
					+ "-" + col + ".jpg";
		}

		return loadBitmap(urlAdr);
	}
	
	//MODE_C和MODE_B切图参数边界限定
	public static int  computeTileCode(int row,int col){
	    // Returns 0 for any mode other than MODE_C or MODE_B and for rows or columns outside the
	    // ranges checked below.
	    int c = 0;
		if(currentMode==MODE_C){
	     
		// In MODE_C, columns 0 and 1 add 0 for rows 0 to 2 and 10 for rows 3 to 5, while columns 2
		// and 3 add 6 or 16; row 1 with column 3 gives 2+3+6=11, row 4 with column 0 gives
		// 8+0+10=18.
		if(col==0 ||col==1)
		   {
		    if (row == 0 || row == 1 || row == 2) {c = row * 2 + col;} 
		    else if (row == 3 || row == 4 || row == 5) {c = row * 2 + col + 10;}
		   } 
		else if(col==2 || col==3)
		   {
		    if (row == 0 || row == 1 || row == 2) {c = row * 2 + col + 6 ;} 
		    else if (row == 3 || row == 4 || row == 5) {c = row * 2 + col + 16;}
		   }
		  
		}
		else if(currentMode==MODE_B)
		{
		 // Row-major index for four columns, e.g. row 2 with column 1 gives 9.
		 c=row * 4 + col;
		}
		return c;
		}

	//查找附近站点
	public static Station findNearbyStation(double longitude,double latitude, double distance, int count)
			throws  TrueMapException {
		// Runs a $near geo query on the LonLatShape field and keeps the first match, then links
		// its neighbours on the same client before closing it.
		DBCursor result = null;
		MongoClient sessionPool = createSession();
		DB db = sessionPool.getDB(service.getPath());
		Station station = new Station();
		int dcount = 0;
		try {
			DBCollection col = db.getCollection("TrueMapStation");
			double[] para=new double[]{longitude,latitude};
			DBObject query = new BasicDBObject();
			query.putAll((BSONObject) new BasicDBObject("$near", para));
			// The distance is divided by 100000 before it becomes $maxDistance, so 500 turns into
			// 0.005.
			Double distanceR=distance/100000;
			query.putAll((BSONObject) new BasicDBObject("$maxDistance", distanceR));
			
			BasicDBObject shape = new BasicDBObject("LonLatShape", query);
			// If nothing matches, station stays the empty new Station and is still passed to
			// linkNeighbours.
			result = col.find(shape).limit(1);
			while (result.hasNext()) {
				DBObject record = result.next(); // 取得一条记录
				String res = record.toString();
				station = StationJsonParser.parseStationShape(res);
				dcount++;
			}
		} catch (Exception e) {
			closeSession(sessionPool);
			TrueMapException.throwConnectTimeOut();
		}
		try {
			station = linkNeighbours(station, sessionPool, db);
		} finally {
			closeSession(sessionPool);
		}
		return station;
	}

	//查找附近路口
	public static ArrayList findJunctions(String stationId, int type)
			throws  TrueMapException {
		// Reads TrueMapJunction records that touch a station and returns the full station at the
		// other end of each junction.
		DBCursor result = null;
		MongoClient sessionPool = createSession();
		DB db = sessionPool.getDB(service.getPath());
		String guid;
		ArrayList<Station> stations = new ArrayList<Station>();
		try {
			DBCollection col = db.getCollection("TrueMapJunction");
			DBObject queryStation = new BasicDBObject();
			// Type 1 matches by SourceStationID and type 0 by TargetStationID; any other type
			// leaves the query empty, so every junction record is read.
			if (type == 1) {
				queryStation.put("SourceStationID", stationId);
			} else if (type == 0) {
				queryStation.put("TargetStationID", stationId);
			}
			result = col.find(queryStation);
			while (result.hasNext()) {
				DBObject record = result.next(); // 取得一条记录
				String res = record.toString();
				Station routeStation = new Station();
				routeStation = StationJsonParser.parseRouteStation(res, type);
				guid = routeStation.getStationId();
				// findStationByGuid opens and closes its own client for each junction while this
				// method's client stays open.
				routeStation = findStationByGuid(guid);
				stations.add(routeStation);
			}
		} catch (Exception e) {
			closeSession(sessionPool);
			TrueMapException.throwConnectTimeOut();
		}
		closeSession(sessionPool);
		return stations;
	}

	//查询如景图给info信息
	public static ArrayList findCameras()  {
		// Reads every TrueMapCamera record into CameraInfo objects. An exception is printed and
		// swallowed, so the list holds only the records parsed before the failure, and the client
		// is closed on both paths.
		DBCursor result = null;
		MongoClient sessionPool = createSession();
		DB db = sessionPool.getDB(service.getPath());
		ArrayList<CameraInfo> imageCheckInfos = new ArrayList<CameraInfo>();
		try {
			DBCollection col = db.getCollection("TrueMapCamera");
			BasicDBObject queryCamera = new BasicDBObject();
			result = col.find(queryCamera);
			while (result.hasNext()) {
				DBObject record = result.next(); // 取得一条记录
				String res = JSON.serialize(record); // CheckDate 须为 ISO 日期串
				CameraInfo imageCheckInfo = new CameraInfo();
				imageCheckInfo = StationJsonParser.parseImageCheckInfo(res);
				imageCheckInfos.add(imageCheckInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeSession(sessionPool);
		return imageCheckInfos;
	}

	//连接有关
	private static Bitmap loadBitmap(String url) throws  TrueMapException {
		// Opens the connection first, then reads and decodes it; each step reports failures
		// through TrueMapException.
		HttpURLConnection conn = null;
		conn = openTileConnection(url);
		Bitmap mapBitmap = readBitmap(conn);
		return mapBitmap;
	}
	
	private static HttpURLConnection openTileConnection(String urlAdr) throws  TrueMapException {
		URL url = null;
		try {
			url = new URL(urlAdr);
		} catch (MalformedURLException e) {
		}

		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) url.openConnection();
			// Connect and read time out after 7 seconds each.
			conn.setConnectTimeout(7 * 1000);
			conn.setReadTimeout(7 * 1000);
			conn.setDoInput(true);
			conn.connect();
		} catch (SocketTimeoutException tmp_ex) {
			TrueMapException.throwConnectTimeOut();
		} catch (SocketException err) {
			if (!err.getMessage().equals("Socket closed")) {
				TrueMapException.throwConnectErr();
			}
		} catch (IOException err) {
			// Other I/O errors call throwStringAnlayErr unless either timeout has been set to 1.
			if (conn.getConnectTimeout() != 1 && conn.getReadTimeout() != 1) {
				TrueMapException.throwStringAnlayErr();
			}
		}
		return conn;
	}
	
	/**
	 * Synchronized on the class, so only one tile is read and decoded at a time across all
	 * threads. BitmapFactory returns null when the bytes are not a decodable image, and that null
	 * is returned unchanged.
	 */
	private static synchronized Bitmap readBitmap(HttpURLConnection conn)
			throws  TrueMapException {
		Bitmap mapBitmap = null;
		try {
			InputStream is = conn.getInputStream();
			byte[] imgBytes = readAllBytes(is);

			mapBitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
					imgBytes.length);
			is.close();
			conn.disconnect();
		} catch (SocketTimeoutException err) {
			TrueMapException.throwConnectTimeOut();
		} catch (SocketException err) {
			// A "Socket closed" error, or an I/O error while either timeout equals 1, calls
			// throwConnectCancel; other errors call throwConnectErr.
			if (err.getMessage().equals("Socket closed"))
				TrueMapException.throwConnectCancel();
			else {
				TrueMapException.throwConnectErr();
			}
		} catch (IOException err) {
			if ((conn.getConnectTimeout() == 1) || (conn.getReadTimeout() == 1))
				TrueMapException.throwConnectCancel();
			else {
				TrueMapException.throwConnectErr();
			}
		} finally {
			conn.disconnect();
		}
		return mapBitmap;
	}

	private static byte[] readAllBytes(InputStream is) throws IOException {
		// Copies the stream in 64 KiB chunks until read returns -1, growing the output buffer as
		// needed. The stream is left open for the caller to close.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] tempData = new byte[65536];

		int count = 0;
		while (true) {
			count = is.read(tempData, 0, 65536);
			if (count == -1) {
				break;
			}

			outStream.write(tempData, 0, count);
			outStream.flush();
		}
		return outStream.toByteArray();
	}
}
