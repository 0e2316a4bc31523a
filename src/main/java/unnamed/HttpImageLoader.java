/*
 * Runs image fetches on a pool of three threads and tracks each in-flight request so that an
 * identical request is not started twice. Each submit builds an ImageRequest, wraps an
 * ImageFetchTask for it in a FutureTask, records that under the request in pendingTasks and starts
 * it; cancelAll interrupts and forgets all tracked tasks, and shutdown stops the pool. Results
 * reach listeners through the Observable base, whose notifyObservers is overridden to mark a
 * change first. The shared HttpClient uses a thread-safe connection manager so the pool threads
 * can use it at once.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class HttpImageLoader extends Observable {
	/**
	 * Set to null by shutdown, so the submit methods can only be used before shutdown is called.
	 */
	ExecutorService executor;
	/**
	 * Keys are ImageRequest objects, so duplicate detection depends on ImageRequest's equals and
	 * hashCode; values are the FutureTask started for that request.
	 */
	ConcurrentHashMap pendingTasks = new ConcurrentHashMap();
	/**
	 * Field initializer, so the client exists before the constructor body runs.
	 */
	HttpClient httpClient = createHttpClient();
	private byte[] emptyBytes = new byte[0];
	public HttpImageLoader(FileCache fileCache) {
		executor = Executors.newFixedThreadPool(3);
	}

	/**
	 * Observable notifies only when its changed flag is set; setting it here makes every call
	 * reach the observers, and synchronized keeps flag and notification together.
	 */
	@Override
	public synchronized void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	public Future submitRequest(Uri uri, String stationId, String imageName,
			int cameraIndex, int row, int column, String savePath, int level,
			Uri fallbackUri) {
		ImageRequest request = new ImageRequest(this, uri, stationId, imageName, cameraIndex,  
	            row, column, savePath, level, fallbackUri);
		// Holding the lock makes the containsKey check and the insert one step, so two identical
		// requests submitted at once cannot both start.
		synchronized (pendingTasks) {
			Callable task = createTask(request);
			// A duplicate returns null instead of a Future, so callers must allow for null.
			if (pendingTasks.containsKey(request))
				return null;
			// registered before it runs, so a task that ends at once still leaves pendingTasks
			FutureTask future = new FutureTask(task);
			pendingTasks.putIfAbsent(request, future);
			executor.execute(future);
			return future;
		}
	}

	/**
	 * Same flow as submitRequest, with the extra flag passed into the ImageRequest.
	 */
	public Future submitRequestWithFlag(Uri uri, String stationId,
			String imageName, int cameraIndex, int row, int column, String savePath,
			int level, Uri fallbackUri, int flag) {
		ImageRequest request = new ImageRequest(this, uri, stationId,imageName, cameraIndex,
			row, column, savePath, level, fallbackUri, flag);
		synchronized (pendingTasks) {
			Callable callable = createTask(request);
			if (pendingTasks.containsKey(request))
				return null;
			// registered before it runs, so a task that ends at once still leaves pendingTasks
			FutureTask future = new FutureTask(callable);
			pendingTasks.putIfAbsent(request, future);
			executor.execute(future);
			return future;
		}
	}

	public void cancelAll() {
		if (pendingTasks.size() > 0) {
			Iterator iterator = pendingTasks.entrySet().iterator();
			while (iterator.hasNext()) {
				java.util.Map.Entry entry2 = (java.util.Map.Entry) iterator
						.next();
				Future future = (Future) entry2.getValue();
				// cancel(true) interrupts a task already running; a queued FutureTask that is
				// cancelled never runs.
				future.cancel(true);
				// Removing through the iterator is supported by ConcurrentHashMap and drops the
				// tracking entry, so the same request can be submitted again.
				iterator.remove();
			}
		}
	}

	public void shutdown() {
		// shutdownNow interrupts running fetches and discards queued ones.
		executor.shutdownNow();
		executor = null;
	}

	Callable createTask(ImageRequest request) {
		return new ImageFetchTask(this, request);
	}

	/**
	 * Wraps the body in a GZIPInputStream when the Content-Encoding header contains "gzip"; with
	 * no content or no such header the stream is returned as is, possibly null.
	 */
	public static InputStream getContentStream(HttpEntity entity)
			throws IOException {
		InputStream content = entity.getContent();
		if (content != null) {
			Header contentEncoding = entity.getContentEncoding();
			if (contentEncoding != null) {
				String contentEncodingValue = contentEncoding.getValue();
				if (contentEncodingValue != null
						&& contentEncodingValue.contains("gzip"))
					content = new GZIPInputStream(content);
			}
		}
		return content;
	}

	public DefaultHttpClient createHttpClient() {
		HttpParams httpParams = new BasicHttpParams();

		// Connect and read timeouts are 10 000 ms each; stale checking is off, so a pooled
		// connection is reused without a liveness probe first.
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		PlainSocketFactory plainSocketFactory = PlainSocketFactory.getSocketFactory();
		// Only the http scheme on port 80 is registered, so the client has no handler for https
		// URIs.
		schemeRegistry.register(new Scheme("http",plainSocketFactory,80));
		
		ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		return new DefaultHttpClient(threadSafeClientConnManager, httpParams);
	}

}
