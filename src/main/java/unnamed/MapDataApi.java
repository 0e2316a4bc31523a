/*
 * Reads panorama data from TrueMapDatabase: image bitmaps, station records by id or by position,
 * junction lists and the full camera list, each call wrapped in debug logging. getStationNeighbors
 * builds on these lookups. It turns a station's two links into Marker2 entries with a title and a
 * relative angle, using calcBearing when a link names a station directly. A TrueMapException from
 * the database reaches the caller unchanged.
 */
package unnamed;

import android.graphics.Bitmap;

import com.qualelin.TV.Exception.TrueMapException;

import java.util.ArrayList;

public class MapDataApi{


public MapDataApi(){}


public static Bitmap getBitmapByImageId(String imgId) throws TrueMapException{
  return loadBitmapByImageId(imgId);
}

// 读取图片
private static Bitmap loadBitmapByImageId(String imgId) throws TrueMapException{
  Bitmap bm;
  // The catch only rethrows, so on failure the exception reaches the caller as is and the closing
  // debug line is never logged.
  try{
        LogHelper.logDebug("getBmByImageIDbegin");
        bm=TrueMapDatabase.loadImage(imgId);
        LogHelper.logDebug("getBmByImageIDEnd");
      }catch(TrueMapException ex){
        throw ex;
      }
  return bm;
}





// 读取站点信息
public static Station getStationInfoById(String cameraId) throws TrueMapException{
  // The empty Station is filled in place by loadStation, and that same object is returned.
  Station station=new Station();
  try{
        LogHelper.logDebug("getStationInfoExByStationIdbegin");
        TrueMapDatabase.loadStation(cameraId,station);
        LogHelper.logDebug("getStationInfoExByStationIdend");
      }catch(TrueMapException ex){
        throw ex;
      }
  return station;
}



public static Station getStationInfoByLonLat(double longitude,double latitude,double altitude,int dis) throws TrueMapException{
  // loadNearestStation gets the position, dis and this empty Station, and fills the Station in
  // place.
  Station station=new Station();
  try{
        LogHelper.logDebug("getStationInfoExByLonLatbegin");
        TrueMapDatabase.loadNearestStation(longitude,latitude,altitude,dis,station);
        LogHelper.logDebug("getStationInfoExByLonLatend");
      }catch(TrueMapException ex){
        throw ex;
      }
  return station;
}


public static ArrayList getStationJoints(String cameraId,int jointType) throws TrueMapException{
  // loadJunctions appends into this list; getStationNeighbors passes 0 for the getType side and 1
  // for the getRemark side.
  ArrayList foundCameras=new ArrayList();
  try{
        LogHelper.logDebug("getStationJointsbegin");
        TrueMapDatabase.loadJunctions(foundCameras,cameraId,jointType);
        LogHelper.logDebug("getStationJointsend");
      }catch(TrueMapException ex){
        throw ex;
      }
  return foundCameras;
}



// 获取连接点
public static ArrayList getStationNeighbors(Station sinfo) throws TrueMapException{
  double origX,origY,targetX,targetY,offsetAngle;
  ArrayList marks,foundCameras;
  marks=new ArrayList();
  String stationId=sinfo.getStationId();
  // The station's getAccuracy and getAltitude values serve as its X and Y coordinates for
  // bearings.
  origX=sinfo.getAccuracy(); origY=sinfo.getAltitude();
  String nodeRef;
  Marker2 mark;
  double score;
  Station targetInfo;
  // 首先查找节点
  if(sinfo.getType()==null){
      // With no type link, each kind 0 junction becomes a marker at its own yaw. A single junction
      // whose yaw lies within 30 degrees of 0 (0..30 or 330..360) is placed at 180 instead, so a
      // yaw of 345 becomes 180.
      foundCameras=getStationJoints(stationId,0);
      int cameraCount=foundCameras.size();
      if(cameraCount!=0){
        for(int i=0;i<cameraCount;i++){
            targetInfo=(Station)foundCameras.get(i);
            mark=new Marker2();
            mark.setTitle(targetInfo.getStationId());
            score=0;
            if(cameraCount>1){
               score=targetInfo.getYaw();
            }
            else{
                score=targetInfo.getYaw();
                if((score<=30 && score>=0) || (score<=360 && score>=330)){
                   score=180;
                }
            }
                mark.setRelativeAngle(score);
                marks.add(mark);
           }
       }
  }
  else{
      // A type link names a station id, which is looked up. The marker angle is the bearing to it
      // minus this station's yaw, wrapped by adding 360 once, so a bearing of 45 with a yaw of 90
      // gives 315.
      nodeRef=sinfo.getType();
      targetInfo=getStationInfoById(nodeRef);
      targetX=targetInfo.getAccuracy(); targetY=targetInfo.getAltitude();
      mark=new Marker2();
      mark.setTitle(nodeRef);
      offsetAngle=calcBearing(origX,origY,targetX,targetY);
      score=offsetAngle-sinfo.getYaw();
      if(score<0){
         score+=360;
      }
      mark.setRelativeAngle(score);
      marks.add(mark);
  }

  // Same as the type side but with kind 1 junctions, and a lone junction near yaw 0 is pinned to 0
  // rather than 180, so a yaw of 20 becomes 0.
  if(sinfo.getRemark()==null){
      foundCameras=getStationJoints(stationId,1);
      int cameraCount=foundCameras.size();

      if(cameraCount!=0){
        for(int i=0;i<cameraCount;i++){
            targetInfo=(Station)foundCameras.get(i);
            mark=new Marker2();
            mark.setTitle(targetInfo.getStationId());
            score=0;
            if(cameraCount>1){
               score=targetInfo.getYaw();
            }
            else{
               score=targetInfo.getYaw();
               if((score<=30 && score>=0) || (score<=360 && score>=330)){
                 score=0;
               }
            }
            mark.setRelativeAngle(score);
            marks.add(mark);
        }

       }
  }
  else{
      nodeRef=sinfo.getRemark();
      targetInfo=getStationInfoById(nodeRef);
      targetX=targetInfo.getAccuracy(); targetY=targetInfo.getAltitude();
      mark=new Marker2();
      mark.setTitle(nodeRef);
      offsetAngle=calcBearing(origX,origY,targetX,targetY);
      score=offsetAngle-sinfo.getYaw();
      if(score<0){
         score+=360;
      }
      mark.setRelativeAngle(score);
      marks.add(mark);
  }
  return marks;
}


// 计算方位角

private static double calcBearing(double origX,double origY,double destX,double destY){
  // Returns the target's angle from the origin in degrees, measured clockwise from +Y, with a 1e-5
  // tolerance for axis cases. A delta of (1,1) gives 45, (1,-1) gives 180-45=135, (-1,-1) gives
  // 225, (-1,1) gives 360-45=315, and (3,0) gives 90.
  double deltaX,deltaY,distRatio,offsetAngle=0;
    deltaX=destX-origX; deltaY=destY-origY;
    if(Math.abs(deltaX)<1e-5){
      if(deltaY>1e-5){
         offsetAngle=0;
      }
      else if(deltaY<1e-5){
          offsetAngle=180;
      }
    }
    else if(Math.abs(deltaY)<1e-5){
      if(deltaX>1e-5){
            offsetAngle=90;
         }
      else if(deltaX<1e-5){
               offsetAngle=270;
            }
    }
    else{
      distRatio=deltaX/deltaY;
      if(deltaX>1e-5 && deltaY>1e-5){
          offsetAngle=(Math.atan(distRatio))*180/Math.PI;
      }
      else if(deltaX>1e-5 && deltaY<1e-5){
              offsetAngle=180+(Math.atan(distRatio))*180/Math.PI;
           }
      else
      if(deltaX<1e-5 && deltaY<1e-5){
         offsetAngle=180+(Math.atan(distRatio))*180/Math.PI;
      }
      else{
          offsetAngle=360+(Math.atan(distRatio))*180/Math.PI;
      }
    }
    return offsetAngle;
}

public static ArrayList getAllStations() throws TrueMapException{
    ArrayList foundCameras;
    foundCameras=TrueMapDatabase.loadCameras();
    return foundCameras;
  }

}
