/*
 * Schedules tile loading for a DMIOnline view on a three-thread pool. scheduleTiles finds the
 * visible tiles of the current level not already in cachedTiles, pushes them on tileStack and
 * starts TileWorker jobs that share this loader. addTask and runTasks queue and start whole-image
 * TileLoadTask jobs. stopLoading sets the volatile stopped flag those jobs poll and drops open
 * connections.
 */
package unnamed;

import android.graphics.Rect;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class TileLoader{
   private ThreadPoolExecutor executor;
   private int maxWorkers;
   public int tileTotal;
   ArrayList activeWorkers;
   ArrayList pendingTasks;
   public volatile boolean stopped;
   public ArrayList cachedTiles;
   public DMIOnline view;
   Stack tileStack;

   /**
    * pendingTasks and activeWorkers stay null here, so reset must run before addTask or runTasks.
    */
   public TileLoader(DMIOnline view1){
            this.maxWorkers=4;
            this.tileTotal=0;
            this.stopped=false;
            this.cachedTiles=new ArrayList();
            this.tileStack=new Stack();
            this.stopped=false;
            this.view=view1;
            executor=(ThreadPoolExecutor)Executors.newFixedThreadPool(3);
        }

   public void reset(){
           this.cachedTiles=new ArrayList();
           this.tileStack=new Stack();
           this.stopped=false;
           this.pendingTasks=new ArrayList();
           this.activeWorkers=new ArrayList();
        }

   public void addTask(String imgId,int runType){

              TileLoadTask task=new TileLoadTask(imgId,runType,this);
              if(!this.pendingTasks.contains(task))
                 this.pendingTasks.add(task);
       }
   /**
    * Each pending task goes to the pool; a rejected one is printed and the rest continue. Tasks
    * stay in pendingTasks.
    */
   public void runTasks(){
         int taskNum=this.pendingTasks.size();
         TileLoadTask task;
         for(int i=0;i<taskNum;i++){
            task=(TileLoadTask)this.pendingTasks.get(i);
            try{
               executor.execute(task);
            }catch(Exception ex){
                ex.printStackTrace();
            }
         }
   }

   public void scheduleTiles(){
       this.stopped=false;
       int newLevel=this.view.getCurrentLevel();
       this.tileStack=new Stack();
       // resDiff becomes 2 to the power of the map type's zoom level minus the current level, so 3
       // at level 1 gives 4.
       int resDiff=MapSizeHelper.getZoomLevel(this.view.getMapTypeValue());
       resDiff-=newLevel;
       resDiff=(int)(Math.pow(2,resDiff));
       int tileWidth,tileHeight,originX,originY;
       tileWidth=MapConfig.imagePixPart.getWidth();
       tileHeight=MapConfig.imagePixPart.getHeight();
       if(this.view.getMapTypeValue()==ImageKind.ORIGINAL){
       originX=MapConfig.imagePixOri.getWidth();
       originY=MapConfig.imagePixOri.getHeight();
       }
       else if(this.view.getMapTypeValue()==ImageKind.COMPARA){
           originX=MapConfig.imageComparaPixOri.getWidth();
           originY=MapConfig.imageComparaPixOri.getHeight();
        }
       else{
           // Any other map type gives a zero size and hence no tiles.
           originX=originY=0;
       }

       // Counts are rounded up: 8000 pixels at factor 4 is 2000, which with 512-pixel tiles is 3
       // full columns plus a partial one, so 4.
       int colCount=((originX/resDiff)/tileWidth);
       int rowCount=((originY/resDiff)/tileHeight);
       if(((originX/resDiff)%tileWidth)!=0) colCount+=1;
       if(((originY/resDiff)%tileHeight)!=0) rowCount+=1;
       boolean allTile=false;
       TileMarker mark;

       for(int i=0;i<rowCount;i++){
        for(int k=0;k<colCount;k++){
          allTile=false;
          int targets;
          targets=this.cachedTiles.size();
          for(int j=0;j<targets;j++){
                  mark=(TileMarker)(this.cachedTiles.get(j));
                  String imgId=this.view.getDecodedText();
                  // A tile is present when row, column, level and guid match. The guid is compared
                  // by reference and then by equals, so two null guids also match.
                  if(mark.getColumn()==k && mark.getRow()==i && mark.getLevel()==newLevel && (mark.getGuid()==imgId || (imgId!=null && imgId.equals(mark.getGuid())))){
                     allTile=true;
                     break;
                  }
              }
              if(!allTile){
                 // Only tiles whose bounds meet the view's left, top, right, bottom rectangle are
                 // queued.
                 Rect pos=TileBoundsUtil.computeTileBounds(this.view,i,k);
                 int dleft1=this.view.getLeft();
                 int dtop1=this.view.getTop();
                 int dwidth1=this.view.getRight();
                 int dheight1=this.view.getBottom();
                 Rect dst=new Rect(dleft1,dtop1,dwidth1,dheight1);
                 if(TileBoundsUtil.intersectsOrContains(dst,pos)){
                        TileMarker each=new TileMarker(this.view.getContext());
                        String url=";";
                        try{
                         // 使 catch 子句可以编译
                         if(false){
                            throw (TrueMapException)null;
                         }
                         url=this.view.getDecodedText();
                        }catch(TrueMapException ex){
                           ex.printStackTrace();
                        }
                        each.setRow(i);
                        each.setColumn(k);
                        each.setLevel(newLevel);
                        each.setGuid(url);
                        this.tileStack.add(each);
                 }
              }
         }
      }
      // With nothing queued no workers start. Otherwise maxWorkers (4) jobs go to a three-thread
      // pool, and one waits in the executor queue.
      this.activeWorkers=new ArrayList();
      if((tileStack==null) || (tileStack.size()==0)) return;
      for(int num=0;num<this.maxWorkers;num++){
         TileWorker worker=new TileWorker(this.view,this);
         this.activeWorkers.add(worker);
         executor.execute(worker);
       }
   }

   public void stopLoading(){
        this.stopped=true;
        final ArrayList items=NullMapData.items;
        int count,index;
        if(items!=null){
           HttpURLConnection connection;
           count=items.size();
           for(index=0;index<count;index++){
               connection=(HttpURLConnection)items.get(index);
               // Each tracked connection gets 1 ms timeouts before disconnect, then the shared
               // list is replaced, so later connections go into a fresh list.
               connection.setConnectTimeout(1);
               connection.setReadTimeout(1);
               connection.disconnect();
           }
        }
      NullMapData.items=new ArrayList();
    }
}
