/*
 * Downloads one tile image for an ImageRequest on the loader's executor and reports each outcome
 * through the loader's observers. The request's mode picks the path: mode 1 reads CloudImageStore
 * first and falls back to HTTP, saving the download; mode 2 fills the store without sending image
 * data and, once the loader's pendingTasks is empty, announces a LoadState carrying loadIndex; any
 * other mode downloads and reports without the store. Each finished path removes the request from
 * pendingTasks, except a retry, which leaves it there and submits a fresh task from the loader's
 * createTask.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 网络任务
 * 
 */
class ImageFetchTask implements Callable {

    /**
     * The request this task serves; its retryCount is bumped in place when a failed download is
     * resubmitted.
     */
    private final ImageRequest request;
    /**
     * Supplies the HTTP client, the executor, pendingTasks and the observer list that every
     * outcome is sent through.
     */
    final HttpImageLoader loader;

    ImageFetchTask(HttpImageLoader loaderParam, ImageRequest r) {
        loader = loaderParam;
        request = r;
    }

    /**
     * Runs on the calling thread and returns the same request object whatever the outcome;
     * download IOExceptions are handled inside, but a close in a finally block can still throw
     * out.
     */
    public ImageRequest fetch() throws IOException {

        HttpGet get;
        InputStream is = null;
        int fileSize = 0;
        // 优先读取缓存，未命中时从服务器加载
        if (request.mode == 1) {

            CloudImageStore cloudCache = new CloudImageStore();
            byte[] imgBuf = null;
            // Looks the image up by fileUri and stationName; a non-null buffer counts as a hit.
            imgBuf = cloudCache.loadImage(request.fileUri.toString(), request.stationName);
            if (null != imgBuf) {
                ImageInfo imgObj = new ImageInfo();
                imgObj.setData(imgBuf);
                imgObj.setUrl(request.url.toString());
                imgObj.setStationId(request.stationId);
                imgObj.setCameraIndex(request.cameraIndex);
                imgObj.setRow(request.row);
                imgObj.setColumn(request.column);
                imgObj.setName(request.stationName);

                // On a hit the image reaches observers with no network traffic at all.
                loader.notifyObservers(imgObj);

                loader.pendingTasks.remove(request);

            } else {

                try {

                    // Asks for gzip encoding; the body stream is taken through
                    // HttpImageLoader.getContentStream rather than from the entity directly.
                    get = new HttpGet(request.url.toString());
                    get.addHeader("Accept-Encoding", "gzip");
                    HttpResponse response = loader.httpClient
                            .execute(get);
                    int status = response.getStatusLine().getStatusCode();
                    // Any status outside 200-299, e.g. 404 or 304, aborts the request and is
                    // rethrown as IOException, so it follows the same retry-or-report path as a
                    // network error.
                    if (status < 200 || status >= 300) {
                        get.abort();
                        throw new IOException("HTTP status " + status);
                    }

                    is = HttpImageLoader
                            .getContentStream(response.getEntity());
                    ByteArrayOutputStream boas = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int length = 0;
                    // Copies the body in reads of at most 1024 bytes until read returns -1; a
                    // 3000-byte body needs at least three reads.
                    while ((length = is.read(buff)) != -1) {
                        boas.write(buff, 0, length);
                        fileSize += length;
                    }

                    is.close();
                    byte[] data = boas.toByteArray();
                    ImageInfo imageItem = new ImageInfo();
                    imageItem.setData(data);
                    imageItem.setUrl(request.url.toString());
                    imageItem.setStationId(request.stationId);
                    imageItem.setCameraIndex(request.cameraIndex);
                    imageItem.setRow(request.row);
                    imageItem.setColumn(request.column);
                    imageItem.setName(request.stationName);

                    boas.flush();
                    boas.close();

                    // The download is stored before observers hear of it, so a later request for
                    // the same fileUri finds it in the store.
                    cloudCache.saveImage(request.fileUri.toString(), data, request.stationName);

                    loader.notifyObservers(imageItem);

                    loader.pendingTasks.remove(request);

                } catch (IOException e) {

                    // Only requests whose row is -1 are retried; any other row fails at once, is
                    // dropped from pendingTasks and its URL goes to observers as the failure
                    // notice.
                    if (request.row == -1) {
                        // 请求失败时重新加入请求队列，最多重试两次
                        synchronized (loader.pendingTasks) {
                            // Checked and bumped under the pendingTasks lock. With retryCount
                            // starting at 0, failures at 0 and 1 resubmit, so at most three
                            // downloads run; a failure at 2 drops the request.
                            if (request.retryCount < 2) {

                                request.retryCount++;
                                Callable t = loader.createTask(
                                        request);

                                // The request stays in pendingTasks while the new task waits, so
                                // it still counts as pending.
                                loader.executor.submit(t);
                            } else {
                                loader.pendingTasks.remove(request);
                                // After the last retry the URL object itself, not an ImageInfo,
                                // tells observers this tile failed.
                                loader.notifyObservers(request.url);
                            }
                        }

                    } else {
                        // 也从任务队列删除
                        loader.pendingTasks.remove(request);
                        loader.notifyObservers(request.url);
                    }
                    e.printStackTrace();
                } finally {

                    if (is != null) {
                        is.close();
                    }
                }

            }

        } else if (request.mode == 2) {

            CloudImageStore cloudCache = new CloudImageStore();
            byte[] imgBuf = null;
            imgBuf = cloudCache.loadImage(request.fileUri.toString(), request.stationName);
            if (null != imgBuf) {
                // On a hit the buffer is written back under the same key and nothing is sent to
                // observers.
                cloudCache.saveImage(request.fileUri.toString(), imgBuf, request.stationName);
                loader.pendingTasks.remove(request);
            } else {
                try {

                    get = new HttpGet(request.url.toString());
                    get.addHeader("Accept-Encoding", "gzip");
                    HttpResponse response = loader.httpClient
                            .execute(get);
                    int status = response.getStatusLine().getStatusCode();
                    if (status < 200 || status >= 300) {
                        get.abort();
                        throw new IOException("HTTP status " + status);
                    }

                    is = HttpImageLoader
                            .getContentStream(response.getEntity());
                    ByteArrayOutputStream boas = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int length = 0;
                    while ((length = is.read(buff)) != -1) {
                        boas.write(buff, 0, length);
                        fileSize += length;
                    }

                    is.close();
                    byte[] data = boas.toByteArray();
                    boas.flush();
                    boas.close();

                    // Bytes are saved without building an ImageInfo, so prefetching sends
                    // observers no image data.
                    cloudCache.saveImage(request.fileUri.toString(), data, request.stationName);

                    loader.pendingTasks.remove(request);

                } catch (IOException e) {

                    if (request.row == -1) {
                        synchronized (loader.pendingTasks) {
                            if (request.retryCount < 2) {

                                request.retryCount++;
                                Callable t = loader.createTask(
                                        request);

                                loader.executor.submit(t);
                            } else {
                                // In this mode an exhausted retry drops the request without
                                // notifying observers.
                                loader.pendingTasks.remove(request);
                            }
                        }

                    } else {
                        /* 从任务队列中删除 */
                        loader.pendingTasks.remove(request);
                        loader.notifyObservers(request.url);
                    }
                    e.printStackTrace();
                } finally {

                    if (is != null) {
                        is.close();
                    }

                }

            }

            // Runs after every mode-2 outcome; a task that finds pendingTasks empty sends
            // LoadState, telling observers that the batch tagged by loadIndex has finished.
            if (loader.pendingTasks.size() == 0) {
                LoadState load = new LoadState();

                load.setValue(request.loadIndex);
                loader.notifyObservers(load);// 通知下载完毕

            }

        } else {
            try {

                // Same download as the other modes, with no store lookup and no save.
                get = new HttpGet(request.url.toString());
                get.addHeader("Accept-Encoding", "gzip");
                HttpResponse response = loader.httpClient
                        .execute(get);
                int status = response.getStatusLine().getStatusCode();
                if (status < 200 || status >= 300) {
                    get.abort();
                    throw new IOException("HTTP status " + status);
                }

                is = HttpImageLoader.getContentStream(response.getEntity());
                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = 0;
                while ((length = is.read(buff)) != -1) {
                    boas.write(buff, 0, length);
                    fileSize += length;
                }

                is.close();
                byte[] data = boas.toByteArray();
                ImageInfo imageItem = new ImageInfo();
                imageItem.setData(data);
                imageItem.setUrl(request.url.toString());
                imageItem.setStationId(request.stationId);
                imageItem.setCameraIndex(request.cameraIndex);
                imageItem.setRow(request.row);
                imageItem.setColumn(request.column);
                imageItem.setName(request.stationName);

                boas.flush();
                boas.close();

                loader.notifyObservers(imageItem);

                loader.pendingTasks.remove(request);

            } catch (IOException e) {

                if (request.row == -1) {
                    // 请求失败时重新加入请求队列，最多重试两次
                    synchronized (loader.pendingTasks) {
                        if (request.retryCount < 2) {

                            request.retryCount++;
                            Callable t = loader.createTask(
                                    request);

                            loader.executor.submit(t);
                        } else {
                            loader.pendingTasks.remove(request);
                        }
                    }

                } else {
                    loader.pendingTasks.remove(request);
                    loader.notifyObservers(request.url);
                }
                e.printStackTrace();
            } finally {
                if (is != null) {
                    is.close();
                }

            }

        }

        // Returning the request lets the executor's Future yield it, including its updated
        // retryCount.
        return request;
    }

    @Override
    public Object call() throws IOException {

        // Callable entry point for the executor; runs fetch on the worker thread.
        return fetch();
    }

}
