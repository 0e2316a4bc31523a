/*
 * Turns JSON responses from a station service into Station, TimeRecord and CameraInfo objects and
 * lists of them, and derives identifiers, dates and tile-image URLs from dash-separated ID
 * strings. Each parser builds a fresh result object, copies JSON fields into it through setters
 * and logs debug markers at its start and end. Several responses carry a Status whose first
 * character '0' means nothing was found. Parse failures in the static parsers are reported through
 * TrueMapException.throwStringAnlayErr(), and most of them then return null; parseStationDetail
 * only prints its errors and returns whatever it filled. parseStationDetail passes its camera list
 * to selectCameras, and the URL builders call getImageId before reading a MapConfig tile
 * configuration. The class has no fields, so calls share no state.
 */
package unnamed;

import com.qualelin.TV.Exception.TrueMapException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parseStationDetail, selectCameras and the build*ImageUrl methods are instance methods, so
 * callers need an object for those; every other method is static.
 */
public class StationJsonParser {


	public StationJsonParser() {
	}
	
	/**
	 * 传入一个json格式的字符串,解析成一个Station对象
	 * @param jsonString json格式的字符串
	 * @return
	 * @throws TrueMapException 
	 */
	public static Station parseStation(String jsonString) throws TrueMapException{
		// An empty jsonString returns this blank Station rather than null; jsonString itself must
		// not be null, because equals is called on it.
		Station returnStation=new Station();
		try{			
			LogHelper.logDebug("analysisStationJsonbegin");	
			if(!jsonString.equals("")){
				JSONObject stationJsonobj = new JSONObject(jsonString);
				String status=stationJsonobj.getString("Status");
				// Only the first character of Status is checked, so "0" and "0abc" both count as
				// not found; if throwNotFindStation returns, null is the result.
				if(status.charAt(0)=='0'){
					TrueMapException.throwNotFindStation();
					returnStation=null;
				}else{
					// Keys map to setters by position rather than by matching names, e.g. X to
					// longitude, Y to latitude, L to altitude, B to accuracy and H to speed. Every
					// key is required, so one missing key lands in the catch below and the whole
					// result becomes null.
					JSONObject el=stationJsonobj.getJSONObject("Station");
					returnStation.setStationId(el.getString("StationID"));
					returnStation.setLongitude(el.getDouble("X"));
					returnStation.setLatitude(el.getDouble("Y"));
					returnStation.setAltitude(el.getDouble("L"));
					returnStation.setAccuracy(el.getDouble("B"));
					returnStation.setSpeed(el.getDouble("H"));
					returnStation.setYaw(el.getDouble("Yaw"));
					returnStation.setPitch(el.getDouble("Pitch"));
					returnStation.setRoll(el.getDouble("Roll"));
					returnStation.setCity(el.getString("SegmentGuid"));
					returnStation.setFloor(el.getInt("SortIDX"));
					returnStation.setLevel(el.getInt("Direction"));
					returnStation.setCount(el.getInt("DataType"));
					returnStation.setLabel(el.getString("Extend"));
					returnStation.setType(el.getString("Previous"));
					returnStation.setRemark(el.getString("Next"));
					returnStation.setExtra(el.getString("VID"));
					returnStation.setDescription(el.getString("Address"));
					returnStation.setRank(el.getInt("VersionNum"));
					returnStation.setWeight(el.getInt("ImgNOs"));
					// Each Has* flag becomes true only for the integer 1; 0, 2 or any other number
					// gives false, and a non-numeric value raises JSONException.
					if(el.getInt("HasMarkerNum")==1){returnStation.setVisible(true);
					}else{returnStation.setVisible(false);}
					if(el.getInt("HasHistory")==1){returnStation.setEnabled(true);
					}else{returnStation.setEnabled(false);}
					if(el.getInt("HasWideImg")==1){returnStation.setLocked(true);
					}else{returnStation.setLocked(false);}
					if(el.getInt("HasNarrowImg")==1){returnStation.setActive(true);
					}else{returnStation.setActive(false);}
					if(el.getInt("HasSinglePano")==1){returnStation.setReady(true);
					}else{returnStation.setReady(false);}
					if(el.getInt("HasSequencePano")==1){returnStation.setOnline(true);
					}else{returnStation.setOnline(false);}
					if(el.getInt("HasPortableImg")==1){returnStation.setSelected(true);
					}else{returnStation.setSelected(false);}
					if(el.getInt("HasReversImg")==1){returnStation.setHidden(true);
					}else{returnStation.setHidden(false);}
					LogHelper.logDebug("analysisStationJsonEnd");
				}
			}
		} catch (JSONException e) {
			// Any JSONException, whether from bad syntax, a missing key or a wrong type, discards
			// the partly filled Station.
			e.printStackTrace();
			TrueMapException.throwStringAnlayErr();
			returnStation=null;
		}
		return returnStation;
	}

	/**
	 * 生成一单站
	 * @param jsonString	jsonStationShape的字符串形式
	 * @return
	 * @throws TrueMapException 
	 */
	public static  Station parseStationShape(String jsonString) throws TrueMapException {
		// There is no Status check here: the fields sit directly on the top-level object, and the
		// position comes from the nested LonLatShape object.
		Station returnStation=new Station();
		try{			
			LogHelper.logDebug("analysisStationJsonbegin");	
			if(!jsonString.equals("")){
				JSONObject obj = new JSONObject(jsonString);
				
				JSONObject lonLatShape = obj.getJSONObject("LonLatShape");
				double X = lonLatShape.getDouble("X");
				double Y = lonLatShape.getDouble("Y");
				// X fills both accuracy and longitude, and Y fills both altitude and latitude. For
				// X=10.5 and Y=20.25, the Station gets longitude and accuracy 10.5, and latitude
				// and altitude 20.25.
				returnStation.setAltitude(Y);
				returnStation.setAccuracy(X);
				returnStation.setLongitude(X);
				returnStation.setLatitude(Y);
				returnStation.setStationId(obj.getString("StationID"));
				returnStation.setRegionCode(obj.getString("CityCode"));
				returnStation.setSpeed(obj.getDouble("H"));
				returnStation.setYaw(obj.getDouble("Yaw"));
				returnStation.setPitch(obj.getDouble("Pitch"));
				returnStation.setRoll(obj.getDouble("Roll"));
				returnStation.setCity(obj.getString("SegmentGuid"));
				returnStation.setFloor(obj.getInt("SortIDX"));
				returnStation.setLevel(obj.getInt("Direction"));
				returnStation.setType(obj.getString("Previous"));
				returnStation.setRemark(obj.getString("Next"));
				
				// Camera, JunctionItems and DataType are read with getString, so each key must
				// exist or the whole parse fails.
				obj.getString("Camera");
				String junctions = obj.getString("JunctionItems");
				String dataTypeChar = obj.getString("DataType");
				
				// optJSONArray yields null when Camera is absent or not an array, which numCamera
				// turns into zero and an empty camera list rather than an error.
				JSONArray jsonArray = obj.optJSONArray("Camera");
				 int numCamera = jsonArray == null ? 0 : jsonArray.length();
				 List<MapElement> camera = new ArrayList<MapElement>();
				 for (int j = 0; j < numCamera; j++){              
			            // A bad camera entry is printed and skipped, so the list keeps only the
			            // entries that parsed, in their original order.
			            try {
							JSONObject jobj = jsonArray.getJSONObject(j);
							MapElement mapElement = new MapElement();
							mapElement.setName(jobj.getString("CameraNo"));
							// Height goes into index and Width into level, the same slots that
							// selectCameras fills with 1040 and 1392 for its default cameras.
							mapElement.setIndex((int) jobj.getInt("Height"));
							mapElement.setLevel((int) jobj.getInt("Width"));
							mapElement.setValue(jobj.getDouble("Yaw"));
							camera.add(mapElement);
			            } catch (JSONException e) {
							e.printStackTrace();
						}
			            
			        } 
				returnStation.setNodes(camera);
				 
				// The literal text "null" is turned into a Java null.
				if (junctions.equals("null")) {
					junctions = null;
				}
				int dataType;
				// Only B, C and D are recognised here, giving 2, 3 and 4; any other letter,
				// including E to G, maps to 0. The raw letter is kept through setAlias.
				if (dataTypeChar.equals("B")) {
					dataType = 2;
				}else if (dataTypeChar.equals("C")) {
					dataType = 3;
				}else if (dataTypeChar.equals("D")) {
					dataType = 4;
				}else {
					dataType = 0;
				}
				returnStation.setAlias(dataTypeChar);
				
				returnStation.setCount(dataType);
				returnStation.setExtra(obj.getString("VID"));
				returnStation.setDescription(obj.getString("Address"));
				returnStation.setWeight(obj.getInt("ImgNOs"));
				LogHelper.logDebug("analysisStationJsonEnd");
			}
		}catch(JSONException e){
			e.printStackTrace();
			TrueMapException.throwStringAnlayErr();
			returnStation=null;
		}
		return returnStation;
	}
	/**
	 *  把服务端返回的json格式的车站详情解析成Station对象
	 * @param json 服务端返回的json格式的车站详情
	 * @return  返回Station对象   
	 */
	public Station parseStationDetail(String json){
		
		// camera stays null until the Camera array is actually parsed, which is what lets
		// selectCameras fall back to its three default views.
		List<MapElement> camera = null;
		Station station = new Station();
		LogHelper.logDebug("analysisStationJsonbegin");	
		// An empty string returns a Station with nothing set. Each section below has its own try,
		// so a failure in a later section keeps the fields filled by earlier ones.
		if(!json.equals("")){
			JSONObject obj = null;
			try {
				// If the text is not valid JSON, the exception is only printed and obj stays null.
				obj = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int dataType = 0;
			String ja = null;
			String dataTypeChar = null;
			//解析station基本信息
			try {
				// Same field mapping as parseStationShape, except that Previous and Next go
				// through the "null"-to-null conversion before being stored.
				JSONObject lonLatShape = obj.getJSONObject("LonLatShape");
				double X = lonLatShape.getDouble("X");
				double Y = lonLatShape.getDouble("Y");
				station.setAltitude(Y);
				station.setAccuracy(X);
				station.setLongitude(X);
				station.setLatitude(Y);
				station.setStationId(obj.getString("StationID"));
				station.setRegionCode(obj.getString("CityCode"));
				station.setSpeed(obj.getDouble("H"));
				station.setYaw(obj.getDouble("Yaw"));
				station.setPitch(obj.getDouble("Pitch"));
				station.setRoll(obj.getDouble("Roll"));
				station.setCity(obj.getString("SegmentGuid"));
				station.setFloor(obj.getInt("SortIDX"));
				station.setLevel(obj.getInt("Direction"));
				String Previous=obj.getString("Previous"); 
				String Next=obj.getString("Next");
				if (Previous.equals("null")) {
					Previous = null;
				}
				if (Next.equals("null")) {
					Next = null;
				}
				station.setType(Previous);
				station.setRemark(Next);
				// The raw JunctionItems text is kept through setBrand, and it also decides below
				// whether junctions are parsed.
				ja = obj.getString("JunctionItems");
				station.setBrand(ja);
				dataTypeChar = obj.getString("DataType");
				// Letters B to G map to 2 to 7, and anything else maps to 0; e.g. "E" gives 5. If
				// this block fails earlier, dataType stays 0 and dataTypeChar stays null.
				if (dataTypeChar.equals("B")) {
					dataType = 2;
				}else if (dataTypeChar.equals("C")) {
					dataType = 3;
				}else if (dataTypeChar.equals("D")) {
					dataType = 4;
				}else if (dataTypeChar.equals("E")) {
					dataType = 5;
				}else if (dataTypeChar.equals("F")) {
					dataType = 6;
				}else if (dataTypeChar.equals("G")) {
					dataType = 7;
				}else {
					dataType = 0;
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			
			
			//解析车站的镜头
			try{
				// The raw Camera text is stored first. The array itself becomes MapElements only
				// for type 2 (letter B), so other types finish this block with no nodes set.
				station.setModel(obj.getString("Camera"));
				if (dataType == 2) {
					JSONArray jsonArray = obj.getJSONArray("Camera");
					if (null != jsonArray){
						 int numCamera = jsonArray.length();
						 camera = new ArrayList<MapElement>();
						 for (int j = 0; j < numCamera; j++){              
						        JSONObject obj_camera = jsonArray.getJSONObject(j);
						        MapElement mapElement = new MapElement();
								mapElement.setName(obj_camera.getString("CameraNo"));
								mapElement.setIndex(obj_camera.getInt("Height"));
								mapElement.setLevel(obj_camera.getInt("Width"));
								mapElement.setValue(obj_camera.getDouble("Yaw"));
								camera.add(mapElement);
						        } 
						 
					}
					// selectCameras reduces the parsed list to three views; an empty Camera array
					// gives an empty list, and so an empty result.
					station.setNodes(selectCameras(camera,station.getYaw()));
				}
			}catch(JSONException e){
				// On a parse error the cameras read so far are still passed on: null when the
				// array itself could not be read, which yields the three defaults, or else the
				// entries before the bad one. This path also runs for other data types when the
				// Camera key is missing.
				station.setNodes(selectCameras(camera,station.getYaw()));
				e.printStackTrace();
			}
			
			//解析车站岔路口
			try{
			
				// A missing JunctionItems value and the text "null" both produce an empty route
				// list, not null.
				List<ArrowPoint> junctions = new ArrayList<ArrowPoint>();
				if (ja == null ) {
					station.setRoutes(junctions);
				}else {
					if (ja.equals("null")) {
						station.setRoutes(junctions);
					}else {
						JSONArray jsonArray = obj.getJSONArray("JunctionItems");
						int numArrowPoint = jsonArray.length();
						for (int j = 0; j < numArrowPoint; j++){              
					        JSONObject junctionJson;
							try {
								junctionJson = jsonArray.getJSONObject(j);
								ArrowPoint arrowPoint = new ArrowPoint();
								// L becomes the longitude and B the latitude, and the entry's
								// StationID goes into the address slot; an entry that fails to
								// parse is skipped.
								arrowPoint.setLng(junctionJson.getDouble("L"));
								arrowPoint.setLat(junctionJson.getDouble("B"));
								arrowPoint.setName(junctionJson.getString("RoadName"));
								arrowPoint.setAddress(junctionJson.getString("StationID"));
								arrowPoint.setYaw(junctionJson.getDouble("Yaw"));
								junctions.add(arrowPoint);
							} catch (JSONException e) {
								e.printStackTrace();
							}				        
				        } 
						station.setRoutes(junctions);
					}
					
					
				}
				// These setters share the junction try block, so a JunctionItems value that is not
				// a JSON array skips them as well as the range data.
				station.setAlias(dataTypeChar);
				station.setCount(dataType);
				station.setExtra(obj.getString("VID"));
				station.setDescription(obj.getString("Address"));
				station.setWeight(obj.getInt("ImgNOs"));
				
				//解析车站的range数据
				try{
					// range is an array of objects, each holding an obj array of points. All
					// points are flattened into one candidates list in input order, e.g. two
					// groups of 2 and 3 points give 5 markers.
					JSONArray jsonArray = obj.getJSONArray("range");
					if (jsonArray != null) {
						int length = jsonArray.length();
						ArrayList<LocatedMarker> candidates = new ArrayList<LocatedMarker>();
						List<LocatedMarker> candidate = null;
						for (int i = 0; i < length; i++) {
							JSONArray jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("obj");
							candidate = new ArrayList<LocatedMarker>();
							for (int j = 0; j < jsonArray2.length(); j++) {
								JSONObject arrayObj = jsonArray2.getJSONObject(j);
								LocatedMarker marker = new LocatedMarker();
								// x goes to latitude, y to longitude and z to altitude.
								marker.setLatitude(arrayObj.getDouble("x"));
								marker.setLongitude(arrayObj.getDouble("y"));
								marker.setAltitude(arrayObj.getDouble("z"));
								candidate.add(marker);
							}
							candidates.addAll(candidate);
						}
						// Candidates are set only when every group has parsed; one bad point
						// leaves the Station without candidates.
						station.setCandidates(candidates);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
				
				
				LogHelper.logDebug("analysisStationJsonEnd");
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return station;
	}

	/**
	 * 
	 * @param jsonString
	 * @return 0: not found
	 * @throws TrueMapException 
	 */
	public static int getDataTypeCode(String jsonString) throws TrueMapException {
		// Returns 0 only for an empty string, or after a parse error if throwStringAnlayErr
		// returns. A present but unrecognised letter yields 2 here, whereas parseStationDetail
		// maps it to 0.
		int dataType=0;
		try{
			if(!jsonString.equals("")){
				JSONObject obj = new JSONObject(jsonString);
				// Uses the same B-to-G table as parseStationDetail, e.g. "G" gives 7 and "Z" gives
				// 2.
				String dataTypeChar=obj.getString("DataType");
				if (dataTypeChar.equals("B")) {
					dataType = 2;
				}else if (dataTypeChar.equals("C")) {
					dataType = 3;
				}else if (dataTypeChar.equals("D")) {
					dataType = 4;
				}else if (dataTypeChar.equals("E")) {
					dataType = 5;
				}else if (dataTypeChar.equals("F")) {
					dataType = 6;
				}else if (dataTypeChar.equals("G")) {
					dataType = 7;
				}else {
					dataType = 2;
				}
				
			}	
		}catch (JSONException e){
			e.printStackTrace();
			TrueMapException.throwStringAnlayErr();
		}
		return dataType;
	}

	/**  解析站点的岔路点
	 * @param responseBody
	 * @return
	 * @throws TrueMapException
	 */
	public static ArrayList<Station> parseJunctions(String responseBody) throws TrueMapException {
		// An empty body and a Status starting with '0' both return an empty list; null comes only
		// from a parse error of the outer object or of the Junction array.
		ArrayList<Station> junctions =new ArrayList<Station>();
		try {
			LogHelper.logDebug("analysisStationJointsbegin");
			if(!responseBody.equals("")){
				JSONObject stationJointsobj = new JSONObject(responseBody);
				String b01=stationJointsobj.getString("Status");
				if(b01.charAt(0)!='0'){
					JSONArray jsonArray = stationJointsobj.getJSONArray("Junction");
					int num = jsonArray.length();
					for (int i = 0; i < num; i++) {
						try {
							// Each junction becomes a Station holding the id, the X/Y/L/B/H values
							// and the road name in the description; entries that fail are skipped
							// without stopping the loop.
							JSONObject CrossingObj = jsonArray.getJSONObject(i);
							Station station=new Station();
							station.setStationId(CrossingObj.getString("StationID"));
							station.setLongitude(CrossingObj.getDouble("X"));
							station.setLatitude(CrossingObj.getDouble("Y"));
							station.setAltitude(CrossingObj.getDouble("L"));
							station.setAccuracy(CrossingObj.getDouble("B"));
							station.setSpeed(CrossingObj.getDouble("H"));
							station.setDescription(CrossingObj.getString("RoadName"));
							junctions.add(station);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
						
					LogHelper.logDebug("analysisStationJointsend");
				}
		}
		} catch (JSONException e) {
			// Unlike the other parsers, this catch does not print the stack trace.
			TrueMapException.throwStringAnlayErr();
			junctions=null;
		}
		return junctions;
	}

	/**  解析站点的一个岔路点
	 * @param responseBody
	 * @param actionStationPlus
	 * @return
	 * @throws TrueMapException 
	 */
	public static Station parseRouteStation(String responseBody,int actionStationPlus) throws TrueMapException {
		// An empty body returns this blank Station, not null.
		Station station=new Station();
		if(!responseBody.equals("")){
			try{
				JSONObject routeStation = new JSONObject(responseBody);
				// actionStationPlus chooses which end of the route supplies the id: 1 takes
				// TargetStationID and 0 takes SourceStationID. Any other value leaves the id
				// unset, while the road name and angle are still read.
				if(actionStationPlus==1){
					station.setStationId(routeStation.getString("TargetStationID"));
				}else if(actionStationPlus==0){
					station.setStationId(routeStation.getString("SourceStationID"));
				}
				// The road name always comes from TargetRoadName, whichever end was chosen above.
				station.setDescription(routeStation.getString("TargetRoadName"));
				station.setYaw(routeStation.getDouble("Angle"));

			}catch(JSONException e){
				TrueMapException.throwStringAnlayErr();
				station=null;
			}
		}
		return station;
	}
	
	/**
	 * 传入一个图片ID,返回图片所在车站的ID
	 * @param imageId
	 * @return
	 * @throws TrueMapException 
	 */
	public static String getStationIdByImageId(String imageId) throws TrueMapException{
		// Keeps the first and third dash-separated parts and puts 0 between them, e.g. "AB-3-XY-7"
		// gives "AB-0-XY". Fewer than three parts raise an index error, which is handled by the
		// catch below.
		String ID= null;
		try{
			LogHelper.logDebug("getStationIdByImageIDBegin");
			String[] ids=imageId.split("-");
			ID=ids[0]+"-0-"+ids[2];
			LogHelper.logDebug("getStationIdByImageIDEnd");
		}catch(Exception e){
			TrueMapException.throwStringAnlayErr();
			ID = null;
		}
		return ID;
	}
	
	/**
	 * 传入一个站点ID,返回其所属VID
	 * @param stationId 要处理的站点ID
	 * @return 返回站点ID中的VID
	 */
	public static String getVidByStationId(String stationId){
		// Returns everything before the first dash, or the whole string when there is no dash; any
		// exception yields null without going through TrueMapException.
		String VID=null;
		try{
			LogHelper.logDebug("getVidByStaionIDBegin");
			String[] ids=stationId.split("-");
			VID=ids[0];
			LogHelper.logDebug("getVidByStaionIDEnd");
		}catch(Exception e){
			e.printStackTrace();
			VID = null;
		}				
		return VID;
	}
	
	/**
	 * 根据传入的站点ID提取其拍摄时间
	 * @param stationId 传入的站点ID
	 * @return 返回站点ID中的时间
	 */
	public static Date getDateByStationId(final String stationId){
		// The third dash-separated part must start with eight digits in yyyymmdd order; characters
		// after the eighth are ignored.
		Date date=null;
		try{
			LogHelper.logDebug("getDateByStaionIDBegin");
			String[] ids=stationId.split("-");
			String timeid=ids[2];
			LogHelper.logDebug("getDateByStaionIDEnd");
			String year=timeid.substring(0, 4);
			String month=timeid.substring(4, 6);
			String dd=timeid.substring(6,8);
			int yearNum=Integer.parseInt(year);
			int monthNum=Integer.parseInt(month);
			int dayNum=Integer.parseInt(dd);
			// Calendar months count from zero, hence monthNum - 1. set keeps the current time of
			// day, so two calls for the same id can return different instants on the same day.
			Calendar cal=Calendar.getInstance();
			cal.set(yearNum, monthNum - 1, dayNum);
			
			date=cal.getTime();
		}catch(Exception e){
			e.printStackTrace();
			date=null;
		}	
		return date;
	}

	/**  传入yyyymmdd格式的时间显示,返回Date
	 * @param time
	 * @return
	 * @throws TrueMapException 
	 */
	public static Date parseDateYyyymmdd(String time) throws TrueMapException {
		// Null input, input shorter than eight characters and non-digit parts all end in the
		// catch. A value of the right shape but out of range, such as month 13, is accepted by the
		// lenient default Calendar and rolls into the following year.
		Date date=null;
		try{
			String year=time.substring(0, 4);
			String month=time.substring(4, 6);
			String day=time.substring(6,8);
			int yearNum=Integer.parseInt(year);
			int monthNum=Integer.parseInt(month);
			int dayNum=Integer.parseInt(day);
			Calendar cal=Calendar.getInstance();
			cal.set(yearNum, monthNum - 1, dayNum);
			date=cal.getTime();
		}catch(Exception e){
			TrueMapException.throwStringAnlayErr();
			date=null;
		}	
		return date;
	}
	/** 传入yyyy-mm-ddT...格式的时间,返回Date
	 * @param s 
	 * @return
	 * @throws TrueMapException
	 */
	public static Date parseDateIsoT(String s) throws TrueMapException {
		// Only the text before the first T is used, split on dashes, so the time part of the input
		// is dropped. The time of day comes from the current clock, and one-digit months or days
		// parse too.
		Date date=null;
		try{
			String tstring = s.split("T")[0];
			String time [] = tstring.split("-");
			String year = time[0];
			String month = time[1];
			String day = time[2];
		int yearNum=Integer.parseInt(year);
		int monthNum=Integer.parseInt(month);
		int dayNum=Integer.parseInt(day);
		Calendar cal=Calendar.getInstance();
		cal.set(yearNum, monthNum - 1, dayNum);
		
		date=cal.getTime();
		}catch(Exception e){
			TrueMapException.throwStringAnlayErr();
			date=null;
		}	
		return date;
	}

	/** 传入"yyyy-mm-dd ..."格式的时间,返回Date
	 * @param s
	 * @return
	 * @throws TrueMapException 
	 */
	public static Date parseDateSpaced(String s) throws TrueMapException {
		Date date=null;
		try{
		// Works like parseDateIsoT but cuts at the first space; fewer than three dash parts raise
		// an index error handled by the catch.
		String tstring = s.split(" ")[0];
		String time [] = tstring.split("-");
		String year = time[0];
		String month = time[1];
		String day = time[2];
		int yearNum=Integer.parseInt(year);
		int monthNum=Integer.parseInt(month);
		int dayNum=Integer.parseInt(day);
		Calendar cal=Calendar.getInstance();
		cal.set(yearNum, monthNum - 1, dayNum);
		date=cal.getTime();
		}catch(Exception e){
			TrueMapException.throwStringAnlayErr();
			date=null;
		}	
		return date;
	}
	/** 解析"宽*高"格式的图片分辨率
	 * @param s
	 * @return
	 * @throws TrueMapException 
	 */
	public static ImageSize parsePixelSize(String s) throws TrueMapException {
		// The star is escaped because split takes a regular expression. "1392*1040" gives width
		// 1392 and height 1040, and any parts after the second are ignored.
		ImageSize t = null;
		try{
			String [] ts = s.split("\\*");
			String w = ts[0];
			String h = ts[1];
			int widthNum=Integer.parseInt(w);
			int heightNum=Integer.parseInt(h);
			t = new ImageSize(widthNum, heightNum);
		}catch(Exception e){
			TrueMapException.throwStringAnlayErr();
			t=null;
		}	
		return t;
	}
	/**
	 * 传入一个图片ID,向图片ID中加入镜头的位置(比如3)
	 * @param cameraPlus 传入的图片的镜头(比如3)
	 * @param imageId 传入的图片ID
	 * @return 返回镜头加入到图片ID中的ID
	 * @throws TrueMapException 
	 */
	public static String getImageId(final String imageId,final String cameraPlus) throws TrueMapException{
		// replaceAll substitutes every "-0-" occurrence, not just the first, and leaves an id
		// without one unchanged; e.g. "AB-0-XY" with cameraPlus "3" gives "AB-3-XY". Because this
		// is a regex replacement string, a $ or backslash in cameraPlus is treated specially.
		String ImageId=null;
		try{
			LogHelper.logDebug("getImageIDBegin");
			String s = "-0-";
			ImageId=imageId.replaceAll(s, "-"+cameraPlus+"-");
			LogHelper.logDebug("getImageIDEnd");
		}catch(Exception e){
			TrueMapException.throwStringAnlayErr();
			ImageId=null;
		}
		 return ImageId;
	}

	/** 获取一组镜头左边的镜头
	 * @param cameraInt	镜头组
	 * @param id	当前镜头
	 * @return String
	 * @throws TrueMapException 
	 */
	public static String getLeftCameraId(final String cameraInt, final String id) throws TrueMapException{
		// cameraInt is read as a string of one-character camera numbers. The result is the
		// character just before the first occurrence of id, e.g. "513" with "1" gives "5"; id at
		// the first position gives null.
		int leftCameraint=-1;
		String returnString=null;
		try{
			LogHelper.logDebug("getLeftcameraIDBegin");
			leftCameraint=cameraInt.indexOf(id);
			LogHelper.logDebug("getLeftcameraIDEnd");
			if(leftCameraint==0){
				returnString=null;
			}else{
				returnString=cameraInt.substring(leftCameraint-1, leftCameraint);
			}
		}catch(Exception e){
			// An id absent from cameraInt gives index -1, so the substring call fails and this
			// path runs, returning null if the helper returns.
			TrueMapException.throwStringAnlayErr();
		}
		return returnString;
	}

	/**
	 * 获取一组镜头右边的镜头
	 * @param cameraInt 镜头组
	 * @param id 当前镜头
	 * @return
	 * @throws TrueMapException 
	 */
	public static String getRightCameraId(String cameraInt, String id) throws TrueMapException{
		// Mirrors getLeftCameraId: "513" with "1" gives "3", and id at the last position gives
		// null.
		int RightCameraint=-1;
		String returnString=null;
		try{
			LogHelper.logDebug("getRightcameraIDBegin");
			RightCameraint=cameraInt.indexOf(id);
			LogHelper.logDebug("getRightcameraIDEnd");
			// The missing-id case is reported directly. That call sits inside the try, so anything
			// it throws is caught below and reported a second time.
			if(RightCameraint==-1){
				TrueMapException.throwStringAnlayErr();
			}else if(RightCameraint==cameraInt.length()-1){
				returnString=null;
			}else{
				returnString=cameraInt.substring(RightCameraint+1, RightCameraint+2);
			}
		}catch(Exception e){
			TrueMapException.throwStringAnlayErr();
		}
		return returnString;
	}

	/** 解析站点影像号码
	 * @param responseBody
	 * @return
	 * @throws TrueMapException 
	 */
	public static ArrayList<TimeRecord> parseImageNos(String responseBody) throws TrueMapException {
		// There is no empty-string check, so an empty body fails JSON parsing and gives null if
		// the helper returns; a Status starting with '0' also gives null.
		ArrayList<TimeRecord> imageNos=new ArrayList<TimeRecord>();
		try {
			LogHelper.logDebug("analysisImageNosStrBegin");
			JSONObject imageNosobj = new JSONObject(responseBody);
			String b04=imageNosobj.getString("Status");

			if(b04.charAt(0)=='0'){
				imageNos=null;
			}else{
				JSONArray jsonArray = imageNosobj.getJSONArray("imageNosArray");
				int num = jsonArray.length();
				for (int i = 0; i < num; i++) {
					TimeRecord timeRecord = new TimeRecord();
					// A missing key in any element goes to the outer catch and ends the loop, so
					// one bad record makes the whole result null.
					JSONObject obj = jsonArray.getJSONObject(i);
					
					String station=obj.getString("VID");
					String beginTime=obj.getString("BeginTime");
					String endTime=obj.getString("EndTime");
					
					Date starttime  = StationJsonParser.parseDateYyyymmdd(beginTime);//传入yyyymmdd格式的时间显示,返回Date
					Date endtime = StationJsonParser.parseDateYyyymmdd(endTime);
					// The Nos value fills stationId, while the VID value fills station.
					String stationId=obj.getString("Nos");
					timeRecord.setStartTime(starttime);
					timeRecord.setEndTime(endtime);
					timeRecord.setStationId(stationId);
					timeRecord.setStation(station);
					// 使每一个timerecord的size等于服务端返回的大小,没有时忽略
					try{
						// Pixel size is optional: any exception, including a TrueMapException from
						// parsePixelSize, is swallowed and the record simply has no size.
						ImageSize size = StationJsonParser.parsePixelSize(obj.getString("imagePixSize"));
						timeRecord.setSize(size);
				    }catch(Exception e){
			    }
					
					imageNos.add(timeRecord);
				}
				LogHelper.logDebug("analysisImageNosStrEnd");
			}
		} catch (JSONException e) {
			TrueMapException.throwStringAnlayErr();
			imageNos=null;
		}
		return imageNos;
	}


	/** 解析车站列表
	 * @param str
	 * @return
	 * @throws TrueMapException 
	 */
	public static ArrayList<CameraInfo> parseStationList(String str) throws TrueMapException {
		// Each Sizes entry becomes a CameraInfo. Entries with a missing or mistyped key are
		// printed and skipped, so the list may be shorter than the array.
		ArrayList<CameraInfo> cameraInfos = new ArrayList<CameraInfo>();
		try{
			LogHelper.logDebug("analysisStationListJsonbegin");	
			if(!str.equals("")){
				JSONObject sizesobj = new JSONObject(str);
				String b06=sizesobj.getString("Status");
				LogHelper.logDebug("analysisStationListJsonbegin01");
				if(b06.charAt(0)=='0'){
					TrueMapException.throwNotFindStation();
					cameraInfos=null;
				}else{
					JSONArray jsonArray = sizesobj.getJSONArray("Sizes");
					int num = jsonArray.length();
					for (int i = 0; i < num; i++) {
						try {
							JSONObject station = jsonArray.getJSONObject(i);
							CameraInfo cameraInfo = new CameraInfo();
							String VID = station.getString("VID");
							// CheckDate is expected as "yyyy-mm-dd ..." text for parseDateSpaced,
							// while Pixel goes to the ImageSize string constructor instead of
							// parsePixelSize.
							Date checkDate = StationJsonParser.parseDateSpaced(station.getString("CheckDate"));
							String Camera_No=station.getString("CameraNo");
							ImageSize pixel = new ImageSize(station.getString("Pixel"));
							
							// Each double is narrowed to float to match the parameters of init,
							// keeping only about seven significant digits.
							float HView   = (float)station.getDouble("HView");
							float WView   = (float)station.getDouble("WView");
							float PurView = (float)station.getDouble("PurView");
							int   Col = station.getInt("Col");
							int   Row = station.getInt("Row");
							float F = (float)station.getDouble("F");
							float X0 = (float)station.getDouble("X0");
							float Y0 = (float)station.getDouble("Y0");
							float KY = (float)station.getDouble("KY");
							float DX = (float)station.getDouble("DX");
							float DY = (float)station.getDouble("DY");
							float K1 = (float)station.getDouble("K1");
							float K2 = (float)station.getDouble("K2");
							float K3 = (float)station.getDouble("K3");
							float P1 = (float)station.getDouble("P1");
							float P2 = (float)station.getDouble("P2");
							float P3 = (float)station.getDouble("P3");
							float P4 = (float)station.getDouble("P4");
							float AX = (float)station.getDouble("AX");
							float AY = (float)station.getDouble("AY");
							float AZ = (float)station.getDouble("AZ");
							float AYaw = (float)station.getDouble("AYaw");
							float APitch = (float)station.getDouble("APitch");
							float ARoll = (float)station.getDouble("ARoll");
							float RX = (float)station.getDouble("RX");
							float RY = (float)station.getDouble("RY");
							float RZ = (float)station.getDouble("RZ");
							float RYaw = (float)station.getDouble("RYaw");
							float RPitch = (float)station.getDouble("RPitch");
							float RRoll = (float)station.getDouble("RRoll");
							String Pair = station.getString("Pair");
							int Mobile_Flag = station.getInt("Mobile_Flag");
							
							cameraInfo.init(VID, checkDate, Camera_No, pixel, HView, WView, 
									PurView, Col, Row, F, X0, Y0, KY, DX, DY, K1,
									K2, K3, P1, P2, P3, P4, AX, AY, AZ, AYaw, APitch,
									ARoll, RX, RY, RZ, RYaw, RPitch, RRoll, Pair);	
							// Mobile_Flag is not part of init, so it is set afterwards.
							cameraInfo.setMobileFlag(Mobile_Flag);
							cameraInfos.add(cameraInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
						
					LogHelper.logDebug("analysisStationListJsonend");
				}
			}
		}catch(JSONException e){
			TrueMapException.throwStringAnlayErr();
			cameraInfos=null;
		}
		return cameraInfos;
	}

	/**
	 * Reads one camera record shaped like a parseStationList entry, except that CheckDate is an
	 * object whose $date member holds a yyyy-mm-ddT... string for parseDateIsoT. A missing or
	 * mistyped field is only printed, and the CameraInfo is then returned without init having run,
	 * rather than as null; null comes only from malformed JSON.
	 */
	public static CameraInfo parseImageCheckInfo(String jsonString) throws TrueMapException {
		CameraInfo cameraInfo=new CameraInfo();
		try{				
			LogHelper.logDebug("analysisStationListJsonbegin");	
			if(!jsonString.equals("")){
				JSONObject imagecheckInfoObj = new JSONObject(jsonString);
				LogHelper.logDebug("analysisStationListJsonbegin01");
				try {	
					String vid = imagecheckInfoObj.getString("VID");
					String checkdate = imagecheckInfoObj.getString("CheckDate");
					checkdate = imagecheckInfoObj.getJSONObject("CheckDate").getString("$date");
					Date checkDate = StationJsonParser.parseDateIsoT(checkdate);					
					String cameraNo = imagecheckInfoObj.getString("CameraNo");
					String pixel = imagecheckInfoObj.getString("Pixel");
					ImageSize pixelSize = new ImageSize(pixel);
					
					float HView = (float)imagecheckInfoObj.getDouble("HView");
					float WView = (float)imagecheckInfoObj.getDouble("WView");
					float PurView = (float)imagecheckInfoObj.getDouble("PurView");
					int col = imagecheckInfoObj.getInt("Col");
					int row = imagecheckInfoObj.getInt("Row");
					float F = (float)imagecheckInfoObj.getDouble("F");
					float X0 = (float)imagecheckInfoObj.getDouble("X0");
					float Y0 = (float)imagecheckInfoObj.getDouble("Y0");
					float KY = (float)imagecheckInfoObj.getDouble("KY");
					float DX = (float)imagecheckInfoObj.getDouble("DX");
					float DY = (float)imagecheckInfoObj.getDouble("DY");
					float K1 = (float)imagecheckInfoObj.getDouble("K1");
					float K2 = (float)imagecheckInfoObj.getDouble("K2");
					float K3 = (float)imagecheckInfoObj.getDouble("K3");					
					float P1 = (float)imagecheckInfoObj.getDouble("P1");

					float P2 = (float)imagecheckInfoObj.getDouble("P2");
					float P3 = (float)imagecheckInfoObj.getDouble("P3");
					float P4 = (float)imagecheckInfoObj.getDouble("P4");
					float AX = (float)imagecheckInfoObj.getDouble("AX");
					float AY = (float)imagecheckInfoObj.getDouble("AY");
					float AZ = (float)imagecheckInfoObj.getDouble("AZ");
					float AYaw = (float)imagecheckInfoObj.getDouble("AYaw");
					float APitch = (float)imagecheckInfoObj.getDouble("APitch");
					float ARoll = (float)imagecheckInfoObj.getDouble("ARoll");					
					
					float RX = (float)imagecheckInfoObj.getDouble("RX");
					float RY = (float)imagecheckInfoObj.getDouble("RY");
					float RZ = (float)imagecheckInfoObj.getDouble("RZ");
					float RYaw = (float)imagecheckInfoObj.getDouble("RYaw");
					float RPitch = (float)imagecheckInfoObj.getDouble("RPitch");
					float RRoll = (float)imagecheckInfoObj.getDouble("RRoll");
					String Pair = imagecheckInfoObj.getString("Pair");
					
					cameraInfo.init(vid, checkDate, cameraNo, pixelSize, HView, WView, 
									PurView, col, row, F, X0, Y0, KY, DX, DY, K1,
									K2, K3, P1, P2, P3, P4, AX, AY, AZ, AYaw, APitch,
									ARoll, RX, RY, RZ, RYaw, RPitch, RRoll, Pair);	
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
					
				LogHelper.logDebug("analysisStationListJsonend");
			}
		}catch(JSONException e){
			TrueMapException.throwStringAnlayErr();
			cameraInfo=null;
		}
		return cameraInfo;
	}

	/**
	 * Picks three views, ordered left, centre and right, from a station's cameras. A null list
	 * yields three defaults around yaw, and an empty list yields an empty result.
	 */
	public List<MapElement> selectCameras(List<MapElement> cameras,double yaw){
		List<MapElement> selectedCameras=null;
		if (cameras==null) {
			selectedCameras=new ArrayList<MapElement>();
			MapElement e0=new MapElement();
			// Defaults: camera 5 at yaw-45, camera 1 at yaw and camera 3 at yaw+45, each with 1392
			// in the Width slot (level) and 1040 in the Height slot (index); e.g. yaw 90 gives
			// values 45, 90 and 135.
			e0.setName("5");e0.setValue(yaw-45);e0.setLevel(1392);e0.setIndex(1040);
			selectedCameras.add(e0);
			MapElement e1=new MapElement();
			e1.setName("1");e1.setValue(yaw);e1.setLevel(1392);e1.setIndex(1040);
			selectedCameras.add(e1);
			MapElement e2=new MapElement();
			e2.setName("3");e2.setValue(yaw+45);e2.setLevel(1392);e2.setIndex(1040);
			selectedCameras.add(e2);
		}else{
			selectedCameras=new ArrayList<MapElement>();
			// The caller's list is reordered in place by ElementComparator, and the positions
			// picked below refer to that new order.
			Collections.sort(cameras,new ElementComparator(this));
			// One camera fills all three slots; two cameras give last, first, last.
			if (cameras.size()==1) {
				selectedCameras.add(cameras.get(0));
				selectedCameras.add(cameras.get(0));
				selectedCameras.add(cameras.get(0));
			}else if (cameras.size()==2) {
				selectedCameras.add(cameras.get(cameras.size()-1));
				selectedCameras.add(cameras.get(0));
				selectedCameras.add(cameras.get(cameras.size()-1));
				
			}else if (cameras.size()>2) {
				// 选出中间镜头及其左右两侧镜头,相邻镜头角度差小于15时跳过
				if (cameras.get(0).getValue()-0 <= 360-cameras.get(cameras.size()-1).getValue()) {
					double prevGap = Math.abs(cameras.get(cameras.size()-1).getValue() - cameras.get(0).getValue());
					if (prevGap<15) {
						selectedCameras.add(cameras.get(cameras.size()-2));
					}else {
						selectedCameras.add(cameras.get(cameras.size()-1));
					}
					selectedCameras.add(cameras.get(0));
					double nextGap = Math.abs(cameras.get(1).getValue() - cameras.get(0).getValue());
					if (nextGap < 15) {
						selectedCameras.add(cameras.get(2));
					}else {
						selectedCameras.add(cameras.get(1));
					}
				}else {
					// Here the last element is the centre. For [30, 200, 340, 345], prevGap
					// |340-345| = 5 < 15, so the left is 200. nextGap |30-345| = 315 keeps 30 as
					// the right, giving [200, 345, 30]. Gaps are plain absolute differences,
					// without wrapping around 360.
					double prevGap = Math.abs(cameras.get(cameras.size() - 2).getValue() - cameras.get(cameras.size()-1).getValue());
					if (prevGap<15) {
						selectedCameras.add(cameras.get(cameras.size() - 3));
					}else {
						selectedCameras.add(cameras.get(cameras.size() - 2));
					}
					selectedCameras.add(cameras.get(cameras.size() - 1));
					double nextGap = Math.abs(cameras.get(0).getValue() - cameras.get(cameras.size()-1).getValue());
					if (nextGap < 15) {
						selectedCameras.add(cameras.get(1));
					}else {
						selectedCameras.add(cameras.get(0));
					}
				}
			}
		}
		
		return selectedCameras;
	}
	/**
	 * 生成获取B影像的URL
	 * @param imageId，影像的ID
	 * @param level,瓦片的级别
	 * @param col列
	 * @param row行
	 * @param camera镜头
	 * @param datasetName数据集名称
	 * @param cameraStr镜头号
	 * @return  url字符串
	 */
	public String buildBImageUrl(String imageId, int level, int col, int row, int camera, String datasetName, String cameraStr) {
		  String[] ids=imageId.split("-");
		  String ID=ids[0]+"-"+cameraStr+"-"+ids[2];
		  TileConfig config = MapConfig.mmsTileConfig;
		  StringBuilder urlbuilder = new StringBuilder();
		  urlbuilder.append("http://")
					.append(config.getServer())
					.append(":")
					.append(config.getMinLevel())
					.append("/")
					.append(config.getNamePrefix())
					.append(datasetName)
					.append("/")
					.append(ID)
					.append("-")
					.append("B")
					.append("-2-")
					.append(col == -1 ? 0 : camera)
					.append("-")
					.append(col == -1 ? 0 : col)
					.append("-")
					.append(col == - 1 ? 0 : row)
					.append(".jpg");
		  return urlbuilder.toString();
	}
	/**
	 * 获取C影像的URL
	 * @param imageId，影像的ID
	 * @param level,瓦片的级别
	 * @param row行
	 * @param col列
	 * @param datasetName数据集名称
	 * @param flag为true时各序号取0
	 * @return
	 */
	public  String buildCImageUrl(String imageId, int level, int row, int col, String datasetName, boolean flag){
		String devInputType ="C";
		int nodeId = col;
		int u = level;
		int v = row;
		String cameraStr = null;
		try {
			// getImageId swaps the -0- camera part of the id for -V-.
			cameraStr = getImageId(imageId,"V");
		} catch (TrueMapException e) {
			e.printStackTrace();
		}
		TileConfig config = MapConfig.seqPanoTileConfig;
		StringBuilder urlbuilder = new StringBuilder();
		// Produces .../ID-C-2-col-level-row.jpg from the sequence panorama config, or -C-2-0-0-0
		// when flag is true.
		urlbuilder.append("http://")
				.append(config.getServer())
				.append(":")
				.append(config.getMinLevel())
				.append("/")
				.append(config.getNamePrefix())
				.append(datasetName)
				.append("/")
				.append(cameraStr)
				.append("-")
				.append(devInputType)
				.append("-2-")
				.append(flag ? 0 : nodeId)
				.append("-")
				.append(flag ? 0 : u)
				.append("-")
				.append(flag ? 0 : v)
				.append(".jpg");		
		return urlbuilder.toString();
	}
	/**
	 * 获取D影像的URL
	 * @param imageId,影像的ID
	 * @param level,瓦片的级别
	 * @param row,行
	 * @param col,列
	 * @param datasetName,数据集名称
	 * @return
	 */
	public String buildDImageUrl(String imageId, int level, int row, int col, boolean flag, String datasetName){
		String devInputType = "D";
		int nodeId = col;
		int u = level;
		int v = row;
		
		int camera = 1;
		
		TileConfig config = MapConfig.singlePanoTileConfig;
		StringBuilder urlbuilder = new StringBuilder();
		String cameraStr = null;
		try {
			cameraStr = getImageId(imageId,"V");
		} catch (TrueMapException e) {
			
			e.printStackTrace();
		}
		// D tiles use the single panorama config and a fixed camera 1:
		// .../ID-D-1-col-level-row.jpg, with zeros when flag is true.
		urlbuilder.append("http://")
				.append(config.getServer())
				.append(":")
				.append(config.getMinLevel())
				.append("/")
				.append(config.getNamePrefix())
				.append(datasetName)
				.append("/")
				.append(cameraStr)
				.append("-")
				.append(devInputType)
				.append("-")
				.append(camera)
				.append("-")
				.append(flag ? 0 : nodeId)
				.append("-")
				.append(flag ? 0 : u)
				.append("-")
				.append(flag ? 0 : v)
				.append(".jpg");
		return urlbuilder.toString();
	}

	/**
	 * 获取E影像的URL
	 * @param imageId 
	 * @param row
	 * @param col
	 * @param level
	 * @return
	 */
	public String buildEImageUrl( String imageId, int row, int col, int level, String datasetName, boolean flag){
		// Parameters arrive as row, col, level but are written as level, row, col:
		// .../ID-E-2-level-row-col.jpg. E.g. row 3, col 4 and level 1 give -E-2-1-3-4.
		int camera = 2;
		
		String devInputType = "E";
		int u = row;
		int v = col;
		
		int nodeId = level;
		
		String cameraStr = null;
		try {
			cameraStr = getImageId(imageId,"V");
		} catch (TrueMapException e) {
			e.printStackTrace();
		}
		TileConfig config = MapConfig.seqPanoETileConfig;
		StringBuilder urlbuilder = new StringBuilder();
		urlbuilder.append("http://")
				.append(config.getServer())
				.append(":")
				.append(config.getMinLevel())
				.append("/")
				.append(config.getNamePrefix())
				.append(datasetName)
				.append("/")
				.append(cameraStr)
				.append("-")
				.append(devInputType)
				.append("-")
				.append(camera)
				.append("-")
				.append(flag ? 0 : nodeId)
				.append("-")
				.append(flag ? 0 : u)
				.append("-")
				.append(flag ? 0 : v)
				.append(".jpg");
		return urlbuilder.toString();
	}
	
	/**
	 * Writes .../ID-F-2-row-level-col.jpg from seqPanoFTileConfig; e.g. level 2, col 5 and row 1
	 * give -F-2-1-2-5, and flag true gives -F-2-0-0-0.
	 */
	public String buildFImageUrl(String imageID,int level,int col,int row ,String dataSetName ,boolean flag){
		String devInputType ="F";
		int nodeId = row;
		int u = level;				
		int v = col;		
		
		int camera = 2;
		
		
		String cameraStr=null;
		try {
			cameraStr = getImageId(imageID,"V");
		} catch (TrueMapException e) {
			e.printStackTrace();
		}
		TileConfig config = MapConfig.seqPanoFTileConfig;
		StringBuilder url = new StringBuilder();
		url.append("http://")
		.append(config.getServer())
		.append(":")
		.append(config.getMinLevel())
		.append("/")
		.append(config.getNamePrefix())
		.append(dataSetName)
		.append("/")
		.append(cameraStr)
		.append("-")
		.append(devInputType)
		.append("-")
		.append(camera)
		.append("-")
		.append(flag ? 0 : nodeId)
		.append("-")
		.append(flag ? 0 : u)
		.append("-")
		.append(flag ? 0 : v)
		.append(".jpg");		
		return url.toString();
	}
	
	/**
	 * Same layout as buildFImageUrl, but with the letter G and seqPanoGTileConfig; flag true
	 * collapses the three indices to 0.
	 */
	public String buildGImageUrl(String imageID,int level,int col,int row ,String dataSetName ,boolean flag){
		String devInputType ="G";
		int nodeId = row;
		int u = level;				
		int v = col;		
		
		int camera = 2;
		
		
		String cameraStr=null;
		try {
			cameraStr = getImageId(imageID,"V");
		} catch (TrueMapException e) {
			e.printStackTrace();
		}
		TileConfig config = MapConfig.seqPanoGTileConfig;
		StringBuilder url = new StringBuilder();
		url.append("http://")
		.append(config.getServer())
		.append(":")
		.append(config.getMinLevel())
		.append("/")
		.append(config.getNamePrefix())
		.append(dataSetName)
		.append("/")
		.append(cameraStr)
		.append("-")
		.append(devInputType)
		.append("-")
		.append(camera)
		.append("-")
		.append(flag ? 0 : nodeId)
		.append("-")
		.append(flag ? 0: u)
		.append("-")
		.append(flag ? 0: v)
		.append(".jpg");		
		return url.toString();
	}
}
