/*
 * Displays one panorama station in a GLSurfaceView: it turns touch gestures into camera rotation
 * and pinch zoom, takes station updates through update(), and lays out arrows, markers, spots and
 * route heading for the renderer. Every change to GL state is wrapped in a task object that
 * receives this view and is passed to queueEvent, so it runs on the GL thread; timed work goes
 * through delayHandler and pendingHandler. drawFrame runs renderFrame, which splits the image,
 * rebuilds overlays and requests tiles from the TileCacheManager given to
 * setRemoteResourceManager. The static accessors give those task and handler classes the live
 * private fields. setRemoteResourceManager, setPanoramaVisibilityListener and the renderer must
 * exist before station data arrives, since update and renderFrame use them without null checks.
 */
package com.qualelin.panorama.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.qualelin.TV.Station.Marker;
import com.qualelin.entity.LDRoute;
import com.qualelin.entity.LDRoutePoint;
import com.qualelin.truevision.ClickStreetViewListener;
import com.qualelin.truevision.OnReturnJointListener;
import com.qualelin.truevision.PreloadDataListener;
import com.qualelin.truevision.StreetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.ArrowPoint;
import unnamed.BearingCalculator;
import unnamed.LocatedMarker;
import unnamed.Station;
import unnamed.Marker2;
import unnamed.MapDataFacade;
import unnamed.SurfaceMessageHandler;
import unnamed.RenderRequester;
import unnamed.PointsUpdater;
import unnamed.OverlayUpdater;
import unnamed.RenderTask;
import unnamed.IndexUpdater;
import unnamed.JointLoader;
import unnamed.SnapshotTask;
import unnamed.RendererIndexTask;
import unnamed.ThumbnailLoader;
import unnamed.RendererIndexTaskAlt;
import unnamed.RendererRefreshTask;
import unnamed.PreviewLoader;
import unnamed.GlWrapperProvider;
import unnamed.MeshUpdateTask;
import unnamed.BitmapArrayTask;
import unnamed.ReleaseTask;
import unnamed.ClearTask;
import unnamed.BitmapTask;
import unnamed.ImageInfo;
import unnamed.TileCacheManager;
import unnamed.MarkerComparator;
import unnamed.ArrowComparator;
import unnamed.FlingTask;
import unnamed.ViewController;
import unnamed.PanoramaEventListener;
import unnamed.RouteCallback;
import unnamed.DataListener;
import unnamed.SpotListener;
import unnamed.RenderListener;
import unnamed.LoadListener;
import unnamed.FirstPanoPicListener;
import unnamed.PanoramaObserver;
import unnamed.Constants;
import unnamed.TileRegistry;
import unnamed.TouchPoints;
import unnamed.TileMath;
import unnamed.TileIndex;
import unnamed.Vector2f;
import unnamed.Rotation3f;
import unnamed.PanoramaCamera2;

/**
 * Its own GestureDetector calls it back as the OnGestureListener; update() takes Station
 * notifications whenever this view is registered as an Observer.
 */
public class PLSurfaceView extends GLSurfaceView implements GestureDetector.OnGestureListener, Observer {

    /**
     * Told onLoadStarted and onLoadFinished from update() and onImageReady from renderFrame; those
     * paths do not check it for null.
     */
    private ViewController viewController;
    
    /**
     * Only stored here and read back through preloadListenerOf.
     */
    private PreloadDataListener preloadListener;

    private RenderListener renderListener;

    /** Told onLoaded after a tile has been put on the panorama. */
    private LoadListener emptyEventListener;

    /** Told once per station when its first preview has been drawn. */
    private FirstPanoPicListener firstPicLoadListener;

    /** While false no arrows are shown, so nothing can be walked to. */
    private boolean moveEnabled = true;

    /** The OpenGL renderer drawing the panorama. */
    private Constants renderer;

    public Object lock = new Object();

    private GestureDetector gestureDetector;
    private DataListener dataListener;
    /**
     * Model set by setRemoteResourceManager; renderFrame asks it for every visible tile when the
     * level is above 2.
     */
    private TileCacheManager panoramaModel;
    private PanoramaObserver panoramaObserver;
    private com.qualelin.truevision.ClickStreetViewListener clickListener;
    private Context context;
    private PanoramaEventListener callback;
    private OnReturnJointListener returnListener;
    private SpotListener spotListener;
    private RouteCallback routeCallback;
    public boolean refreshing = false;
    public boolean needsRefresh = false;
    public boolean isSwitchingStation = false;
    private Handler mainHandler = new Handler();
    /**
     * 0 when no finger is down, 1 after ACTION_DOWN, 2 while two pointers pinch; only 2 makes
     * ACTION_MOVE zoom.
     */
    private int touchMode = 0;
    public boolean routeModeEnabled = false;
    public int renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

    /** Titles of the arrows currently shown, in display order. */
    private List titles;

    /**
     * Told onTap when a single tap hits no arrow, before clickListener.
     */
    private PanoramaEventListener tapListener;

    /**
     * Written and read only through setSnapshot and getSnapshot.
     */
    private Bitmap snapshotBitmap;

    /**
     * Initialize a PLSurfaceView
     * 
     * @param context
     */
    public PLSurfaceView(Context context) {
        // Both constructors do the same setup: a gesture detector that calls back into this view,
        // the media-overlay z-order, then initRenderer. Android needs the z-order set before the
        // view's window is attached, which is why it happens here.
        super(context);
        this.context = context;
        // The detector sees events only when onTouchEvent hands them over, after the pinch
        // handling there.
        gestureDetector = new GestureDetector(this);

        if (StreetView.isSetZOrderMediaOverlay) {
            setZOrderMediaOverlay(true);
        } else {
            setZOrderMediaOverlay(false);
        }
        initRenderer();
    }

    /**
     * Inflate a PLSurfaceView
     * 
     * @param context
     * @param attrs
     */
    public PLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(this);

        if (StreetView.isSetZOrderMediaOverlay) {
            setZOrderMediaOverlay(true);
        } else {
            setZOrderMediaOverlay(false);
        }
        initRenderer();
    }

    /**
     * These static accessors return the live fields rather than copies, so the task and handler
     * classes that call them work on the view's current state.
     */
    public static PanoramaEventListener getPathListener(PLSurfaceView view) {
        return view.tapListener;
    }

    public static Context contextOf(PLSurfaceView view) {
        return view.context;
    }

    public static Constants getRenderer(PLSurfaceView view) {
        return view.renderer;
    }

    public static Station panoramaDataOf(PLSurfaceView view) {
        return view.panoramaData;
    }

    public static Handler mainHandlerOf(PLSurfaceView view) {
        return view.mainHandler;
    }

    public static List getPathList(PLSurfaceView view) {
        return view.titles;
    }

    /**
     * surfaceFlag is read and written only through this pair; nothing else in the view uses it.
     */
    public static void setSwitched(PLSurfaceView view, boolean flag) {
        view.surfaceFlag = flag;
    }

    public static boolean isStopped(PLSurfaceView view) {
        return view.surfaceFlag;
    }

    public static void setSnapshot(PLSurfaceView view, Bitmap bitmap) {
        view.snapshotBitmap = bitmap;
    }

    public static Bitmap getSnapshot(PLSurfaceView view) {
        return view.snapshotBitmap;
    }

    public static PanoramaEventListener callbackOf(PLSurfaceView view) {
        return view.callback;
    }

    public static RouteCallback getMarkerListener(PLSurfaceView view) {
        return view.routeCallback;
    }

    public static PreloadDataListener preloadListenerOf(PLSurfaceView view) {
        return view.preloadListener;
    }

    public static LoadListener getEmptyEventListener(PLSurfaceView view) {
        return view.emptyEventListener;
    }

    public static FirstPanoPicListener getFirstPicLoadListener(PLSurfaceView view) {
        return view.firstPicLoadListener;
    }

    public static OnReturnJointListener getJointsListener(PLSurfaceView view) {
        return view.returnListener;
    }

    public static List getPendingData(PLSurfaceView view) {
        return view.spots;
    }

    public static Handler pendingHandlerOf(PLSurfaceView view) {
        return view.pendingHandler;
    }

    /**
     * Places the surface on top of its window or not.
     * 
     * @param flag
     */
    @Override
	public void setZOrderOnTop(boolean flag) {
        // Both branches pass the flag on to the superclass unchanged.
        if (flag) {
            super.setZOrderOnTop(true);
        } else {
            super.setZOrderOnTop(false);
        }
    }

    /**
     * Queue a refresh on the renderer thread.
     */
    public void refreshView() {
        // The task runs on the GL thread; this method does not call requestRender, so in
        // RENDERMODE_WHEN_DIRTY it is drawn at the next render request.
        queueEvent(new RendererRefreshTask(this));
    }

    /**
     * Calculate distance between two points
     * 
     * @param x
     * @param y
     * @param x1
     * @param y1
     * @return
     */
    private float calcDist(float x, float y, float x1, float y1) {
        // Computes sqrt((x - y)^2 + (x1 - y1)^2), so callers pass both x coordinates first and
        // then both y coordinates. Example: pointers at (0,0) and (3,4) give calcDist(0, 3, 0, 4)
        // = sqrt(9 + 16) = 5.
        return (float) Math
                .pow(Math.pow(x - y, 2) + Math.pow(x1 - y1, 2), 0.5);
    }

    // Touch position for the start
    protected Vector2f startPoint;
    // Touch position for the end
    protected Vector2f endPoint;
    // Is there an gesture happening?
    protected boolean gestureActive;

    /** The currently loaded station data. */
    private Station panoramaData;

    /**
     * Set the dataListener in charge of delivering data to this widget.
     * 
     * @param listener
     */
    public void setPanoramaEventListener(DataListener listener) {
        // The listener gets tile requests, heading and angle changes; setAngle and panBy
        // call it with no null check, so set it before using them.
        this.dataListener = listener;
    }

    /**
     * Set the main click listener to get notified on tapping.
     * 
     * @param listener
     */
    public void setClickListener(com.qualelin.truevision.ClickStreetViewListener listener) {
        this.clickListener = listener;
    }

    /**
     * @param callback
     */
    public void setCallback(PanoramaEventListener callback) {
        this.callback = callback;
    }

    /**
     * Register the SpotListener to receive the sorted markers.
     * 
     * @param listener
     */
    public void setMarkerLayoutListener(SpotListener listener) {
        this.spotListener = listener;
    }

    /**
     * Register the RouteCallback to receive the screen points of the markers while scrolling.
     * 
     * @param callback
     */
    public void setPanoramaViewListener(RouteCallback callback) {
        this.routeCallback = callback;
    }

    /**
     * Register the RenderListener to get notified on zoom changes.
     * 
     * @param listener
     */
    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    public void setEmptyEventListener(LoadListener listener) {
        this.emptyEventListener = listener;
    }

    public void setFirstPicLoadListener(FirstPanoPicListener listener) {
        this.firstPicLoadListener = listener;
    }

    /**
     * Register the OnReturnJointListener in to get the click joint.
     * 
     * @param listener
     */
    public void setJointsListener(OnReturnJointListener listener) {
        this.returnListener = listener;
    }

    /**
     * @param tapListener
     */
    public void setStationFetchListener(PanoramaEventListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Extract the current frame from the renderer to a Bitmap.
     * 
     * @return the framebuffer buffer for the current view as a Bitmap
     */
    public Bitmap savePixels() {
        // Runs on the calling thread rather than through queueEvent, and always reads a 400 by 400
        // region at the origin whatever the view size.
        return renderer.captureBitmap(0, 0, 400, 400);
    }

    /**
     * Remove all the data such as images, markers and arrows, from the
     * renderer.
     */
    public void clearPanorama() {
        // Queued on the GL thread with no render request of its own.
        queueEvent(new ClearTask(this));
    }

    /**
     * Reset camera.
     */
    public void release() {
        // The render request makes the queued reset show up in RENDERMODE_WHEN_DIRTY;
        // GLSurfaceView runs queued events before it draws the next frame.
        queueEvent(new ReleaseTask(this));
        requestRender();
    }

    /** Handler passed to the renderer. */
    private Handler pendingHandler = new SurfaceMessageHandler(this);

    /** Handler for delayed and timed tasks. */
    public Handler delayHandler = new Handler();

    /**
     * Zoom into the current view.
     */
    public void zoomIn() {
        // Changes the zoom directly on the calling thread, not through queueEvent, then notifies
        // renderListener and requests a frame; zoomOut below follows the same order.
        renderer.zoomIn();
        if (renderListener != null) {
            renderListener.onZoomChanged();
        }
        requestRender();
    }

    /**
     * Zoom out from the current view.
     */
    public void zoomOut() {
        renderer.zoomOut();
        if (renderListener != null) {
            renderListener.onZoomChanged();
        }
        requestRender();
    }

    /**
     * Zoom to level 1 (widest) to 4.
     */
    public void setZoom(int level) {
        renderer.setZoomLevel(level);
        if (renderListener != null) {
            renderListener.onZoomChanged();
        }
        requestRender();
    }

    /**
     * Hide the arrows so that no other station can be walked to.
     */
    public void disableMove() {
        moveEnabled = false;
        showArrows(new ArrayList(), 0);
        requestRender();
    }

    /**
     * Show the arrows of the current station again.
     */
    public void enableMove() {
        moveEnabled = true;
        if (panoramaData != null) {
            applyPanoramaState(panoramaData);
        }
    }

    /**
     * Set the ViewController to use.
     * 
     * @param newController
     */
    public void setPanoramaVisibilityListener(ViewController newController) {
        viewController = newController;
    }

    public void resetView() {
        // Queues ClearTask on the GL thread and does not request a render.
        queueEvent(new ClearTask(this));
    }

    /**
     * Initializes the renderer with settings for this PLSurfaceView and
     * registers a new OpenGL renderer.
     */
    public void initRenderer() {
        // GLSurfaceView allows setRenderer only once and setRenderMode only after it, so calling
        // this public method again on a constructed view throws.
        renderer = new Constants(context);

        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setGLWrapper(new GlWrapperProvider(this));
        // The arrow title list is created here and rebuilt by showArrows; taps and centre picks
        // index into it.
        titles = new ArrayList();
        renderer.setHandler(pendingHandler);
    }

    /**
     * Computes the tiles covered by the current view matrix.
     * 
     * @return the tiles covered by the current view
     */
    List readRotation() {
        // Always returns TileMath.tilesCovering for the current view matrix; updateMarkers,
        // renderFrame, setAngle and panBy use this list to register or request tiles.
        float[] rotationMatrix = renderer.getViewMatrix();
        if (Constants.tileMode == 100) {
            TileMath.tilesCovering(rotationMatrix);
        } else {
            TileMath.tilesCoveringLevel(TileMath.levelLayout(3), rotationMatrix);
        }
        return TileMath.tilesCovering(rotationMatrix);
    }

    /**
     * Registers the tiles of the current view and reports newly needed ones.
     */
    public void updateMarkers() {
        // With tileMode 101 every visible tile is added to TileRegistry. With tileMode 100 only
        // the result of filterNewTiles goes to dataListener, and an empty result sends nothing.
        if (Constants.tileMode == 101) {
            List tiles = readRotation();
            List levelTiles = TileRegistry.tilesForLevel(tiles, renderer.getTileLevel());
            TileRegistry.addTiles(tiles);
            levelTiles.size();
        } else if (Constants.tileMode == 100) {
            List list = TileRegistry.filterNewTiles(readRotation());
            if (list.size() > 0 && dataListener != null) {
                dataListener.onTilesRequested(list);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int w1, int h1) {
        // Only invalidates; the GL viewport size is left to the renderer's own surface callbacks.
        invalidate();
    }

    /**
     * Reset to 0 on every ACTION_DOWN; the locals with the same names in onTouchEvent shadow them.
     */
    private float startX;
    private float startY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float startY = event.getY();
        float startX = event.getX();

        renderer.getVisiblePoints();

        // ACTION_MASK strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever pointer changes.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchMode = 1;
            // Sets the rotation start point that onScroll's later moves continue from.
            handleTouchDown(event);

            this.startX = 0;
            this.startY = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // The ratio of the new finger distance to the last one chooses one zoom step per move
            // event, however large the change: last 200 and now 250 give ds = 1.25, so zoomOut
            // once. Storing the new distance makes the next event compare against this one.
            if (touchMode == 2) {
                float x = event.getX(0);
                float y = event.getY(0);
                float distanceTmp = calcDist(x, event.getX(1), y,
                        event.getY(1));
                double ds = distanceTmp / lastPinchDistance;
                if (ds > 1) {
                    zoomOut();
                } else if (ds < 1) {
                    zoomIn();
                }
                lastPinchDistance = distanceTmp;
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN: {
            float x = event.getX(0);
            float y = event.getY(0);
            // Takes the starting distance between pointers 0 and 1 as soon as the second finger
            // lands, before any move.
            lastPinchDistance = calcDist(x, event.getX(1), y,
                    event.getY(1));
            touchMode = 2;
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
        // Lifting any pointer ends the pinch, and it does not resume until another pointer goes
        // down.
        case MotionEvent.ACTION_UP:
            touchMode = 0;
            break;
        default:
            break;
        }
        // Every event also reaches the detector after the pinch handling; its return value is
        // ignored and true is always returned, so the rest of the gesture keeps arriving.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Forwards a touch down event. Relevant for rotation.
     * 
     * @param event the MotionEvent that has been intercepted
     */
    public void handleTouchDown(MotionEvent event) {
        startGesture(TouchPoints.pointsFromEventDefault(event, context), event);
    }

    /**
     * Forwards a touch move event. Relevant for rotation.
     * 
     * @param dX The shift on the x axis
     * @param dY The shift on the y axis
     */
    public void handleDrag(float dX, float dY) {
        // Not called within this view; it rotates with continueGesture's fixed amount of 5.
        continueGesture(TouchPoints.pointFromCoords(dX, dY, context));
    }

    /**
     * Rotation handling for a move event.
     * 
     * @param event the MotionEvent that has been intercepted
     * @param amount the rotation factor
     */
    public void handleTouchZoom(MotionEvent event, float amount) {
        // onScroll calls this with amount 10 and the latest scroll event.
        moveGesture(TouchPoints.pointsFromEventDefault(event, context), amount);
    }

    private float lastPinchDistance;

    /**
     * Start the processing of a gesture for rotation.
     * 
     * @param coordinates
     */
    protected void startGesture(List coordinates, MotionEvent event) {
        // Points that fail allOnActivity leave gestureActive and startPoint as they were;
        // otherwise endPoint starts equal to startPoint.
        if (TouchPoints.allOnActivity(coordinates, context)) {
            gestureActive = true;
            startPoint = TouchPoints.firstTileIn(coordinates, context);
            endPoint = (Vector2f) startPoint.copy();
        }
    }

    protected void continueGesture(List coordinates) {
        moveGesture(coordinates, 5f);
    }

    /**
     * Rotate the panorama by calculating the deltas for the rotation.
     * 
     * @param coordinates the points from the touch event
     * @param amount the rotation factor
     */
    protected void moveGesture(List coordinates, float amount) {
        // Needs startPoint from an earlier accepted startGesture. The drag limit is amount divided
        // by the renderer's rotation factor, for example 10 / 2 = 5. startPoint then moves to
        // endPoint, so each call rotates only by the latest step, and updateMarkers handles tiles
        // that have just come into view.
        if (TouchPoints.allOnActivity(coordinates, context)) {
            // Update the end point
            endPoint = TouchPoints.firstTileIn(coordinates, context);

            // Max delta for rotation
            float maxRot = amount / renderer.getRotationFactor();

            renderer.camera.drag(startPoint, endPoint, maxRot);

            // Keep track of where we were so the next move continues from here
            startPoint = (Vector2f) endPoint.copy();

            updateMarkers();
        }
    }

    /**
     * Order matters here: split and queue the image, clear the tile registry, rebuild arrows (not
     * in route mode), turn toward the route, update currentSpot, refresh markers and spots, then
     * register the visible tiles and request their tiles at this level.
     */
    private void renderFrame(Bitmap bm, ImageInfo pfr, int level) {

        viewController.onImageReady();
        // The six bitmaps are passed to the GL thread through showBitmaps, which also requests a
        // render.
        Bitmap[] splitIntoSix2 = MapDataFacade.splitIntoSixTiles(bm);
        showBitmaps(splitIntoSix2);

        // Cleared so that the visible tiles added again further down are all that is registered
        // for this image.
        TileRegistry.clearTiles();

        // In route mode the arrows already shown stay as they are; with moving disabled none are
        // shown.
        if (!routeMode && moveEnabled) {
            applyPanoramaState(this.panoramaData);
        }

        // Turn the view along the route at the nearest route point
        int centeri = findNearestRoutePoint();
        // Needs at least two route points. It uses the segment from the nearest point to the next
        // one, or from the one before to the last when the nearest is last: with 5 points and
        // centeri 4 the segment is 3 to 4.
        if (centeri > -1 && routePoints != null && routePoints.size() > 1) {
            Rotation3f rot = new Rotation3f();
            rot.x = 0;
            rot.y = 0;
            rot.z = 0;
            LDRoutePoint point_nor = null, point = null;
            if (centeri < routePoints.size() - 1) {
                point_nor = (LDRoutePoint) routePoints.get(centeri);
                point = (LDRoutePoint) routePoints.get(centeri + 1);
            } else {
                point_nor = (LDRoutePoint) routePoints.get(centeri - 1);
                point = (LDRoutePoint) routePoints.get(centeri);
            }

            double bearing_nor = BearingCalculator.calculateBearing(
                    point_nor.getLongitude(), point_nor.getLatitude(), point
                            .getLongitude(), point.getLatitude());
            // The segment bearing minus the station yaw, brought into 0..360: bearing 30 with yaw
            // 90 gives -60, so 300.
            double relativeAngle = bearing_nor - panoramaData.getYaw();
            if (relativeAngle < 0) {
                relativeAngle = 360 + relativeAngle;
            } else if (relativeAngle > 360) {
                relativeAngle = relativeAngle - 360;
            }
            rot.y = (float) relativeAngle;
            renderer.camera.setRotation(rot);
            requestRender();

        }

        // Takes out the previous currentSpot before it may be added again, so it is never listed
        // twice; remove(null) on an ArrayList simply returns false.
        if (panoramaData.isValid() == true) {
            markers.remove(currentSpot);
        }
        // No icon is drawn at the original position
        if (!(Math.abs(this.panoramaData.getDistance() - this.panoramaData.getAccuracy()) < 1E-5
                && Math.abs(this.panoramaData.getBearing() - this.panoramaData.getAltitude()) < 1E-5)) {
            // currentSpot is created once and reused, with its position taken from getDistance and
            // getBearing and its name and type from the station.
            if (panoramaData.isValid()) {
                if (currentSpot == null) {
                    currentSpot = new LocatedMarker();
                }
                currentSpot.setLongitude(panoramaData.getDistance());
                currentSpot.setLatitude(panoramaData.getBearing());
                currentSpot.setName(panoramaData.getProvider());
                currentSpot.setType(panoramaData.getPrecision());
                markers.add(currentSpot);
            }
        }

        // Both run after currentSpot is updated, so the overlays include it.
        refreshMarkers();
        refreshSpots();

        // Tiles are requested only above level 2, with status 0 when there is no station data;
        // each request uses tileX + 1 as its index, so tileX 0 gives index 1.
        List tileIndexes = readRotation();
        TileRegistry.addTiles(tileIndexes);
		String stationId = pfr.getStationId();
		for (TileIndex tileIndex : (List<TileIndex>) tileIndexes) {
			int tilex = tileIndex.tileX;
			int tiley = tileIndex.tileY;
            int index = tilex+1;
            if (level > 2) {
            	int status = 0;
            	if (panoramaData != null) {
            		status = panoramaData.getStatus();
            	}
                panoramaModel.requestTileForIndex(stationId, index, tilex, tiley, pfr.getName(), level, status);
			}
		}
    }

    @Override
	public boolean onDown(MotionEvent e) {
        // onTouchEvent ignores the detector's result, so returning false here does not stop
        // scroll, fling or tap callbacks.
        return false;
    }

    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Uses the larger of the two velocities and ignores flings up to 1000. It then posts |v| /
        // 200 FlingTasks 20 ms apart, each 30 px further along x at the same y. Example: v = -2500
        // gives 12 steps at x - 30 up to x - 360, from 0 to 220 ms. A mostly vertical fling also
        // moves along x.
        float v = velocityX;
        if (Math.abs(v) <= Math.abs(velocityY))
            v = velocityY;
        if (Math.abs(v) <= 1000)
            return false;
        final int drt = v < 0.0F ? -30 : 30;
        int n = (int) (Math.abs(v) / 200);
        final float x = e2.getX(), y = e2.getY();
        for (int i = 0; i < n; i++)
            delayHandler.postAtTime(new FlingTask(this, x + drt * (i + 1), y),
                    SystemClock.uptimeMillis() + i * 20);
        return false;
    }

    @Override
	public void onLongPress(MotionEvent e) {
    }

    /**
     * Wall-clock time of the last scroll that was handled, used for the 15 ms throttle.
     */
    double lastScrollTime;

    @Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        // Scrolls with more than one pointer are left to the pinch zoom in onTouchEvent and return
        // false.
        if (e2.getPointerCount() <= 1) {

            // Throttle scroll handling to at most one update every 15 ms.
            if (System.currentTimeMillis() - lastScrollTime > 15) {

                lastScrollTime = System.currentTimeMillis();

                // Heading and pitch are reported before handleTouchZoom below, so they describe
                // the view before this scroll step.
                if (dataListener != null) {
                    dataListener.onHeadingChanged(renderer.getHeading());
                    double[] values = new double[2];
                    values[0] = renderer.getHeading();
                    values[1] = renderer.getPitch();
                    dataListener.onAnglesChanged(values);
                }
                Message msg = Message.obtain();
                // Rotates from the current event with amount 10 and then sends the renderer's
                // visible points to routeCallback.
                handleTouchZoom(e2, 10f);
                List points = renderer.getVisiblePoints();
                if (routeCallback != null) {
                    routeCallback.onPointsChanged(points);
                }
                // Ten what=1 messages 5 ms apart (0 to 45 ms) go to pendingHandler, and a
                // RenderTask follows after 5 ms.
                for (int i = 0; i < 10; i++) {
                    pendingHandler.sendEmptyMessageAtTime(1, SystemClock
                            .uptimeMillis() + i * 5);
                }

                pendingHandler.postDelayed(new RenderTask(this), 5);
            }

            // A scroll dropped by the throttle is still reported as consumed.
            return true;

        }
        return false;
    }

    @Override
	public void onShowPress(MotionEvent e) {
    }

    @Override
	public boolean onSingleTapUp(MotionEvent e) {
        float y = e.getY();
        float x = e.getX();
        // A negative result or one past the end of titles counts as a miss. A hit queues the index
        // change, redraws and loads the joint 300 ms later; a miss goes to tapListener and then
        // clickListener.
        final int ix = renderer.pickArrow(x, y);
        if (ix >= 0 && ix < titles.size()) {
            queueEvent(new IndexUpdater(this, ix));
            requestRender();
            delayHandler.postDelayed(new JointLoader(this,
                    ix), 300);
        } else {
            if (tapListener != null) {
                tapListener.onTap();
            }
            if (clickListener != null) {
                clickListener.onClickStreetView();
            }
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        super.surfaceCreated(arg0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        super.surfaceDestroyed(arg0);
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        super.surfaceChanged(arg0, arg1, arg2, arg3);
    }

    public void setTilt(int tilt) {
        // Sets the tilt directly on the renderer and then requests a frame so the change shows.
        renderer.setTilt(tilt);
        requestRender();
    }

    public int getZoom() {
        // Also requests a render each time it is read.
        int level = renderer.getZoomLevel();
        requestRender();
        return level;
    }

    /**
     * Takes an absolute rotation: angles[0] becomes the y rotation and angles[1] the x rotation,
     * with z left at the Rotation3f default. It then requests any tiles not yet registered, so the
     * array needs two entries and dataListener must be set.
     */
    public void setAngle(double[] angles) {
        double xRot = angles[0];
        double yRot = angles[1];

        Rotation3f rot = new Rotation3f();
        rot.y = (float) xRot;
        rot.x = (float) yRot;

        renderer.camera.setRotation(rot);

        List readRotation = readRotation();

        List list = TileRegistry.filterNewTiles(readRotation);

        if (list.size() > 0) {
            dataListener.onTilesRequested(list);
        }

        requestRender();
    }

    private boolean surfaceFlag = false;

    /**
     * Request a thread for taking a screenshot.
     * 
     * @param handler
     */
    public void requestSnapshot(Handler handler) {
        // SnapshotTask gets the handler and runs on the GL thread; nothing is redrawn here.
        queueEvent(new SnapshotTask(this, handler));
    }

    /**
     * Moves the camera relative to where it is and then requests tiles in the same way as
     * setAngle.
     */
    public void panBy(float xMove, float yMove) {
        renderer.camera.moveBy(xMove, yMove);

        List readRotation = readRotation();

        List list = TileRegistry.filterNewTiles(readRotation);

        if (list.size() > 0) {
            dataListener.onTilesRequested(list);
        }
        requestRender();
    }

    public String findForwardStation() {
        float x = (getLeft() + getRight()) / 2;
        float y = (getTop() + getBottom()) / 2;
        String title = null;
        float left = getLeft();
        float bottom = getBottom();
        float right = getRight();
        float top = getTop();

        // Uses the view bounds in parent coordinates, passed as left, bottom, right, top. A hit
        // queues RendererIndexTask, loads a thumbnail after 300 ms and returns the arrow title;
        // otherwise it returns null.
        final int ix = renderer.pickArrowInRect(left, bottom, right, top);
        if (ix >= 0 && ix < titles.size()) {
            queueEvent(new RendererIndexTask(this, ix));
            requestRender();

            delayHandler.postDelayed(new ThumbnailLoader(this, ix),
                    300);
        }

        if (ix > -1 && ix < titles.size()) {
            title = (String) titles.get(ix);
        }
        return title;
    }

    public String findBackwardStation() {
        int x = (getLeft() + getRight()) / 2;
        int y = (getTop() + getBottom()) / 2;

        String title = null;
        float left = getLeft();
        float bottom = getBottom();
        float right = getRight();
        float top = getTop();

        // Same flow as findForwardStation but with the nearest arrow behind the camera,
        // RendererIndexTaskAlt and a PreviewLoader.
        final int ix = renderer.pickNearestArrowInRect(left, bottom, right, top);
        if (ix >= 0 && ix < titles.size()) {
            queueEvent(new RendererIndexTaskAlt(this, ix));
            requestRender();
            delayHandler.postDelayed(new PreviewLoader(this,
                    ix), 300);
        }

        if (ix > -1 && ix < titles.size()) {
            title = (String) titles.get(ix);
        }
        return title;
    }

    private LDRoute currentRoute;
    /**
     * Points of the current route, or null when there is none; findNearestRoutePoint and
     * renderFrame need it non-null to turn the view.
     */
    private List routePoints;
    /**
     * Holds only LocatedMarker objects, currentSpot among them; refreshMarkers casts every entry.
     */
    private List markers = new ArrayList();
    private List spots = new ArrayList();
    /**
     * Set by enterRouteMode and cleared by exitRouteMode; while it is true renderFrame does not
     * rebuild the arrows.
     */
    private boolean routeMode;
    private int pointLimit = 20;
    private int scrollCounter = 0;
    
    public void onPanoramaReady() {
    }

    /**
     * renderFrame passes this.panoramaData, so data and panoramaData are the same object. When
     * both type and remark are set there are exactly two arrows with fixed relative angles, 180
     * and 0. Otherwise each missing title is replaced by one arrow per route point, angled at its
     * bearing from the station minus yaw.
     */
    private void applyPanoramaState(final Station data) {
        if (panoramaData.getType() != null && panoramaData.getRemark() != null) {
            ArrayList<Marker2> markers = new ArrayList<Marker2>();
            double curlongitude = panoramaData.getAccuracy();
            double curlatitude = panoramaData.getAltitude();
            String curId = panoramaData.getStationId();
            Marker2 iMarker1 = new Marker2();
            iMarker1.setTitle(panoramaData.getType());
            double relativeAngleToPrevious = BearingCalculator.calculateBearing(
                    curlongitude, curlatitude, panoramaData.getFallbackLatitude(),
                    panoramaData.getFallbackLongitude())
                    - panoramaData.getYaw();

            if (relativeAngleToPrevious < 0) {
                relativeAngleToPrevious = 360 + relativeAngleToPrevious;
            } else if (relativeAngleToPrevious > 360) {
                relativeAngleToPrevious = relativeAngleToPrevious - 360;
            }
            // The arrow gets a fixed relative angle of 180 and a bearing of 180 plus the station yaw, so
            // relativeAngleToPrevious is not what places it.
            iMarker1.setRelativeAngle(180);
            iMarker1.setBearing(180 + panoramaData.getYaw());
            iMarker1.setTag(panoramaData.getDescription());
            markers.add(iMarker1);

            Marker2 iMarker2 = new Marker2();
            iMarker2.setTitle(panoramaData.getRemark());
            double relativeAngleToNext = BearingCalculator.calculateBearing(
                    curlongitude, curlatitude,
                    panoramaData.getFallbackAltitude(),
                    panoramaData.getFallbackYaw())
                    - panoramaData.getYaw();

            if (relativeAngleToNext < 0) {
                relativeAngleToNext = 360 + relativeAngleToNext;
            } else if (relativeAngleToNext > 360) {
                relativeAngleToNext = relativeAngleToNext - 360;
            }
            // The remark arrow has a fixed relative angle of 0 and the plain station yaw as its bearing.
            iMarker2.setRelativeAngle(0);
            iMarker2.setBearing(panoramaData.getYaw());
            iMarker2.setTag(panoramaData.getDescription());
            markers.add(iMarker2);
            showArrows(markers, this.panoramaData.getYaw());

            requestRender();

        } else {
            ArrayList<Marker2> markers = new ArrayList<Marker2>();
            double curlongitude = panoramaData.getAccuracy();
            double curlatitude = panoramaData.getAltitude();
            String curId = panoramaData.getStationId();

            if (panoramaData.getType() != null) {
                Marker2 marker = new Marker2();
                marker.setTitle(panoramaData.getType());
                double s = 180 + panoramaData.getYaw();
                marker.setBearing(s);
                marker.setRelativeAngle(180);
                marker.setTag(panoramaData.getDescription());
                markers.add(marker);
            } else {
                List routes = data.getRoutes();
                int size = routes.size();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        ArrowPoint ar = (ArrowPoint) routes.get(i);
                        Marker2 marker = new Marker2();
                        marker.setTitle(ar.getAddress());
                        // Distance is the straight line in raw coordinate units: differences
                        // of 0.003 and 0.004 give 0.005.
                        marker
                                .setDistance(Math.sqrt((ar.getLng() - data
                                        .getAccuracy())
                                        * (ar.getLng() - data.getAccuracy())
                                        + (ar.getLat() - data.getAltitude())
                                        * (ar.getLat() - data.getAltitude())));
                        double s = BearingCalculator.calculateBearing(
                                curlongitude, curlatitude, ar.getLng(), ar
                                        .getLat());
                        marker.setBearing(s);
                        // Relative angle brought into 0..360: bearing 10 with yaw 350 gives -340,
                        // so 20.
                        double relativeAngle = s - data.getYaw();
                        if (relativeAngle < 0) {
                            relativeAngle = 360 + relativeAngle;
                        } else if (relativeAngle > 360) {
                            relativeAngle = relativeAngle - 360;
                        }
                        marker.setRelativeAngle(relativeAngle);
                        marker.setTag(ar.getName());
                        markers.add(marker);
                    }
                }
            }

            if (panoramaData.getRemark() != null) {
                Marker2 marker = new Marker2();
                marker.setTitle(panoramaData.getRemark());
                double s = panoramaData.getYaw();
                marker.setBearing(s);
                marker.setRelativeAngle(0);
                marker.setTag(panoramaData.getDescription());
                markers.add(marker);
            } else {
                List routes = data.getRoutes();
                int size = routes.size();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        ArrowPoint ar = (ArrowPoint) routes.get(i);
                        Marker2 marker = new Marker2();
                        marker.setTitle(ar.getAddress());
                        marker
                                .setDistance(Math.sqrt((ar.getLng() - data
                                        .getAccuracy())
                                        * (ar.getLng() - data.getAccuracy())
                                        + (ar.getLat() - data.getAltitude())
                                        * (ar.getLat() - data.getAltitude())));
                        double s = BearingCalculator.calculateBearing(
                                curlongitude, curlatitude, ar.getLng(), ar
                                        .getLat());
                        marker.setBearing(s);
                        double relativeAngle = s - data.getYaw();
                        if (relativeAngle < 0) {
                            relativeAngle = 360 + relativeAngle;
                        } else if (relativeAngle > 360) {
                            relativeAngle = relativeAngle - 360;
                        }
                        marker.setRelativeAngle(relativeAngle);
                        marker.setTag(ar.getName());
                        markers.add(marker);
                    }
                }
            }

            // showArrows sorts these and rebuilds titles in that order.
            showArrows(markers, this.panoramaData.getYaw());
            requestRender();
        }
    }

    public void setPanoramaMarkers(List list) {
        // Clears the list held before, which may belong to the caller, and then keeps the new list
        // by reference.
        if (spots != null)
            spots.clear();
        spots = list;
        refreshSpots();
        requestRender();
    }

    private void refreshSpots() {

        // A non-empty list with station data present queues RenderRequester. An empty or null list
        // clears the renderer's spots straight away on the calling thread. A non-empty list
        // without station data does nothing.
        if (spots != null && spots.size() != 0) {
            if (panoramaData != null) {
                queueEvent(new RenderRequester(this));
            }
        } else {
            renderer.setSpots((List) null);
        }
    }

    public void setMarkers(List list) {
        // Rebuilt from scratch with currentSpot first; each input Marker becomes a LocatedMarker
        // whose level is its position in the list. A null list leaves only currentSpot.
        markers.clear();
        if (currentSpot != null) {
            markers.add(currentSpot);
        }
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Marker m = (Marker) list.get(i);
                LocatedMarker marker = new LocatedMarker();
                marker.setName(m.getName());
                marker.setLongitude(m.getLongitude());
                marker.setLatitude(m.getLatitude());
                marker.setLevel(i);
                markers.add(marker);
            }
        }
        refreshMarkers();
        requestRender();
    }

    public void setRoute(LDRoute route) {
        currentRoute = route;
        // The lookup queues the nearby route cameras to the GL thread; the index it returns is not
        // used here.
        routePoints = route.getLdRoutePointList();
        findNearestRoutePoint();
    }

    public void clearRoute() {
        routePoints = null;
        // With routePoints null the lookup returns -1 before queueing anything.
        findNearestRoutePoint();
    }

    /**
     * Skips a point within 1E-5 of the one before it, places a PanoramaCamera2 at each remaining
     * point and moves it to the station. Points closer than 0.01 are kept and queued through
     * PointsUpdater, even when none are. Returns the routePoints index of the closest kept point,
     * or -1; 999999 starts above any kept distance.
     */
    private int findNearestRoutePoint() {
        if (routePoints == null) {
            return -1;
        }
        if (panoramaData == null) {
            return -1;
        }

        int size = routePoints.size();
        int resulti = -1;
        double mindist = 999999;
        List camers = new ArrayList();
        for (int i = 0; i < size; i++) {
            LDRoutePoint ldRoutePoint = (LDRoutePoint) routePoints.get(i);
            if (i > 0) {
                LDRoutePoint point = (LDRoutePoint) routePoints.get(i - 1);
                if ((Math.abs(ldRoutePoint.getLongitude()
                        - (point.getLongitude())) < 0.00001)
                        && (Math.abs(ldRoutePoint.getLatitude()
                                - (point.getLatitude())) < 0.00001)) {
                    continue;
                }
            }

            PanoramaCamera2 camera = new PanoramaCamera2(
                    ldRoutePoint.getLongitude(), ldRoutePoint.getLatitude());
            camera.moveTo(panoramaData.getAccuracy(),
                    panoramaData.getAltitude(), panoramaData.getYaw());

            if (camera.getDistance() < 0.01) {
                if (camera.getDistance() < mindist) {
                    mindist = camera.getDistance();
                    resulti = i;
                }
                camers.add(camera);
            }
        }

        double bearing = BearingCalculator.calculateBearing(panoramaData.getAccuracy(),
                panoramaData.getAltitude(), panoramaData.getDistance(),
                panoramaData.getBearing())
                - panoramaData.getYaw();
        queueEvent(new PointsUpdater(this, camers));

        return resulti;
    }

    /**
     * Marker for the station's reference point, set in renderFrame; setMarkers keeps it at the
     * front of markers.
     */
    private LocatedMarker currentSpot;

    /**
     * Needs station data. It stores each marker's distance, sorts, then fills three lists in
     * sorted order: names, distances (the list called bearing) and relative angles. Station (0,0)
     * and marker (3,4) give distance 5; bearing 45 with yaw 90 gives 315.
     */
    public void refreshMarkers() {
        if (markers == null) {
            return;
        }

        if (panoramaData == null) {
            return;
        }

        ArrayList next = new ArrayList();

        List bearing = new ArrayList();
        List txtNames = new ArrayList();
        // First pass stores each marker's planar distance to the station as its scale before the
        // sort.
        for (int i = 0; i < markers.size(); i++) {
            LocatedMarker marker2 = (LocatedMarker) markers.get(i);
            double lng = marker2.getLongitude();
            double lat = marker2.getLatitude();
            double distance = Math.sqrt((lng - panoramaData.getAccuracy())
                    * (lng - panoramaData.getAccuracy())
                    + (lat - panoramaData.getAltitude())
                    * (lat - panoramaData.getAltitude()));
            bearing.add(distance);
            marker2.setScale(distance);
        }
        // Sort the markers by their distance to the station
        MarkerComparator hc = new MarkerComparator(this);
        Collections.sort(markers, hc);
        // Cleared and refilled after sorting so each index in the three lists matches the sorted
        // markers.
        txtNames.clear();
        bearing.clear();
        next.clear();

        for (int i = 0; i < markers.size(); i++) {
            LocatedMarker marker2 = (LocatedMarker) markers.get(i);
            txtNames.add(marker2.getName());
            double lng = marker2.getLongitude();
            double lat = marker2.getLatitude();
            double distance = Math.sqrt((lng
                    - panoramaData.getAccuracy())
                    * (lng - panoramaData.getAccuracy())
                    + (lat - panoramaData.getAltitude())
                    * (lat - panoramaData.getAltitude()));
            bearing.add(distance);
            marker2.setScale(distance);

            double s = BearingCalculator.calculateBearing(
                    panoramaData.getAccuracy(), panoramaData.getAltitude(), lng,
                    lat)
                    - panoramaData.getYaw();

            if (s < 0) {
                s = 360 + s;
            } else if (s > 360) {
                s = s - 360;
            }
            next.add(s);
        }
        if (spotListener != null) {
            // Gets the live markers list in sorted order before OverlayUpdater is queued.
            spotListener.onMarkersSorted(markers);
        }
        queueEvent(new OverlayUpdater(this, next, bearing, txtNames));

    }

    public void setRemoteResourceManager(TileCacheManager model) {
        // Registers a new PanoramaObserver for this view on the model; renderFrame needs
        // panoramaModel to request tiles.
        this.panoramaModel = model;
        panoramaObserver = new PanoramaObserver(this, null);
        this.panoramaModel.addObserver(panoramaObserver);
    }

    @Override
	public void update(Observable observable, Object data) {
        if (data instanceof Station) {
            // Counts 3 to 7 store the station and start loading; count 0 finishes it; any other
            // count changes nothing.
            if (((Station) data).getCount() == 3
                    || ((Station) data).getCount() == 4
                    || ((Station) data).getCount() == 5
                    || ((Station) data).getCount() == 6
                    || ((Station) data).getCount() == 7) {

                this.panoramaData = (Station) data;
                viewController.onLoadStarted();
                // The first heading is set only without a route, since renderFrame later turns
                // toward the route.
                if (panoramaData.isValid() == true && routePoints == null) {
                    Rotation3f rot = new Rotation3f();
                    rot.x = 0;
                    rot.y = 0;
                    rot.z = 0;

                    double distance = Math.abs(panoramaData.getDistance()
                            - panoramaData.getAccuracy());
                    double bearing = Math.abs(panoramaData.getBearing()
                            - panoramaData.getAltitude());
                    // When the reference point matches the station to within 0.00001 on both axes
                    // the heading is 0. Otherwise the view faces the bearing to that point minus
                    // yaw, brought into 0..360, unless isPrimary is true.
                    if (distance < 0.00001 && bearing < 0.00001) {
                        rot.y = 0;
                        renderer.camera.setRotation(rot);

                    } else {
                        double xx = BearingCalculator
                                .calculateBearing(
                                        panoramaData.getAccuracy(),
                                        panoramaData.getAltitude(),
                                        panoramaData.getDistance(),
                                        panoramaData.getBearing())
                                - panoramaData.getYaw();

                        if (xx < 0) {
                            xx = 360 + xx;
                        } else if (xx > 360) {
                            xx = xx - 360;
                        }
                        rot.y = (float) xx;
                        if (panoramaData.isPrimary() == false) {
                            renderer.camera.setRotation(rot);
                        }
                    }
                }

                // Reported after any rotation above, so it gives the new heading.
                if (dataListener != null) {
                    dataListener.onHeadingChanged(renderer.getHeading());
                }
                // Ask for the station's preview; the PanoramaObserver draws it with renderFrame,
                // which then asks for the tiles in view. Row and column do not change its name; when
                // preloading, the scale is the point's index that the finished download reports.
                panoramaModel.requestTileWithSize(panoramaData.getStationId(), 1, 0, 0,
                        panoramaData.getRegionCode(), panoramaData.getCount(), panoramaData.getStatus(),
                        panoramaData.getScale());
            } else if (((Station) data).getCount() == 0) {
                viewController.onLoadFinished();
            } else {
                ((Station) data).getCount();
            }
        }
    }

    public void enterRouteMode() {
        // Setting the flag before the camera reset means the next renderFrame keeps the arrows
        // already shown.
        routeMode = true;
        release();
    }

    public void exitRouteMode() {
        // Only clears the flag; arrows are rebuilt at the next renderFrame.
        routeMode = false;
    }

    /**
     * Sets the camera rotation from its horizontal and vertical angles.
     * 
     * @param rx rotation around the vertical axis
     * @param ry rotation around the horizontal axis
     */
    public void setRotateYawPitch(float rx, float ry) {
        // Sets an absolute rotation rather than adding to the current one: rx goes to y, ry to x
        // and z to 0.
        Rotation3f rot = new Rotation3f();
        rot.x = ry;
        rot.y = rx;
        rot.z = 0;
        renderer.camera.setRotation(rot);
        requestRender();
    }

    public void aimTo(double longitude, double latitude) {
        Rotation3f rot = new Rotation3f();
        rot.x = 0;
        rot.y = 0;
        rot.z = 0;

        // Needs station data. The bearing from the station to the point minus yaw is brought into
        // 0..360: bearing 100 with yaw 130 gives -30, so 330.
        double xx = BearingCalculator.calculateBearing(panoramaData
                .getAccuracy(), panoramaData.getAltitude(), longitude, latitude)
                - panoramaData.getYaw();
        if (xx < 0) {
            xx = 360 + xx;
        } else if (xx > 360) {
            xx = xx - 360;
        }
        rot.y = (float) xx;
        renderer.camera.setRotation(rot);
        requestRender();
    }

    /**
     * Static entry point that lets callers outside this view run the private renderFrame.
     */
    public static void drawFrame(PLSurfaceView plSurfaceView, Bitmap bm,
            ImageInfo pfr, int level) {
        plSurfaceView.renderFrame(bm, pfr, level);
    }

    public void showArrows(ArrayList arrs, double rotY) {
        // A null list leaves the old titles in place. Otherwise titles is rebuilt at once on the
        // calling thread in the same sorted order as the four lists given to MeshUpdateTask, and
        // taps and centre picks index into that order.
        if (arrs != null) {
            titles.clear();

            ArrowComparator hc = new ArrowComparator(this);
            Collections.sort(arrs, hc);

            List markerRelativeAngle = new ArrayList();
            List markerTag = new ArrayList();
            List markerBearing = new ArrayList();
            List markerDistance = new ArrayList();

            for (int i = 0; i < arrs.size(); i++) {
                markerRelativeAngle.add(Double.valueOf(((Marker2) arrs.get(i)).getRelativeAngle()));
                String title = ((Marker2) arrs.get(i)).getTitle();
                titles.add(title);
                markerTag.add(((Marker2) arrs.get(i)).getTag());
                markerBearing.add(Double.valueOf(((Marker2) arrs.get(i)).getBearing()));
                markerDistance.add(Double.valueOf(((Marker2) arrs.get(i)).getDistance()));
            }

            queueEvent(new MeshUpdateTask(this, markerRelativeAngle, markerTag,
                    markerBearing, markerDistance));
        }
    }

    public void showBitmaps(Bitmap[] bm) {
        // Queues the bitmaps on the GL thread and then requests a render.
        queueEvent(new BitmapArrayTask(this, bm));
        redraw();
    }

    public void loadTile(Bitmap bmp, int level, int tilex) {
        // Queues the tile without a render request; redraw gives one once tiles have loaded.
        queueEvent(new BitmapTask(this, bmp, level, tilex));
    }

    // redraw for tiles download
    public void redraw() {
        requestRender();
    }

    public void setPanoramaLoadListener(PreloadDataListener listener) {
        preloadListener = listener;
    }
}
