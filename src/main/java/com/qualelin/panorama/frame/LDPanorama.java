/*
 * Frame layout that hosts a PLSurfaceView panorama and shows a placeholder image when a load
 * fails. open builds the surface view and placeholders, points TileDecoder and TrueMapDatabase at
 * the offline data directory, and creates the repository and an empty Station. loadAsync,
 * loadPanoramaAsync and loadStationAsync each start a thread that is given this view. Results come
 * back through the listener callbacks, which forward to forwardListener when it is set and toggle
 * the placeholder. Static accessors expose private state to those helpers, and the static mode and
 * firstLoad fields are shared by every instance.
 */
package com.qualelin.panorama.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.Station.StationInfo;
import com.qualelin.TV.TrueVision.TrueVisionOffline;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

import unnamed.BitmapLoadThread;
import unnamed.DialogCallback;
import unnamed.LoadTask;
import unnamed.MapStateListener;
import unnamed.OnlineListener;
import unnamed.PanoramaAddressLoadThread;
import unnamed.PanoramaCallbackHandler;
import unnamed.PanoramaEventListener;
import unnamed.PanoramaLoadThread;
import unnamed.PanoramaNotifyThread;
import unnamed.PanoramaRefreshHandler;
import unnamed.PanoramaResultHandler;
import unnamed.PendingTask;
import unnamed.Station;
import unnamed.StationRepository;
import unnamed.TaskDispatcher;
import unnamed.TileDecoder;
import unnamed.TrueMapDatabase;
import unnamed.EmptyPanoramaListener;

public class LDPanorama extends FrameLayout implements MapStateListener, View.OnClickListener, PanoramaEventListener, Observer {

    private Handler mainHandler  = new Handler();

    private Context                   context;

    private PLSurfaceView surfaceView        = null;
    private ImageView placeholderImage = null;
    private TextView  placeholderText  = null;

    private LoadTask    loadTask    = null;
    private PendingTask pendingTask = null;

    /**
     * This field is static, so calling open on any instance changes the load mode for all
     * instances, even though open writes it through this.mode.
     */
    public static int mode = BitmapLoadThread.TYPE_PREVIEW;
    
    public boolean ready = false;

    private StationRepository panoramaLoader;
    private String               path;
    /**
     * Static and initially true. restore and onBitmapLoaded set it to false, so restore records
     * path and station only once across all instances unless something sets it back to true.
     */
    public static boolean            firstLoad    = true;
    /**
     * The four result callbacks forward to this listener and skip forwarding while it is null.
     */
    private MapStateListener     forwardListener = null;

    private MapStateListener owner = null;
    private Station          stationData;
	public long createTime = System.currentTimeMillis();
    /**
     * Field initializers run before either constructor body, so handler, handler2 and
     * refreshHandler all exist even though two of them are declared after a constructor.
     */
    private Handler handler = new PanoramaResultHandler(this);

    public LDPanorama(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private Handler handler2 = new PanoramaCallbackHandler(this);
    public Handler refreshHandler = new PanoramaRefreshHandler(this);

    public LDPanorama(Context context) {
        super(context);
        this.context = context;
    }

    public OnlineListener viewCallback;

    public void setCallback(OnlineListener callback) {
        viewCallback = callback;
    }

    /**
     * 创建一个LDPamorama
     * 
     * @param offlineDataPath 离线数据的磁盘路径
     * @param mode 加载模式
     */
    public void open(String offlineDataPath, int mode) {
        // recreateSurfaceView already calls initPlaceholders, so the next call finds both
        // placeholders built and does nothing.
        recreateSurfaceView();
        initPlaceholders();
        // TrueMapDatabase.basePath is a static field, so opening with a different path changes it
        // for every instance.
        TileDecoder.setBasePath(offlineDataPath);
        TrueMapDatabase.basePath = offlineDataPath;
        panoramaLoader = new StationRepository();
        stationData = new Station();
        this.mode = mode;
    }

    public void refresh() {
        recreateSurfaceView();
    }

    /**
     * 重新创建一个SurfaceView
     */
    private void recreateSurfaceView() {
        if(surfaceView == null) {
            surfaceView = new PLSurfaceView(context, null);
        } else {
            // Wakes one thread waiting on TaskDispatcher.LOCK before the old view is removed.
            // notify must run while holding that monitor, or it throws
            // IllegalMonitorStateException.
            synchronized (TaskDispatcher.LOCK) {
                TaskDispatcher.LOCK.notify();
            }
            removeView(surfaceView);
            surfaceView.destroyDrawingCache();
            surfaceView = null;
            surfaceView = new PLSurfaceView(context, null);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT, Gravity.TOP);
        surfaceView.setLayoutParams(params);
        // addView appends the surface view as the last child, so it draws above earlier children.
        // showPlaceholder later brings the placeholder in front of it.
        addView(surfaceView);
        surfaceView.setStationFetchListener(this);
        initPlaceholders();
        owner = this;
        
        surfaceView.setPanoramaEventListener(new EmptyPanoramaListener(this));
    }

    /**
     * 初始化图片和文字的占位图
     */
    private void initPlaceholders() {
        if(placeholderImage == null) {
            // The finally block closes the stream even if decoding throws, and it skips closing
            // when the resource lookup returned null.
            InputStream in = TrueVisionOffline.class
                .getResourceAsStream("/image/noimage.png");
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                if(in != null) {
                    try { in.close(); } catch (IOException ignored) { }
                }
            }
            placeholderImage = new ImageView(context);
            placeholderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            placeholderImage.setImageBitmap(bitmap);
        }
        if(placeholderText == null) {
            placeholderText = new TextView(context);
            placeholderText.setTextColor(Color.parseColor("#000000"));
            placeholderText.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    public void clear() {

    }

    /**
     * These static accessors let helper classes that are given this view read or replace its
     * private fields.
     */
    public static void assignStationData(LDPanorama m, Station opendata) {
        m.stationData = opendata;
    }

    public static Station getStationData(LDPanorama m) {
        return m.stationData;
    }

    public static Handler getHandler(LDPanorama m) {
        return m.handler;
    }

    public static MapStateListener getOwner(LDPanorama m) {
        return m.owner;
    }

    public void setStationData(Station opendata) {
        this.stationData = opendata;
    }

    /**
     * Records path and station only while firstLoad is true. Later calls leave both unchanged.
     */
    protected void restore(String path, Station station) {
        if(LDPanorama.firstLoad == true) {
            this.path = path;
            this.stationData = station;
            LDPanorama.firstLoad = false;
        }
    }

    /**
     * 
     * @param swx 经度
     * @param swy 纬度
     * @param direction 方位角
     * @param callback 回调标识
     */
    public void loadAsync(double swx, double swy, double direction, String callback) {
        // Starts a new thread on every call. Nothing here cancels or orders earlier loads still
        // running.
        PanoramaLoadThread panoramaLoadThread = new PanoramaLoadThread(this, swx, swy, direction, callback);
    	panoramaLoadThread.start();
        
    }

    /**
     * 显示占位图
     * 
     * @param para
     */
    public void showPlaceholder(boolean para) {
        // Does nothing until open or refresh has built the placeholders.
        if(placeholderImage != null) {
            if(para == true) {
                // The parent check stops the image from being added twice. addView throws if the
                // child already has a parent.
                if(placeholderImage.getParent() != this) {
                    placeholderImage.setMinimumWidth(getWidth());
                    placeholderImage.setMinimumHeight(getHeight());
                    addView(placeholderImage);
                    bringChildToFront(placeholderImage);
                    placeholderImage.setVisibility(View.VISIBLE);
                }
            } else {
                if(placeholderImage.getParent() == this) {
                    removeView(placeholderImage);
                }
            }
        }
    }

    public void loadPanoramaAsync(String direction) {
    	PanoramaNotifyThread panoramaNotifyThread = new PanoramaNotifyThread(this, direction);
    	panoramaNotifyThread.start();
    }
  
    public void loadStationAsync(String poiID) {
        PanoramaAddressLoadThread pALT = new PanoramaAddressLoadThread(this, poiID);
        pALT.start();
    }

    public void onBitmapLoaded(Bitmap bitmap) {
        LDPanorama.firstLoad = false;
    }

    @Override
    public void onClick(View v) {
    }

    public StationInfo getStationInfo() {
        new StationInfo();
        StationInfo stationInfo = StationRepository.toStationInfo(stationData);
        return stationInfo;
    }

    @Override
    public void onResult(boolean status, String callback, TrueMapException e) {
        // Forwarding runs before the placeholder changes, so the forward listener sees the result
        // first.
        if(forwardListener != null) {
            forwardListener.onResult(status, callback, e);
        }
        // On failure the placeholder is shown. On success the callback string is recorded as path
        // (first load only) and the placeholder is hidden.
        if(status == false) {
            showPlaceholder(true);
        } else {
            restore(callback, stationData);
            showPlaceholder(false);
        }
    }

    @Override
    public void onStatus(boolean status, String callback, TrueMapException e) {
        if(forwardListener != null) {
            forwardListener.onStatus(status, callback, e);
        }
    }

    @Override
    public void onError(boolean status, String callback, TrueMapException e) {
        if(forwardListener != null) {
            forwardListener.onError(status, callback, e);
        }
    }

    @Override
    public void onComplete(boolean status, TrueMapException e) {
        if(forwardListener != null) {
            forwardListener.onComplete(status, e);
        }
    }

    @Override
    public void onTap() {
        if(pendingTask != null) {
            pendingTask.onTap((DialogCallback) null);
        }
    }

	@Override
	public void update(Observable observable, Object data) {
        // The cast expects the Observable to pass a Station as data. Any other non-null type
        // throws ClassCastException.
        stationData = (Station)data;
    }

    /**
     * 收到错误消息
     */
    public void onError(boolean status, TrueMapException e) {
    }

    /**
     * 改变图片时，发送图片更新通知
     */
    @Override
    public void onPathSelected(String callback) {
        // Sets needsRefresh before calling refreshView, then passes the callback string to
        // viewCallback when one is set. surfaceView must already exist, so open or refresh has to
        // have run.
        surfaceView.needsRefresh=true;
        surfaceView.refreshView();
        if(viewCallback != null) {
        	viewCallback.onLoadRequest(callback);
        }
    }

    public void onProgress(boolean status, String callback, TrueMapException e) {
    	
    }


	public static PLSurfaceView getSurfaceView(LDPanorama m) {
		return m.surfaceView;
	}
}
