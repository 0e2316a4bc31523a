/*
 * Blocks its thread, polling every 100 ms, until another thread sets the volatile ready flag, then
 * sends a Message built from what and payload to the vision's offline handler. The constructors
 * set what to 0 and leave payload at its default of null.
 */
package unnamed;

import android.os.Message;

import com.qualelin.TV.TrueVision.TrueVision;

public class DelayedMessageTask implements Runnable
{
  private String payload;
  private int what;
  public volatile boolean ready;
  final TrueVision vision; 
  
  private DelayedMessageTask(TrueVision visionIScopy)
  {
    this.vision = visionIScopy;
    this.what = 0;
    this.ready = false;
  }
  
  // The second argument is not used
  public DelayedMessageTask(TrueVision visionIScopy, DelayedMessageTask unused)
  {
    this(visionIScopy);
  }
  
  @Override
  public void run()
  {
    while (!this.ready)
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        // An interrupt is only printed; the loop keeps waiting until ready is true.
        e.printStackTrace();
      }
    Message msg = new Message();
    msg.what = this.what;
    msg.obj = this.payload;
    
    TrueVision.getOfflineHandler(this.vision).sendMessage(msg);
  }
}
