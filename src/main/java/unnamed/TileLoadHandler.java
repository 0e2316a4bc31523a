/*
 * Receives tile bitmaps from TileLoadTask on the thread whose Looper it was created on. It stores
 * each bitmap in the tile manager slot chosen by msg.what, then rearranges the view's tiles.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;

class TileLoadHandler extends Handler{
    final TileLoadTask task;
    TileLoadHandler(TileLoadTask tmpThread){
            super();
            this.task=tmpThread;
        }


   public void handleMessage(Message msg){
           super.handleMessage(msg);
           Bitmap bm=(Bitmap)msg.obj;
           // A what of 0 fills slot 1, 1 fills slot 2 and 2 fills slot 3; other values are
           // ignored. A TrueMapException from arrangeTiles is only printed, and the stored bitmap
           // stays.
           if(msg.what==1){
                this.task.loader.view.tileManager.setPendingBitmap2(bm);
                 try{
                  this.task.loader.view.arrangeTiles();
                 }catch(TrueMapException ex){
                        ex.printStackTrace();
                 }
            }
           else if(msg.what==2){
                this.task.loader.view.tileManager.setPendingBitmap3(bm);
                 try{
                  this.task.loader.view.arrangeTiles();
                 }catch(TrueMapException ex){
                        ex.printStackTrace();
                 }
            }
           else if(msg.what==0){
                 this.task.loader.view.tileManager.setPendingBitmap1(bm);
                 try{
                  this.task.loader.view.arrangeTiles();
                 }catch(TrueMapException ex){
                         ex.printStackTrace();
                 }
            }
        }
}
