/*
 * Finds which stretch of a planned route a position lies in and reports the crossing type stored
 * at that stretch's end point, with a lookup from crossing types to icon drawables. The route's
 * cross index list cuts its point list into stretches between consecutive indices, and
 * getCrossingType2 scans them in order. While tracking is on, the last matched stretch is
 * remembered in lastCrossIndex and the next search starts there. setTracking(false) clears that
 * memory, so the next search starts from the first stretch again.
 */
package unnamed;

import com.qualelin.entity.LDPoint;
import com.qualelin.entity.LDRoute;
import com.qualelin.entity.LDRoutePoint;

import java.util.List;

public class CrossingDetector
{
  /**
   * Icon drawables indexed by crossing type; getCrossIcon maps any out-of-range type to entry 0.
   */
  private int[] crossIcons = { 
		  com.qualelin.R.drawable.qualelin_streetview_cross_forward,
		  com.qualelin.R.drawable.qualelin_streetview_cross_left, 
		  com.qualelin.R.drawable.qualelin_streetview_cross_getoff,
		  com.qualelin.R.drawable.qualelin_streetview_cross_right, 
		  com.qualelin.R.drawable.qualelin_streetview_cross_dest,
		  com.qualelin.R.drawable.qualelin_streetview_cross_side_road,
	      com.qualelin.R.drawable.qualelin_streetview_cross_main_road, 
	      com.qualelin.R.drawable.qualelin_streetview_cross_start,
	      com.qualelin.R.drawable.qualelin_streetview_cross_round_left, 
	      com.qualelin.R.drawable.qualelin_streetview_cross_round_forward,
	      com.qualelin.R.drawable.qualelin_streetview_cross_round_other, 
	      com.qualelin.R.drawable.qualelin_streetview_cross_bridge,
		  com.qualelin.R.drawable.qualelin_streetview_cross_getoff_left,
		  com.qualelin.R.drawable.qualelin_streetview_cross_getoff_right,
		  com.qualelin.R.drawable.qualelin_streetview_cross_forward_left,
		  com.qualelin.R.drawable.qualelin_streetview_cross_forward_right,
		  com.qualelin.R.drawable.qualelin_streetview_cross_enter_round,
		  com.qualelin.R.drawable.qualelin_streetview_cross_exit_round };

  /**
   * Position in the cross index list where the next search begins; it only moves while tracking is
   * on.
   */
  private int lastCrossIndex = 0;
  private boolean tracking = false;
  
  public void setTracking(boolean value)
  {
    this.tracking = value;
    if (!this.tracking) {
      this.lastCrossIndex = 0;
    }
  }
  
  /**
   * Inclusive bounding-box test: each product is at most zero only when the coordinate lies
   * between the two endpoints, so any point inside the segment's rectangle matches, not just
   * points on the line itself.
   */
  private boolean isPointOnSegment(LDPoint point, LDRoutePoint start, LDRoutePoint end)
  {
    double sx = start.getLongitude();
    double sy = start.getLatitude();
    double ex = end.getLongitude();
    double ey = end.getLatitude();
    
    return (point.getLongitude() - sx) * (point.getLongitude() - ex) <= 0.0D && (point.getLatitude() - sy) * (point.getLatitude() - ey) <= 0.0D;
  }
  
  public int getCrossingType2(LDRoute routePlanRoute, LDPoint position)
  {
    if ((routePlanRoute == null) || (position == null)) {
      return -1;
    }
    List<?> routePointList = routePlanRoute.getLdRoutePointList();
    List<?> crossIndexList = routePlanRoute.getCrossIndexList();
    int crossCount = crossIndexList.size();
    // Fewer than two cross indices cannot form a stretch.
    if (crossCount < 2) {
      return -1;
    }
    int lastIndex = this.lastCrossIndex;
    for (int currCross = lastIndex; currCross < crossCount; currCross++)
    {
      // Reached only after every earlier stretch failed to match, and returns 4, the index of the
      // _dest icon in crossIcons; with indices [0,5,9], stretches 0..5 and 5..9 are checked and
      // then currCross 2 returns 4.
      if (currCross >= crossCount - 1) {
        return 4;
      }
      int begin = ((Integer)crossIndexList.get(currCross)).intValue();
      int end = ((Integer)crossIndexList.get(currCross + 1)).intValue();
      
      int len = end - begin + 1;
      for (int i = begin; i <= end; i++) {
        // On a stretch's last segment, a position exactly on the end point (the zero-size box from
        // end to end) is passed over, so the next stretch's first segment claims it.
        if ((i < end) && 
          (isPointOnSegment(position, (LDRoutePoint)routePointList.get(i), (LDRoutePoint)routePointList.get(i + 1)) == true) &&
          ((i < end - 1) || !isPointOnSegment(position, (LDRoutePoint)routePointList.get(end), (LDRoutePoint)routePointList.get(end))))
        {
          // The type is taken from the stretch's end point, the crossing being approached.
          int res = ((LDRoutePoint)routePointList.get(end)).getCrossingType();
          if (this.tracking) {
            this.lastCrossIndex = currCross;
          }
          return res;
        }
      }
    }
    return -1;
  }
  
  public int getCrossIcon(int crossingType)
  {
    if ((crossingType < 0) || (crossingType >= this.crossIcons.length)) {
      crossingType = 0;
    }
    return this.crossIcons[crossingType];
  }
}
