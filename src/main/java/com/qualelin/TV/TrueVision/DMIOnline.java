/*
 * Shows a station's image online as a custom Android ViewGroup that can be panned, pinch-zoomed
 * and snapped at its edges. Each station has three one-character keys laid out left to right, and
 * the BitmapOverlay holds a pending bitmap per key plus the primary, left and right bitmaps chosen
 * from them. The MapStateListener callbacks onResult and onError build the decoded text for the
 * current key, arrange the bitmaps, set imageStatus and forward outcomes to the extra listener and
 * the registered listener. dispatchDraw reads the primary bitmap and imageStatus to paint the
 * image, a spinner over a placeholder, or a no-image picture. startLoading must run before any
 * reset, pan or draw with an image, because it creates the OverlayManager and sets contentView,
 * which those paths dereference.
 */
package com.qualelin.TV.TrueVision;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.Station.StationInfo;

import unnamed.AnchorMode;
import unnamed.BitmapLoadThread;
import unnamed.BitmapOverlay;
import unnamed.CallbackHandler;
import unnamed.DataLoadThread;
import unnamed.DialogCallback;
import unnamed.ImageKind;
import unnamed.LoadStatus;
import unnamed.LoadTask;
import unnamed.MapConfig;
import unnamed.MapSizeHelper;
import unnamed.MapStateListener;
import unnamed.OnlineAnimator;
import unnamed.OnlineHandler;
import unnamed.OverlayManager;
import unnamed.PanoramaListener;
import unnamed.PendingTask;
import unnamed.ResultHandler;
import unnamed.ScaleMode;
import unnamed.Station;
import unnamed.StationQueryThread;
import unnamed.StationRepository;
import unnamed.StationSearchThread;
import unnamed.TileLoader;
import unnamed.TimeRecord;
import unnamed.UpdateHandler;

import java.io.InputStream;

/**
 * Implements MapStateListener itself so startLoading can store it as selfListener. The gesture
 * interfaces serve the GestureDetector built in initView, and onTouch passes every event to that
 * detector after its own drag and pinch handling.
 */
public class DMIOnline extends ViewGroup implements MapStateListener, GestureDetector.OnDoubleTapListener,
    GestureDetector.OnGestureListener, View.OnTouchListener {
  /**
   * Set by onSizeChanged and by an orientation change seen in dispatchDraw. While it is true, the
   * next draw with an image re-runs settleBounds and the next loading draw lays out the spinner;
   * each of those then clears it.
   */
  boolean sizeChanged;
  Thread loadThread;
  Thread decodeThread;
  /**
   * Holds a pending bitmap per key and the primary, left and right bitmaps picked from them. Its
   * own offsets give the image origin used in the bound and tap calculations.
   */
  public BitmapOverlay tileManager;//地图承载图片
  private MapStateListener listener;
  private OverlayManager overlay;
  private Handler loadHandler;
  private Handler resultHandler;
  private String mapType;
  /**
   * Key character of the slot now shown. It is null until parseKeyString sets it to the middle
   * character of the record's id, so arrangeTiles and placeBitmap need parseKeyString to have run
   * first.
   */
  private String currentKey;
  private String keyChars = "01234";
  private LoadTask dataListener;
  private GestureDetector gestureDetector;
  private TileLoader markerLayer;
  private MapStateListener extraListener;
  private MapStateListener selfListener;//自身Listener
  /**
   * Filled by parseKeyString with the record id's three characters in order; arrangeTiles compares
   * currentKey against them.
   */
  private String[] keys;//暂存所有的key
  private String decodedText;//解码过来的字符串
  float lastTouchX;
  float lastTouchY;
  /**
   * Copies of the tile manager's origin, refreshed by updateOffsets on every pan and every draw
   * with an image.
   */
  private double savedX;
  private double savedY;
  private View contentView;
  public PanoramaListener source;
  private Handler refreshHandler;
  boolean busy;// 是否busy
  /**imageStatus:0未开始加载图片，1正在加载图片，2、4加载失败，3加载成功 */
  public int imageStatus = 0;
  int lastOrientation;
  ProgressBar progressBar;
  private Station stationData;
  /**
   * resetView sets this back to 0.
   */
  private int scaleMode;// 缩放模式
  boolean pinchEnabled = true;
  public int mapMode = AnchorMode.ONLINE;
  private float startSpan;
  private double zoom = 1.0;// 当前的缩放系数
  /**
   * Exponent for the zoom ceiling: a pinch is capped at MapConfig.zoomScaleRate to this power, and
   * setZoom divides by it.
   */
  int maxZoomPower;
  OnlineAnimator animator;
  /**
   * Cleared by startAnimator before an animation starts; while it is false, panBy ignores moves
   * and settleBounds does nothing.
   */
  private boolean dragEnabled;
  /**
   * Scroll position over the image in pixels. panBy subtracts finger motion from it, a pinch
   * scales it by the span ratio, and both key-switch loads reset it to 0.
   */
  private double offsetX;
  private double offsetY;
  /**
   * Scratch result of snapHorizontal: 1 or 2 snap back to the left or right edge, 3 or 4 move on
   * past that edge. It returns to 0 as soon as the animator starts.
   */
  public int dragState = 0;

  /**
   * Layout constructor. It sets the same defaults as the plain constructor below, so a change to
   * one must also be made in the other.
   */
  public DMIOnline(Context context, AttributeSet attrs) {
    super(context, attrs);
    lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    maxZoomPower = 3;
    sizeChanged = false;
    dragEnabled = true;
    busy = false;
    scaleMode = ScaleMode.UNSCALED;
    currentKey = null;
    mapType = ImageKind.ORIGINAL;
    // One entry per key character. Entries stay null until parseKeyString, and a null entry never
    // equals currentKey in arrangeTiles.
    keys = new String[3];
    loadHandler = new OnlineHandler(this);
    resultHandler = new ResultHandler(this);
    refreshHandler = new CallbackHandler(this);
    // Runs last because the parts it builds take this fully initialised view.
    initView();
  }

  public DMIOnline(Context context) {
    super(context);
    lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    maxZoomPower = 3;
    sizeChanged = false;
    dragEnabled = true;
    busy = false;
    scaleMode = ScaleMode.UNSCALED;
    currentKey = null;
    mapType = ImageKind.ORIGINAL;
    keys = new String[3];
    loadHandler = new OnlineHandler(this);
    resultHandler = new ResultHandler(this);
    refreshHandler = new CallbackHandler(this);
    initView();
  }

  public void setSource(PanoramaListener panoramaListener) {
    source = panoramaListener;
  }

  /**
   * Static accessors take the view as an argument and return its private fields.
   */
  public static String getMapType(DMIOnline mapGLSurfaceView) {
    return mapGLSurfaceView.mapType;
  }

  public static void setStationData(DMIOnline mapglsurfaceview, Station station) {
    mapglsurfaceview.stationData = station;
  }

  public static Station getStationData(DMIOnline mapglsurfaceview) {
    return mapglsurfaceview.stationData;
  }

  public void setStationData(Station stationData) {
    this.stationData = stationData;
  }

  /**
   * Builds the parts that the other methods assume exist: the gesture detector, an empty station,
   * the tile manager, the marker layer, the spinner and the animator. The OverlayManager and
   * contentView come later, from startLoading.
   */
  private void initView() {
    gestureDetector = new GestureDetector(this);
    setOnTouchListener(this);
    setLongClickable(true);
    stationData = new Station();
    tileManager = new BitmapOverlay(this);
    markerLayer = new TileLoader(this);
    setBackgroundColor(Color.BLACK);
    initProgressBar();
    animator = new OnlineAnimator(this);
  }

  /**
   * Creates the large spinner and adds it as a child. dispatchDraw removes it once an image or a
   * failure is shown and adds it back for status 1.
   */
  void initProgressBar() {
    progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
    progressBar.incrementProgressBy(5);
    progressBar.incrementProgressBy(-5);
    progressBar.incrementSecondaryProgressBy(5);
    progressBar.incrementSecondaryProgressBy(-5);
    // onLayout is empty, so the spinner gets its bounds only from the layout call in dispatchDraw.
    addView(progressBar);
  }

  /**
   * Must come before any load or touch: it sets contentView and selfListener and creates the
   * OverlayManager that resetView and updateOffsets use, then starts a DataLoadThread.
   */
  public void startLoading(String str) {
    contentView = this;
    overlay = new OverlayManager(this);
    selfListener = this;
    loadThread = new DataLoadThread(this);
    loadThread.start();
  }

  public static Handler getLoadHandler(DMIOnline online) {
    return online.loadHandler;
  }

  public static MapStateListener getSelfListener(DMIOnline mapGLSurfaceView) {
    return mapGLSurfaceView.selfListener;
  }

  public void setExtraListener(MapStateListener stateListener) {
    extraListener = stateListener;
  }

  public static Handler getResultHandler(DMIOnline mapGLSurfaceView) {
    return mapGLSurfaceView.resultHandler;
  }

  public static Handler getRefreshHandler(DMIOnline mapGLSurfaceView) {
    return mapGLSurfaceView.refreshHandler;
  }

  /**
   * Starts a StationSearchThread for the target coordinates and zoom, and stores it in loadThread
   * in place of the earlier thread.
   */
  private void startAnimation(double x, double y, double zoom) {
    loadThread = new StationSearchThread(this, x, y, zoom);
    loadThread.start();
  }

  /**
   * With flag true, decoding str is handed to a BitmapLoadThread. With flag false, the pending
   * bitmaps already held are arranged at once, and the result handler gets message 1 on success or
   * message 2 carrying the TrueMapException.
   */
  private void decodeAndNotify(String str, boolean flag) {
    if (flag) {
      decodeThread = new BitmapLoadThread(this, flag, str);
      decodeThread.start();
    } else {
      try {
        arrangeTiles();
        Message message = new Message();
        message.what = 1;
        resultHandler.sendMessage(message);
      } catch (TrueMapException e) {
        Message message = new Message();
        message.obj = e;
        message.what = 2;
        resultHandler.sendMessage(message);
      }
    }
  }

  @Override
  public void onComplete(boolean bool, TrueMapException truemapexception) {
    if (listener != null) {
      listener.onComplete(bool, truemapexception);
    }
  }

  @Override
  public void onResult(boolean bool, String s, TrueMapException truemapexception) {
    if (bool) {
      String str = stationData.getStationId();
      try {
        s = StationRepository.convertParam(str, getCurrentKey());
        if (dataListener != null) {
          dataListener.onCameraChanged(s);
        }
        if (extraListener != null) {
          extraListener.onResult(true, s, null);
        }
        if (listener != null) {
          listener.onResult(true, s, null);
        }
        decodeAndNotify(s, true);
      } catch (TrueMapException e1) {
        e1.printStackTrace();
        tileManager.recycleBitmaps();
        imageStatus = 2;
        requestRedraw(LoadStatus.RESULT);
        if (extraListener != null) {
          extraListener.onResult(false, null, e1);
        }
        if (listener != null) {
          listener.onResult(false, null, e1);
        }
      }
    } else {
      tileManager.recycleBitmaps();
      imageStatus = 2;
      requestRedraw(LoadStatus.RESULT);
      if (extraListener != null) {
        extraListener.onResult(false, null, truemapexception);
      }
      if (listener != null) {
        listener.onResult(false, null, truemapexception);
      }
    }
  }

  @Override
  public void onError(boolean bool, String s, TrueMapException truemapexception) {
    try {
      // Runs before the branch, so a conversion failure reaches the catch on both paths.
      decodedText = StationRepository.convertParam(stationData.getStationId(), getCurrentKey());
      if (bool) {
        prepareTiles();
        arrangeTiles();
        if (extraListener != null) {
          extraListener.onError(true, decodedText, null);
        }
        if (listener != null) {
          listener.onError(true, decodedText, null);
        }
        // postInvalidate only queues the redraw, so setting imageStatus afterwards still takes
        // effect when the view is drawn.
        requestRedraw(LoadStatus.RESULT);
        imageStatus = 3;
      } else {
        tileManager.setPrimaryBitmap(null);
        if (extraListener != null) {
          extraListener.onError(false, decodedText, truemapexception);
        }
        if (listener != null) {
          listener.onError(false, decodedText, truemapexception);
        }
        requestRedraw(LoadStatus.RESULT);
        imageStatus = 4;
      }
    } catch (TrueMapException truemapexception1) {
      imageStatus = 4;
      tileManager.setPrimaryBitmap(null);
      if (extraListener != null) {
        extraListener.onError(false, null, truemapexception1);
      }
      if (listener != null) {
        listener.onError(false, null, truemapexception1);
      }
    }
  }

  @Override
  public void onStatus(boolean flag, String s, TrueMapException truemapexception) {
  }

  /**
   * Status 1 is set only when no station id is known, so a station already on screen keeps its
   * status while the search runs. resetView with true also resets the tile manager's bitmaps
   * before the thread starts.
   */
  public void animateTo(double x, double y, double zoom) {
    if (stationData.getStationId() == null || stationData.getStationId().equals("")) {
      imageStatus = 1;
    }
    resetView(LoadStatus.LOCATE, true);
    startAnimation(x, y, zoom);
  }

  /**
   * Does the same reset as animateTo, then queries station s on a StationQueryThread that reports
   * to a new UpdateHandler, or a failed query to the refresh handler as message 2.
   */
  public void loadImage(String s) {
    if (stationData.getStationId() == null || stationData.getStationId().equals("")) {
      imageStatus = 1;
    }
    resetView(LoadStatus.LOAD, true);
    UpdateHandler updateHandler = new UpdateHandler(this, null);
    StationQueryThread stationQueryThread = new StationQueryThread(this, s, updateHandler);
    stationQueryThread.start();
  }

  /**
   * Moves to the key that StationRepository.queryPoint gives for the current station and key;
   * snapHorizontal runs the same query when the offset passes the right edge. A null answer means
   * there is no such neighbour and goes to throwStringAnlayErr.
   */
  public void loadByFirstKey() throws TrueMapException {
    setOffsetX(0);
    setOffsetY(0);
    if (stationData != null) {
      String str = StationRepository.queryPoint(stationData.getStationId(), getCurrentKey());
      if (str != null) {
        // False keeps the tile manager's pending bitmaps, which arrangeTiles, called through
        // decodeAndNotify below, places again for the new key.
        resetView(LoadStatus.NEXT, false);
        setCurrentKey(str);
        decodedText = StationRepository.convertParam(stationData.getStationId(), getCurrentKey());

        if (dataListener != null) {
          dataListener.onCameraChanged(decodedText);
        }
        decodeAndNotify(decodedText, false);
      } else {
        TrueMapException.throwStringAnlayErr();
      }
    } else {
      TrueMapException.throwNotFindImage();
    }
    requestRedraw(LoadStatus.NEXT);
  }

  /**
   * Mirror of loadByFirstKey using queryPointAlt, the query that snapHorizontal runs past the left
   * edge.
   */
  public void loadBySecondKey() throws TrueMapException {
    setOffsetX(0.0);
    setOffsetY(0.0);
    if (stationData != null) {
      String str = StationRepository.queryPointAlt(stationData.getStationId(), getCurrentKey());
      if (str != null) {
        // Keeps the pending bitmaps for the same reason as in loadByFirstKey.
        resetView(LoadStatus.PREVIOUS, false);
        setCurrentKey(str);
        decodedText = StationRepository.convertParam(stationData.getStationId(), getCurrentKey());
        if (dataListener != null) {
          dataListener.onCameraChanged(decodedText);
        }
        decodeAndNotify(decodedText, false);
      } else {
        TrueMapException.throwStringAnlayErr();
      }
    } else {
      TrueMapException.throwNotFindImage();
    }
    requestRedraw(LoadStatus.PREVIOUS);
  }

  /**
   * Queues loads for the two keys not shown and starts them. assignTileSlots needs decodedText and
   * currentKey, which onError sets just before calling this.
   */
  private void prepareTiles() throws TrueMapException {
    assignTileSlots();
    markerLayer.runTasks();
  }

  public static void applyBitmap(DMIOnline online, Bitmap bitmap) throws TrueMapException {
    online.placeBitmap(bitmap);
  }

  /**
   * Routes a decoded bitmap by which id character equals currentKey: the first goes to pending
   * slot 2, the second to 1, the third to 3. For an id "ABC" with currentKey "B", it lands in slot
   * 1. Any failure, including a short id or a null key, goes to throwStringAnlayErr.
   */
  private void placeBitmap(Bitmap bitmap) throws TrueMapException {
    try {
      TimeRecord timeRecord = StationRepository.findRecord(stationData.getStationId());
      String temp = timeRecord.getStationId();
      String k;
      String l;
      String t;
      k = temp.substring(0, 1);//第一个key
      t = temp.substring(1, 2);//第二个key
      l = temp.substring(2, 3);//第三个key
      if (currentKey.equals(k)) {
        tileManager.setPendingBitmap2(bitmap);
      } else if (currentKey.equals(t)) {
        tileManager.setPendingBitmap1(bitmap);
      } else if (currentKey.equals(l)) {
        tileManager.setPendingBitmap3(bitmap);
      }
    } catch (Exception e) {
      TrueMapException.throwStringAnlayErr();
    }
  }

  /**
   * Looks up the record for str, stores its three id characters in keys and its size in
   * MapConfig.imagePixOri, and picks the middle character, so a station opens on its centre slot
   * with a neighbour on each side. Nothing here catches an id shorter than three characters.
   */
  public void parseKeyString(String str) {
    String k;
    String l;
    String t;
    TimeRecord timeRecord = StationRepository.findRecord(str);
    currentKey = String.valueOf((timeRecord.getStationId()).charAt(1));
    String temp = timeRecord.getStationId();
    MapConfig.imagePixOri = timeRecord.getSize();
    k = temp.substring(0, 1);//第一个key
    t = temp.substring(1, 2);//第二个key
    l = temp.substring(2, 3);//第三个key
    this.keys[0] = k;
    this.keys[1] = t;
    this.keys[2] = l;
    currentKey = this.keys[1];
  }

  /**
   * Fills the primary, left and right bitmaps so the keys read left to right as keys[0], keys[1],
   * keys[2]. The first key has no left image and the last has no right one. For example, with keys
   * {A,B,C} and currentKey B, primary is pending1, left is pending2 and right is pending3. Any
   * failure inside, including a missing primary bitmap, surfaces through throwStringAnlayErr.
   */
  public void arrangeTiles() throws TrueMapException {
    try {
      String k = keys[0];
      String l = keys[1];
      String t = keys[2];
      if (getCurrentKey().equals(k)) {
        tileManager.setPrimaryBitmap(tileManager.getPendingBitmap2());
        tileManager.setRightBitmap(tileManager.getPendingBitmap1());
        tileManager.setLeftBitmap(null);
      } else if (getCurrentKey().equals(l)) {
        tileManager.setPrimaryBitmap(tileManager.getPendingBitmap1());
        tileManager.setRightBitmap(tileManager.getPendingBitmap3());
        tileManager.setLeftBitmap(tileManager.getPendingBitmap2());
      } else if (getCurrentKey().equals(t)) {
        tileManager.setPrimaryBitmap(tileManager.getPendingBitmap3());
        tileManager.setLeftBitmap(tileManager.getPendingBitmap1());
        tileManager.setRightBitmap(null);
      }
      if (tileManager.getPrimaryBitmap() == null) {
        TrueMapException.throwNotFindImage();
      }
    } catch (Exception e) {
      TrueMapException.throwStringAnlayErr();
    }
  }

  /**
   * Queues marker-layer tasks for the two keys beside currentKey, each carrying the converted
   * parameter for that key. Task index 0 takes the second key, 1 the first and 2 the third. The
   * record is found from decodedText, so the conversion must be done first.
   */
  private void assignTileSlots() throws TrueMapException {
    TimeRecord timeRecord = StationRepository.findRecord(getDecodedText());
    String temp = timeRecord.getStationId();
    String k;
    String e;
    String t;
    k = temp.substring(0, 1);//第一个key
    t = temp.substring(1, 2);//第二个key
    e = temp.substring(2, 3);//第三个key
    String m = StationRepository.convertParam(stationData.getStationId(), k);
    String h = StationRepository.convertParam(stationData.getStationId(), e);
    String s = StationRepository.convertParam(stationData.getStationId(), t);
    if (getCurrentKey().equals(k)) {
      markerLayer.addTask(s, 0);
      markerLayer.addTask(h, 2);
    } else if (getCurrentKey().equals(t)) {
      markerLayer.addTask(m, 1);
      markerLayer.addTask(h, 2);
    } else if (getCurrentKey().equals(e)) {
      markerLayer.addTask(m, 1);
      markerLayer.addTask(s, 0);
    }
  }

  /**
   * Clears the scale mode, the child views (the spinner included, which dispatchDraw adds back for
   * status 1), the overlay items and the marker-layer loading. With flag true it also resets the
   * tile manager, so callers that reuse pending bitmaps pass false.
   */
  private void resetView(String str, boolean flag) {
    setScaleMode(ScaleMode.UNSCALED);
    if (flag) {
      removeAllViews();
      tileManager.reset();
    } else {
      removeAllViews();
    }
    overlay.clearItems();
    clearMarkerLayer();
    markerLayer.reset();
  }

  /**
   * postInvalidate may be called from worker threads as well as the UI thread.
   */
  private void requestRedraw(String str) {
    postInvalidate();
  }

  private void clearMarkerLayer() {
    if (markerLayer != null) {
      markerLayer.stopLoading();
    }
  }

  /**
   * Flags the running animator as stopped and builds a fresh one for each animation. Dragging is
   * turned off before start, so panBy and settleBounds ignore touches until something turns it
   * back on.
   */
  private void startAnimator(double startX, double startY, double targetX, int idx) {
    animator.stopped = true;
    animator = new OnlineAnimator(this);
    animator.stopped = false;
    animator.start(startX, startY, targetX, idx);
    setDragEnabled(false);
    animator.start();
  }

  /**
   * Runs on finger release and picks dragState from offsetX and the image's left and right edges.
   * Within MapConfig.defaultCount past an edge the view snaps back. Further out it moves toward
   * the neighbour when the repository has one and that side's bitmap is loaded, and otherwise it
   * snaps back.
   */
  private void snapHorizontal() throws TrueMapException {// limite horizontal
    double targetX = 0;
    int WidthLeft = 0;//用来确定未显示的区域是多大
    int WidthRight = 0;
    int w = MapConfig.imagePixPart.getWidth();
    String type = getMapTypeValue();
    int ImgWidth = 0;
    int ImgHeight = 0;
    if (type == ImageKind.ORIGINAL) {
      ImgWidth = MapConfig.imagePixOri.getWidth();
      ImgHeight = MapConfig.imagePixOri.getHeight();
    } else if (type == ImageKind.COMPARISON) {
      ImgWidth = MapConfig.imageComparaPixOri.getWidth();
      ImgHeight = MapConfig.imageComparaPixOri.getHeight();
    }
    if (MapSizeHelper.isHeightLimited(this, AnchorMode.ONLINE, type)) {// height
      // equal
      double h = (double) w * (double) ImgHeight / (double) ImgWidth;
      double fac = contentView.getHeight() / h;
      double zoom = getZoom();
      WidthLeft = (int) (w * fac * zoom - contentView.getWidth()) * -1 / 2;
      WidthRight = (int) (w * fac * zoom + WidthLeft);
      // In the example this band is offsetX from 200 to 200 + defaultCount, which snaps back to
      // 200.
      if ((getOffsetX() > WidthRight - getWidth())
          && (getOffsetX() < WidthRight - getWidth() + MapConfig.defaultCount)) {// right
        dragState = 2;
        targetX = WidthRight - getWidth();
        invalidate();
      } else if (getOffsetX() < WidthLeft && getOffsetX() > WidthLeft - MapConfig.defaultCount) {// left
        dragState = 1;
        targetX = WidthLeft;
        invalidate();
      } else if (getOffsetX() < WidthLeft - MapConfig.defaultCount) {
        if ((StationRepository.queryPointAlt(stationData.getStationId(), getCurrentKey()) == null) || (tileManager.getLeftBitmap() == null)) {
          dragState = 1;
          targetX = WidthLeft;
          invalidate();
        } else {
          dragState = 3;
          targetX = WidthRight - getWidth();
          invalidate();
        }
      } else if (getOffsetX() > WidthRight - getWidth() + MapConfig.defaultCount) {
        if (StationRepository.queryPoint(stationData.getStationId(), getCurrentKey()) == null || (tileManager.getRightBitmap() == null)) {
          dragState = 2;
          targetX = WidthRight - getWidth();
          invalidate();
        } else {
          dragState = 4;
          targetX = WidthLeft;
          invalidate();
        }
      }
    } else if (!MapSizeHelper.isHeightLimited(this, AnchorMode.ONLINE, type)) {// width
      // equal
      double fac = (double) contentView.getWidth() / (double) w * getZoom();
      int ww = tileManager.getOffsetX();
      int width = (int) (w * fac + ww);
      if (getOffsetX() > width - getWidth() + 0 && getOffsetX() < width - getWidth() + MapConfig.defaultCount) {// right
        dragState = 2;
        targetX = width - getWidth();
        invalidate();
      } else if (getOffsetX() < (ww + 0) && getOffsetX() > ww - MapConfig.defaultCount) {// left
        dragState = 1;
        targetX = ww;
        invalidate();
      } else if (getOffsetX() < ww - MapConfig.defaultCount) {
        if ((StationRepository.queryPointAlt(stationData.getStationId(), getCurrentKey()) == null) || (tileManager.getLeftBitmap() == null)) {
          dragState = 1;
          targetX = ww;
          invalidate();
        } else {
          dragState = 3;
          targetX = width - getWidth();
          invalidate();
        }
      } else if (getOffsetX() > width - getWidth() + MapConfig.defaultCount) {
        if (StationRepository.queryPoint(stationData.getStationId(), getCurrentKey()) == null || (tileManager.getRightBitmap() == null)) {
          dragState = 2;
          targetX = width - getWidth();
          invalidate();
        } else {
          dragState = 4;
          targetX = ww;
          invalidate();
        }
      }
    }
    // A snap-back (1 or 2) passes 0 as the second start argument. States 3 and 4 pass the view
    // width plus defaultCount minus twice the tile origin.
    if (dragState == 1) {//捕捉到左侧
      startAnimator(getOffsetX(), 0, targetX, 1);
      dragState = 0;
    } else if (dragState == 2) {//捕捉到右侧
      startAnimator(getOffsetX(), 0, targetX, 2);
      dragState = 0;
    } else if (dragState == 3) {//向右拖拽出边界
      startAnimator(getOffsetX(), getWidth() + MapConfig.defaultCount - tileManager.getOffsetX() * 2, targetX, 3);
      dragState = 0;
    } else if (dragState == 4) {//向左拖拽出边界
      startAnimator(getOffsetX(), getWidth() + MapConfig.defaultCount - tileManager.getOffsetX() * 2, targetX, 4);
      dragState = 0;
    }
  }

  /**
   * Unlike snapHorizontal, this clamps offsetY at once without animating. It runs on every pan
   * move as well as on release. With the numbers above at zoom 1, the drawn height equals the
   * view's 800, so offsetY is pinned to 0; at zoom 2 it may range from -400 to 400.
   */
  private void clampVertical() {
    double targetY = 0;
    int HeightTop = 0;//y方向的限制
    int HeightBottom = 0;
    int w = MapConfig.imagePixPart.getWidth();
    String type = getMapTypeValue();
    int ImgWidth = 0;
    int ImgHeight = 0;
    if (type == ImageKind.ORIGINAL) {
      ImgWidth = MapConfig.imagePixOri.getWidth();
      ImgHeight = MapConfig.imagePixOri.getHeight();
    } else if (type == ImageKind.COMPARISON) {
      ImgWidth = MapConfig.imageComparaPixOri.getWidth();
      ImgHeight = MapConfig.imageComparaPixOri.getHeight();
    }
    if (MapSizeHelper.isHeightLimited(this, AnchorMode.ONLINE, type)) {// height
      // equal
      double h = (double) w * (double) ImgHeight / (double) ImgWidth;
      double fac = contentView.getHeight() / h;
      double zoom = getZoom();
      HeightTop = (int) (h * fac * zoom - contentView.getHeight()) * -1 / 2;
      HeightBottom = (int) (h * fac * zoom + HeightTop);
      if (getOffsetY() > HeightBottom - getHeight()) {// bottom
        targetY = HeightBottom - getHeight();
        setOffsetY(targetY);
        invalidate();
      } else if (getOffsetY() < HeightTop) {// top
        targetY = HeightTop;
        setOffsetY(targetY);
        invalidate();
      }
    } else if (!MapSizeHelper.isHeightLimited(this, AnchorMode.ONLINE, type)) {// width
      // equal
      double fac = (double) contentView.getWidth() / (double) w * getZoom();
      int hh = tileManager.getOffsetY();
      // Drawn height is the part's aspect height times fac, shifted by the tile origin hh.
      int height = (int) ((double) w * ImgHeight / ImgWidth * fac + hh);
      if (getOffsetY() > height - getHeight()) {// bottom
        targetY = height - getHeight();
        setOffsetY(targetY);
        invalidate();
      } else if (getOffsetY() < hh) {// top
        targetY = hh;
        setOffsetY(targetY);
        invalidate();
      }
    }
  }

  /**
   * Catches the TrueMapException from the repository queries, so a release never throws out of
   * onTouch.
   */
  private void settleBounds() {// 边界问题处理
    try {
      if (isDragEnabled()) {
        snapHorizontal();
        clampVertical();
      }
    } catch (TrueMapException e) {
      e.printStackTrace();
    }
  }

  /**
   * Content follows the finger, so offsets drop by the delta. Vertical moves are clamped at once;
   * horizontal ones wait for release, so the user can drag into the snap bands past an edge.
   */
  private void panBy(double x, double y) {
    if (isDragEnabled()) {
      setOffsetX(getOffsetX() - x);
      setOffsetY(getOffsetY() - y);
      clampVertical();
      // Layout and tile scheduling need an image; before one exists, only the offsets change.
      if (tileManager.getPrimaryBitmap() != null) {
        updateOffsets();
      }
      if (tileManager.getPrimaryBitmap() != null) {
        markerLayer.scheduleTiles();
      }
    }
  }

  public OverlayManager getOverlayManager() {
    return overlay;
  }

  /**
   * Built by StationRepository from the current station.
   */
  public StationInfo getStationInfo() {
    StationInfo stationInfo = new StationInfo();
    stationInfo = StationRepository.toStationInfo(stationData);
    return stationInfo;
  }

  /**
   * Only a change is reported. dataListener gets the zoom as a fraction of the ceiling on a log
   * scale: with a rate of 2 and a power of 3, zoom 4 reports 2/3 and the cap of 8 reports 1.
   */
  public void setZoom(double zoom) {
    if (this.zoom != zoom) {
      this.zoom = zoom;
      double Zoomratio = (Math.log10(zoom) / Math.log10(MapConfig.zoomScaleRate)) / maxZoomPower;
      if (dataListener != null) {
        dataListener.onZoomChanged(Zoomratio);
      }
    }
  }

  public double getZoom() {
    return zoom;
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    sizeChanged = true;
    invalidate();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {

  }

  public double getSavedX() {
    return savedX;
  }

  public double getSavedY() {
    return savedY;
  }

  /**
   * Recomputes the tile layout, copies its origin and repositions the overlay items. It needs the
   * OverlayManager from startLoading.
   */
  private void updateOffsets() {
    tileManager.updateLayout(true);
    savedX = tileManager.getOffsetX();
    savedY = tileManager.getOffsetY();
    getOverlayManager().layoutItems();
  }

  public boolean isDragEnabled() {
    return dragEnabled;
  }

  public void setDragEnabled(boolean b) {
    dragEnabled = b;
  }

  @Override
  public void dispatchDraw(Canvas c) {

    try {
      if (tileManager.getPrimaryBitmap() != null) {
        if (progressBar.getParent() == this) {
          removeView(progressBar);
        }
        updateOffsets();
        // An orientation change counts as a size change, so bounds are applied again for the new
        // shape.
        if (getResources().getConfiguration().orientation != lastOrientation) {
          sizeChanged = true;
        }
        lastOrientation = getResources().getConfiguration().orientation;
        if (sizeChanged) {
          settleBounds();
          sizeChanged = false;
        }
      } else {
        switch (imageStatus) {
          case 2:
          case 4:
            if (progressBar.getParent() == this) {
              removeView(progressBar);
            }
            InputStream noImageStream = TrueVisionOffline.class.getResourceAsStream("/image/noimage.png");
            Bitmap bitmapnoimage = BitmapFactory.decodeStream(noImageStream);
            noImageStream.close();
            Rect rect2 = new Rect(0, 0, bitmapnoimage.getWidth(), bitmapnoimage.getHeight());
            Rect rect3 = new Rect(0, 0, getWidth(), getHeight());
            c.drawBitmap(bitmapnoimage, rect2, rect3, null);
            break;
          case 1:
            if (progressBar.getParent() != this) {//再次显示
              addView(progressBar);
            }
            // Centres a 100-pixel square at half of getRight() and getBottom(), only after a size
            // change, since onLayout never places it.
            if (sizeChanged) {//第一次调进度条
              int nRight = this.getRight();
              int nBottom = this.getBottom();
              int l = nRight / 2 - 50;
              int r = nRight / 2 + 50;
              int t = nBottom / 2 - 50;
              int b = nBottom / 2 + 50;
              progressBar.layout(l, t, r, b);
            }
            InputStream loadingStream = TrueVisionOffline.class.getResourceAsStream("/image/noimageonline.png");
            Bitmap bitmaploading = BitmapFactory.decodeStream(loadingStream);
            loadingStream.close();
            Rect rect4 = new Rect(0, 0, bitmaploading.getWidth(), bitmaploading.getHeight());
            Rect rect5 = new Rect(0, 0, getWidth(), getHeight());
            c.drawBitmap(bitmaploading, rect4, rect5, null);
            sizeChanged = false;
            break;
          case 0:
            InputStream aStream = TrueVisionOffline.class.getResourceAsStream("/image/noimageonline.png");
            Bitmap aBitmap = BitmapFactory.decodeStream(aStream);
            aStream.close();
            Rect bRect = new Rect(0, 0, aBitmap.getWidth(), aBitmap.getHeight());
            Rect cRect = new Rect(0, 0, getWidth(), getHeight());
            c.drawBitmap(aBitmap, bRect, cRect, null);
            break;
        }
      }
      // Children such as the spinner are drawn after, and so over, whatever was painted above.
      super.dispatchDraw(c);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getMapTypeValue() {
    return mapType;
  }

  public void setOffsetX(double offsetX) {
    this.offsetX = offsetX;
  }

  public double getOffsetX() {
    return offsetX;
  }

  private void setOffsetY(double offsetY) {
    this.offsetY = offsetY;
  }

  public double getOffsetY() {
    return offsetY;
  }

  private void setScaleMode(int mode) {
    scaleMode = mode;
  }

  public int getScaleMode() {
    return scaleMode;
  }

  public void setMapType(String str) {
    mapType = str.intern();
  }

  private void setCurrentKey(String key) {
    currentKey = key;
  }

  public String getCurrentKey() {
    return currentKey;
  }

  public String getDecodedText() {
    return decodedText;
  }

  /**
   * Image id of the current station and key, the name its tiles are requested under.
   */
  public String getUrl() throws TrueMapException {
    return StationRepository.convertParam(stationData.getStationId(), getCurrentKey());
  }

  /**
   * Level of the tiles drawn over the preview picture: the full-resolution level of the image
   * kind (level 0 is the preview itself).
   */
  public int getCurrentLevel() {
    return MapSizeHelper.getZoomLevel(mapType);
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    return false;
  }

  /**
   * Maps a touch to image coordinates: TapX and TapY add the scroll offset and subtract the tile
   * origin, and the ratios divide by the drawn size. Example with the width limited: view left 0,
   * touch x 300, offsetX 100 and tile origin 0 give TapX 400 and ratioX 400/1200, about 0.33, for
   * a 1200-pixel view.
   */
  private DialogCallback toMapEvent(MotionEvent e) {
    double TapX = 0;//根据底图放大缩小，TapX,TapY以基准底图为坐标系的Px坐标；
    double TapY = 0;
    double ratioX = 0;//以图块展示位置为坐标系的比例坐标系
    double ratioY = 0;
    float x = e.getX();
    float y = e.getY();
    int w = MapConfig.imagePixPart.getWidth();
    int h = MapConfig.imagePixPart.getHeight();
    int ImgW = 0;
    int ImgH = 0;
    String type = getMapTypeValue();
    if (type == ImageKind.ORIGINAL) {
      ImgW = MapConfig.imagePixOri.getWidth();
      ImgH = MapConfig.imagePixOri.getHeight();
    } else if (type == ImageKind.COMPARISON) {
      ImgW = MapConfig.imageComparaPixOri.getWidth();
      ImgH = MapConfig.imageComparaPixOri.getHeight();
    }
    if (MapSizeHelper.isHeightLimited(this, AnchorMode.ONLINE, type)) {// 高度一致
      double fac = (double) contentView.getHeight() / ((double) h * (double) ImgH / (double) ImgW) * getZoom();
      TapX = (x - getLeft() + getOffsetX() - tileManager.getOffsetX());
      TapY = (y - getTop() + getOffsetY() - tileManager.getOffsetY());
      ratioX = TapX / (fac * w);
      ratioY = TapY / (getHeight() * getZoom());
    } else if (!MapSizeHelper.isHeightLimited(this, AnchorMode.ONLINE, type)) {// 宽度一致
      double fac = (double) contentView.getWidth() / (double) w;
      double pt = fac * getZoom();
      TapX = (x - getLeft() + getOffsetX() - tileManager.getOffsetX());
      TapY = (y - getTop() + getOffsetY() - tileManager.getOffsetY());
      ratioX = TapX / (getWidth() * getZoom());
      ratioY = TapY / (w * (double) ImgH / (double) ImgW * pt);
    }
    // Carries the event, the image coordinates, the ratios and the raw touch point.
    return new DialogCallback(e, TapX, TapY, ratioX, ratioY, e.getX(), e.getY());
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    DialogCallback mapLocationEvent = toMapEvent(e);
    if (touchListener != null) {
      touchListener.onEnd(mapLocationEvent);
    }
    return false;
  }

  /**
   * Receives the mapped events: onStart from onDown, onEnd from a confirmed single tap, onMove
   * from a fling and onTap from a long press. Each call is skipped while it is null.
   */
  private PendingTask touchListener;

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    DialogCallback startEvent = toMapEvent(e1);
    DialogCallback endEvent = toMapEvent(e2);
    if (touchListener != null) {
      touchListener.onMove(startEvent, endEvent, velocityX, velocityY);
    }
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    DialogCallback locationEvent = toMapEvent(e);
    if (touchListener != null) {
      touchListener.onTap(locationEvent);
    }
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent arg0) {
    return false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    int p = event.getPointerCount();
    int action = event.getAction();
    if (p == 2 && event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
      int keep = 1 - event.getActionIndex();
      lastTouchX = event.getX(keep);
      lastTouchY = event.getY(keep);
    }
    if (p == 1) {// 拖拽
      switch (action) {
        case MotionEvent.ACTION_MOVE:
          float newX = event.getX();
          float newY = event.getY();
          float deltaX = newX - lastTouchX;
          float deltaY = newY - lastTouchY;
          double trueDeltaX = (deltaX);
          double trueDeltaY = (deltaY);
          panBy(trueDeltaX, trueDeltaY);
          lastTouchX = newX;
          lastTouchY = newY;
          break;
        // Records the start point, so the first move's delta counts from touch-down and not from
        // an earlier gesture.
        case MotionEvent.ACTION_DOWN:
          lastTouchX = event.getX();
          lastTouchY = event.getY();
          break;
        case MotionEvent.ACTION_UP:
          settleBounds();
          break;
      }
    } else if (p == 2 && pinchEnabled) {
      float x1 = event.getX(0);
      float y1 = event.getY(0);
      float x2 = event.getX(1);
      float y2 = event.getY(1);
      float newSpan = (float) distance(x1, x2, y1, y2);
      switch (action) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_2_DOWN:
          startSpan = newSpan;
          break;
        case MotionEvent.ACTION_POINTER_UP:
          break;
        case MotionEvent.ACTION_MOVE:
          float nx1 = event.getX(0);
          float ny1 = event.getY(0);
          float nx2 = event.getX(1);
          float ny2 = event.getY(1);
          float nspan = (float) distance(nx1, nx2, ny1, ny2);
          // Example: zoom 1.5 with startSpan 200 and a current span of 300 gives 2.25 before
          // clamping.
          double nzoom = (getZoom() * nspan / (startSpan));
          if (nzoom >= Math.pow(MapConfig.zoomScaleRate, maxZoomPower)) {
            setZoom(Math.pow(MapConfig.zoomScaleRate, maxZoomPower));
            invalidate();
          } else if (nzoom < 1) {
            setZoom(1);
            invalidate();
          } else {
            setZoom(nzoom);
            // Offsets scale by the same ratio so the position tracks the zoom. At either clamp the
            // offsets stay unchanged.
            setOffsetX(getOffsetX() * nspan / (startSpan));
            setOffsetY(getOffsetY() * nspan / (startSpan));
            invalidate();
          }
          startSpan = nspan;
          break;
      }
    }
    return this.gestureDetector.onTouchEvent(event);
  }

  /**
   * Euclidean distance; note the argument order is x1, x2, y1, y2.
   */
  private float distance(float x1, float x2, float y1, float y2) {
    return (float) Math.pow(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2), 0.5);
  }

  @Override
  public boolean onDown(MotionEvent e) {
    DialogCallback mapLocationEvent = toMapEvent(e);
    if (touchListener != null) {
      touchListener.onStart(mapLocationEvent);
    }
    return false;
  }

}
