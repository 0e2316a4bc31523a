/*
 * Wraps touch pointers, or a lat/lon pair, in ActivityHolder objects bound to an Activity, and
 * offers checks on such lists. The Context passed in must be an Activity, since each method casts
 * it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class TouchPoints {
	
	public static List pointsFromEvent(MotionEvent event, int mode, Context contectClass){
		
		List tileIndices = new ArrayList();		
		Vector2f vector;
		
		// Creates one holder per active pointer, in pointer order, and passes mode through
		// unchanged.
		for(int i = 0;i < event.getPointerCount(); i++){
			vector = Vector2f.of(event.getX(i),event.getY(i));
			tileIndices.add(new ActivityHolder((Activity) contectClass,vector,mode));
		}
		
		return tileIndices;
		
	}
	
	public static List pointFromCoords(float lat, float lon, Context context){

		List tiles = new ArrayList();		
		Vector2f vector = Vector2f.of(lat,lon);
		
		tiles.add(new ActivityHolder((Activity) context,vector,1));
	
		return tiles;
	}
	
	public static List pointsFromEventDefault(MotionEvent event, Context contectClass) {
		
		return TouchPoints.pointsFromEvent(event, 1,contectClass);
		
	}

	/**
	 * Compares activities by reference; an empty list returns true.
	 */
	public static boolean allOnActivity(List tiles,Context context) {
		
		for(int i = 0;i < tiles.size();i++){
		
			Activity activity = ((ActivityHolder)tiles.get(i)).getActivity();
			
			if(activity != (Activity)context){
				return false;
			}
			
		}
		
		return true;
	}
	
	/**
	 * Only element 0 is used, and an empty list throws IndexOutOfBoundsException.
	 */
	public static Vector2f firstTileIn(List tiles, Context context) {
		
		return ((ActivityHolder)tiles.get(0)).getPosition((Activity)context);
		
	}
	
}
