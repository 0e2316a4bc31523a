/*
 * Serves tiles and station data from a source chosen by MapConfig.modeTwo: 1 parses JSON from
 * NullMapData through StationJsonParser, and 2 queries MapDataService. Tile bitmaps are looked up
 * in the TrueVision cache first. getStationNeighbors here takes link targets from fallback
 * coordinates stored on the station instead of fetching the linked station.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.TrueVision;

import java.util.ArrayList;

public class MapDataFacade{


// 获取图片
public static Bitmap getTileBitmap(String imgId ,int tileX,int tileY,int zoom) throws TrueMapException{
  Bitmap bm=loadTileBitmap(imgId,tileX,tileY,zoom);
  return bm;
}


// 获取图片并切分为六块
public static Bitmap[] getSplitTileBitmaps(String imgId) throws TrueMapException{
  Bitmap bmBig;
  // The whole image is fetched as tile (0,0) at zoom 0 and then cut up.
  bmBig=loadTileBitmap(imgId,0,0,0);
  return splitIntoSixTiles(bmBig);
}

/**
 * Cuts six cells, each a quarter of the width and a quarter of the height, from the first two rows
 * of three columns. For a 4096x2048 image each cell is 1024x512, and index 4 maps to column 1, row
 * 1, with source rect (1024,512)-(2048,1024). The source is recycled afterwards, so callers must
 * not use it again. A null input gives null.
 */
public static Bitmap[] splitIntoSixTiles(Bitmap bm){
  Bitmap[] bms=new Bitmap[6];
  if(bm!=null){
        int bmWidth,bmHeight,bmWidthEach,bmHeightEach,rows=4,cols=3;
        bmWidth=bm.getWidth();
        bmHeight=bm.getHeight();
        bmWidthEach=bmWidth/rows;
        bmHeightEach=bmHeight/rows;
        int x,y,xFrom,yFrom;
        for (int index = 0; index < 6; index++) {
          x = index%cols;// col
          y = index/cols;// row
          xFrom = x * bmWidthEach;
          yFrom = y * bmHeightEach;
          Bitmap each=Bitmap.createBitmap(bmWidthEach, bmHeightEach, Bitmap.Config.ARGB_8888);
          Canvas dst=new Canvas(each);

          Rect srcRect=new Rect(xFrom,yFrom,xFrom+bmWidthEach,yFrom+bmHeightEach);
          Rect dstRect=new Rect(0,0,bmWidthEach,bmHeightEach);
          dst.drawBitmap(bm,srcRect,dstRect,null);
          dst.save(Canvas.ALL_SAVE_FLAG);
          dst.restore();
          bms[index]=each;
        }
        bm.recycle();
        return bms;
  }
  return null;
}


private static Bitmap loadTileBitmap(String imgId,int tileX,int tileY,int zoom) throws TrueMapException{
  Bitmap tile;
  // The cache lookup passes tileY before zoom and tileX, with dirIndex fixed at 2.
  int dirIndex=2;
  if(TrueVision.instance.isCached(imgId,tileY,zoom,tileX,dirIndex)){
      tile=TrueVision.instance.loadBitmap(imgId,tileY,zoom,tileX,dirIndex);
  }
  else{
   // On a cache miss the source follows modeTwo. Any value other than 1 or 2 yields no tile, and a
   // missing tile is reported through throwNotFindImage.
   if(MapConfig.modeTwo==1){
     tile=NullMapData.getTileBitmap(imgId,tileX,tileY,zoom);
  }
  else if(MapConfig.modeTwo==2){
        tile=MapDataService.getTileBitmap(imgId,tileX,tileY,zoom);
  }
  else{
     tile=null;
  }
  if(tile==null)
  {
           TrueMapException.throwNotFindImage();
           tile=null;
  }
  }
  return tile;
}

// 获取纯净版和离线版站点信息
public static Station getStationInfoById(String camName) throws TrueMapException{
  Station station;
  // Any mode other than 1 goes to MapDataService here, whereas getStationJoints and getAllStations
  // return null for modes other than 1 and 2.
  if(MapConfig.modeTwo==1){
    station=StationJsonParser.parseStation(NullMapData.getStationName(camName));
  }
  else{
    station=MapDataService.findStationByGuid(camName);
  }
  return station;
}

public static Station getStationInfoByLonLat(double longitude,double latitude,double altitude,int radius) throws TrueMapException{
  Station station;
  if(MapConfig.modeTwo==1){
    station=StationJsonParser.parseStation(NullMapData.getNearbyStationId(longitude,latitude,altitude,radius));
  }
  else{
    station=MapDataService.findNearbyStation(longitude,latitude,altitude,radius);
  }
  return station;
}

public static ArrayList getStationJoints(String stationId,int endType) throws TrueMapException{
  ArrayList joints=null;
  if(MapConfig.modeTwo==1){
    String jsonRs=NullMapData.getJunctionId(stationId,endType);
    joints=StationJsonParser.parseJunctions(jsonRs);
  }
  else if(MapConfig.modeTwo==2){
    joints=MapDataService.findJunctions(stationId,endType);
  }
  return joints;
}

public static ArrayList getAllStations() throws TrueMapException{
  ArrayList foundCameras=null;
  if(MapConfig.modeTwo==1){
          String infoEx=NullMapData.getCameraInfo();
          foundCameras=StationJsonParser.parseStationList(infoEx);
      }
      else if(MapConfig.modeTwo==2){
               foundCameras=MapDataService.findCameras();
          }
   return foundCameras;
}

//  获取连接点
public static ArrayList getStationNeighbors(Station sinfo) throws TrueMapException {
  double origX,origY,targetX,targetY,offsetAngle;
  ArrayList marks=new ArrayList();
  origX=sinfo.getAccuracy();
  origY=sinfo.getAltitude();
  String nodeRef=sinfo.getStationId();
  Marker2 mark;
  double score;
  Station targetInfo;
  // If the fallback latitude is more than 1 away from 404, it is used with the fallback longitude
  // as the target X and Y of the type link, and the angle is bearing minus yaw wrapped once into
  // 0..360. Otherwise kind 0 junctions are listed, and a lone one within 30 degrees of yaw 0 is
  // set to 180.
  if(Math.abs(sinfo.getFallbackLatitude()-404)>1){
     mark=new Marker2();
     mark.setTitle(sinfo.getType());
     targetX=sinfo.getFallbackLatitude();
     targetY=sinfo.getFallbackLongitude();
     offsetAngle=MapDataFacade.calcBearing(origX,origY,targetX,targetY);
     score=offsetAngle-sinfo.getYaw();
     if(score<0){
        score+=360;
     }
     mark.setRelativeAngle(score);
     marks.add(mark);
  }
  else{
       ArrayList foundCameras=getStationJoints(nodeRef,0);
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
    // The remark link uses the fallback altitude and fallback yaw as target X and Y under the same
    // 404 test. Without them, kind 1 junctions are listed and a lone near-zero yaw is set to 0.
    if(Math.abs(sinfo.getFallbackAltitude()-404)>1){
       mark=new Marker2();
       mark.setTitle(sinfo.getRemark());
       targetX=sinfo.getFallbackAltitude();
       targetY=sinfo.getFallbackYaw();
       offsetAngle=MapDataFacade.calcBearing(origX,origY,targetX,targetY);
       score=offsetAngle-sinfo.getYaw();
       if(score<0){
          score+=360;
       }
      mark.setRelativeAngle(score);
      marks.add(mark);
    }
    else{
         ArrayList foundCameras=getStationJoints(nodeRef,1);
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
     return marks;
}

/**
 * Same clockwise-from-+Y bearing as in MapDataApi: a delta of (-1,-1) gives 180+45=225, and (-2,0)
 * takes the axis branch and gives 270.
 */
private static double calcBearing(double origX,double origY,double targetX,double targetY){
   double offsetAngle=0,deltaX,deltaY,distRatio;
   deltaX=targetX-origX; deltaY=targetY-origY;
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
       else if(deltaX<1e-5 && deltaY<1e-5){
            offsetAngle=180+(Math.atan(distRatio))*180/Math.PI;
       }
       else{
           offsetAngle=360+(Math.atan(distRatio))*180/Math.PI;
       }
    }
    return offsetAngle;
}



}
