/*
 * Loops on its own thread while running is true. On each pass it holds the LOCK monitor, packs the
 * pending list, mode, batch size, listener and handler into a TileWorker, submits it to a
 * three-thread pool, clears pending, and waits on LOCK until notified. Any exception, including an
 * interrupt during the wait, ends the loop and posts MSG_ERROR to the handler, and the pool is
 * shut down on exit.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class TaskDispatcher implements Runnable {

	/**
	 * Zero-length array used only as the monitor for wait and notify.
	 */
	public static byte[] LOCK = new byte[0];
	
	public int threadCount = 3;
	public boolean running = true;
	public TileId listener = null;
	public int mode;
	public int batchSize = 4;
	public List pending = new ArrayList();
	public ThreadPoolExecutor executor;
	
	public Handler handler;
	
	public static int MSG_NONE = 0;
	public static int MSG_ERROR = 1;
	public static int MSG_DONE = 2;
	
	private TaskDispatcher(){
		this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(this.threadCount);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public       void run() {
		
		Message message;
		
		try{
		
		while(this.running){ 
		
		synchronized(LOCK){
		
			TileWorker worker = new TileWorker();
			
			worker.setListener(listener);
			worker.setTiles(pending, this.mode);
			worker.setBatchSize(this.batchSize);
			worker.setHandler(this.handler);
			
			this.pending.clear();
			
			// The Thread wrapper is never started itself; the executor calls its run method on a
			// pool thread.
			Thread thread = new Thread(worker);
			executor.execute(thread);
			LOCK.wait();
		} 
		
		} 
		}catch(Exception e){
			message = Message.obtain(null, MSG_ERROR, null);
			this.handler.sendMessage(message);
		}finally{
			executor.shutdown();
		}
	}
	
	

}
