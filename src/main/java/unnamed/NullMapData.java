/*
 * Placeholder data source whose static methods return no data: a null tile and empty strings, plus
 * an empty shared items list.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class NullMapData {
	public static ArrayList items = new ArrayList();
	
	public static Bitmap getTileBitmap(String guid, int level, int row,
			int col){
	  
	  return null;
 }
	public static String getStationName(String code) {
		return "";
	}
	public static String getNearbyStationId(double longitude,double latitude,double distance, int count) {
		return "";
	}
	
	public static String getJunctionId(String stationCode, int direction)  {
		return "";
	}
	
	public static String getCameraInfo(){
		return "";
	}
}
