/*
 * Fetches one whole panorama image, from the TrueVision cache when present or else online through
 * StationRepository. It then posts the image to its handler with what set to the run type.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualelin.TV.TrueVision.TrueVision;

class TileLoadTask extends Thread{
   String imageId;
   TileLoader loader;
   int what;
   private Handler handler;

   public TileLoadTask(String imgId,int runType,TileLoader tmpLoader){
        // Created here, the handler binds to the constructing thread's Looper, so results are
        // handled there and not on the worker.
        this.handler=new TileLoadHandler(this);
        this.imageId=imgId;
        this.loader=tmpLoader;
        this.what=runType;
   }

   public void run(){
        Bitmap bmResource=null ;
        Message msg=new Message();
        msg.what=this.what;
        try{
            // stopped is checked again before each step, so stopLoading between the cache check
            // and the send stops the message.
            if(!this.loader.stopped){
              if(TrueVision.instance.isCached(this.imageId,0,0,0,2)){
                     if(!this.loader.stopped){
                 msg.obj=TrueVision.instance.loadBitmap(this.imageId,0,0,0,2);
                 this.handler.sendMessage(msg);
              }
            }
            else{
                if(!this.loader.stopped){
                   bmResource=StationRepository.loadBitmapTile(this.imageId,0,0,0,SourceType.ONLINE);
                   if(bmResource!=null){
                        if(!this.loader.stopped){
                              msg.obj=bmResource;
                              this.handler.sendMessage(msg);
                       }
                  }
                }
            }
          }
        }catch(Exception exc){
            Log.e("TileLoadTask","Tile load failed for "+this.imageId,exc);
        }

    }
}
