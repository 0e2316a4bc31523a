/*
 * Android layout that shows street imagery either as a flat picture gallery or as a panoramic GL
 * surface, and picks between them by the data type of the current station. init() creates a
 * FetchStationManager and registers this view, the gallery and the panorama surface as its
 * observers, so each station it publishes reaches all three. update() records that station, then
 * sets the road text, the marker layer and the crossing icon from it. Most public commands (zoom,
 * move, save, screenshot, go ahead or back) branch on the station's count: 2 goes to the gallery,
 * above 2 goes to the panorama, and 0 means no imagery. The constructor must run first, then
 * init(), before any other call.
 */
package com.qualelin.truevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.qualelin.R;
import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.Station.Marker;
import com.qualelin.entity.LDPoint;
import com.qualelin.entity.LDRoute;
import com.qualelin.panorama.frame.PLSurfaceView;
import com.qualelin.panorama.structs.LDMarkerAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import unnamed.StreetInfoLoader;
import unnamed.ArrowPoint;
import unnamed.CrossingDetector;
import unnamed.BearingCalculator;
import unnamed.Station;
import unnamed.TileCacheManager;
import unnamed.CloudDataDirectory;
import unnamed.StationRequester;
import unnamed.PanoramaViewForwarder;
import unnamed.DmiGalleryListener;
import unnamed.ShareSaveTask;
import unnamed.ScreenshotDelayTask;
import unnamed.GyroscopeSensorListener;
import unnamed.ToggleCheckedListener;
import unnamed.DmiStationSelectedListener;
import unnamed.DmiStationChangedListener;
import unnamed.DmiStationScrollListener;
import unnamed.SameStationListener;
import unnamed.GetStationErrorListener;
import unnamed.GetJointListener;
import unnamed.MarkerAdapterObserver;
import unnamed.OnFirstDMIPictureLoadListener;
import unnamed.OnFirstPanoPicLoadListener;
import unnamed.JointListDialog;
import unnamed.ScreenshotHandler;
import unnamed.WalkToStationForwarder;
import unnamed.FirstLoadForwarder;
import unnamed.StationFetchForwarder;
import unnamed.JointsForwarder;
import unnamed.EmptyEventListener;
import unnamed.PanoramaEventForwarder;
import unnamed.PanoramaVisibilityListener;
import unnamed.ClickForwarder;
import unnamed.FirstPanoPicForwarder;
import unnamed.FirstDmiPicForwarder;
import unnamed.AuthResultHandler;
import unnamed.MarkerLayoutListener;
import unnamed.PanoramaLoadForwarder;

/**
 * Listens to the forward and backward buttons and, as an Observer, receives each Station that
 * FetchStationManager publishes. The callback fields are public, and the forwarder objects built
 * in init() are given this view.
 */
public class StreetView extends RelativeLayout implements View.OnClickListener, Observer {

	/**
	 * Last Station passed to update(); null until the first one arrives. Its count selects gallery
	 * (2) or panorama (above 2) handling throughout the class.
	 */
	public Station mCurStationInfoEx;
	/**
	 * Set to null by finish(); most public methods check it and do nothing once it is null.
	 */
	public FetchStationManager mFetchStationManager;
	private Button mForwardButton;
	private Button mBackwardButton;
	public RelativeLayout mDmiRelativeLayout;
	public Context mContext;
	private StationRequester cloudManager = null;
	public TileCacheManager mRemoteResourceManager;
	private CloudDataDirectory mFetchCacheDataManager;
	private List imageDataList = new ArrayList();
	public PLSurfaceView mPLSurfaceView;
	/**
	 * Created on the constructing thread's looper; used for the delayed save and screenshot tasks.
	 */
	private Handler handler = new Handler();
	public LDRoute mLDRoute;

	public DMIGallery gallery;
	private TextView mRoadTextView;
	private ToggleButton mToggleButton;
	public double timeStamp;
	/**
	 * Copied from the station in update(), and only when its count is non-zero, so these stay at
	 * the last station's values rather than following later view rotation.
	 */
	private double mYaw;
	private double mPitch;
	public List mMarkViewList = new ArrayList();
	public ProgressBar mProgressBar;
	private boolean mIsNavi;
	int testIndex;

	public ScreenshotListener mScreenshotListener;
	private Bitmap mScreenshotBitmap;

	private SensorManager sensorManager;
	private SensorEventListener mSEListener;
	public float timestamp;
	/**
	 * Factor that converts nanosecond sensor timestamps to seconds (1e-9).
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	public float[] angle = new float[3];
	private Sensor mGyroscopeSensor;

	public StreetViewFirstLoadListener mStreetViewFirstLoadListener;
	public WalkToAnotherStationListener mWalkToAnotherStationListener;
	public ClickStreetViewListener mClickStreetViewListener;
	public OnClickMarkerListener mOnClickMarkerListener;
	public OnReturnJointListener mOnReturnJointListener;
	private OnNoTrueVisionListener mOnNoTrueVisionListener;
	public JointListDialog mJonintsResultDialog;
	public YawChangeListener mYawChangeListener;
	public AngleChangeListener mAngleChangeListener;

	private LDPoint mLDPoint;
	/**
	 * Works out the crossing type from mLDRoute for each station in update(); setIsNavi passes its
	 * tracking flag to it.
	 */
	private CrossingDetector mNaviFuntion = new CrossingDetector();
	private ImageView mCrossTypeImageView;
	private OnCrossingTypeListener mOnCrossingTypeListener;
	public OnFirstPanoPicLoadListener mOnFirstPanoPicLoadListener;
	public OnFirstDMIPictureLoadListener mOnFirstDMIPictureLoadListener;
	/**
	 * Handler built with this view, so the messages it handles can reach this view's fields.
	 */
	public Handler mScreenshotHandler = new ScreenshotHandler(this);
	public LDMarkerAdapter mMarkerAdapter;
	private MarkerAdapterObserver mAdapterDataSetObserver;
	/**
	 * Points set by preloadStreetViewByPosition, with mCurPreloadIndex and mCurPreloadCityCode;
	 * all three are cleared by quitPreload.
	 */
	public List mPreloadPoints;
	public int mCurPreloadIndex;
	public String mCurPreloadCityCode;
	public PreloadDataListener mPreloadDataListener;
	/**
	 * Handed to StreetInfoLoader by init(String) so the load result comes back on this view's
	 * thread.
	 */
	private Handler mInitHandler = new AuthResultHandler(this);
	public static boolean isSetZOrderMediaOverlay = false;
	public AbsoluteLayout mMarkerAbsoluteLayout;

	/**
	 * 初始化
	 * @param context
	 * @param attrs
	 */
	public StreetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with a null parent and added with MATCH_PARENT width; the child views inside it
		// are looked up later in init(), not here.
		View mDmiView = inflater.inflate(R.layout.qualelin_streetview_truevision, null);
		addView(mDmiView, lp);

		// ************** 进度条 ********************
		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyle);
		// A fixed 100 x 100 spinner centred over everything and hidden at first; each load method
		// makes it visible.
		RelativeLayout.LayoutParams proBarLp = new RelativeLayout.LayoutParams(100, 100);
		proBarLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(mProgressBar, proBarLp);
		mProgressBar.setVisibility(View.GONE);

	}

	/**
	 * 初始化
	 * @param context
	 */
	public StreetView(Context context) {
		this(context, null);
	}

	/**
	 * Treats the radius as degrees and scales it by 100000 into whole metres, truncating the
	 * fraction. Below 1000 it returns metres, for example 0.005 gives 500 and "500米". Otherwise it
	 * returns kilometres rounded half-up to one decimal: 0.0123 gives 1230, then 1.23, then
	 * "1.2公里".
	 */
	public final String getRadius(double searchRadius) {
		double r = searchRadius;
		r = r * 100000.0;
		int i = (int) r;
		String radius = "";
		if (i < 1000) {// 米
			radius = i + "米";
		} else {// 公里
			float f = new BigDecimal((float) i / 1000).setScale(1,
					BigDecimal.ROUND_HALF_UP).floatValue();
			radius = f + "公里";
		}
		return radius;
	}

	/**
	 * Must be called once after construction, before any other method, because it assigns the
	 * child views and the managers that most other methods dereference without null checks.
	 */
	public final void init() {

		mDmiRelativeLayout = (RelativeLayout) findViewById(R.id.dmi);
		gallery = (DMIGallery) mDmiRelativeLayout.findViewById(R.id.gallery);
		mRoadTextView = (TextView) mDmiRelativeLayout.findViewById(R.id.tv_road);
		mForwardButton = (Button) mDmiRelativeLayout.findViewById(R.id.forward);
		mBackwardButton = (Button) mDmiRelativeLayout.findViewById(R.id.backward);

		mMarkerAbsoluteLayout = (AbsoluteLayout) this.findViewById(R.id.rl_markers);
		mToggleButton = (ToggleButton) findViewById(R.id.toggle);
		mCrossTypeImageView = (ImageView) this.findViewById(R.id.iv_cross_type);

		// The toggle is looked up from the whole layout and may be absent, so it is null-checked;
		// the forward and backward buttons are not.
		if (mToggleButton != null) {
			mToggleButton.setOnCheckedChangeListener(new ToggleCheckedListener(this));
		}

		mForwardButton.setOnClickListener(this);
		mBackwardButton.setOnClickListener(this);

		// ******************* 创建缓存管理、数据管理对象 ******************
		mRemoteResourceManager = new TileCacheManager(mContext);
		// The tile cache must exist first because the fetch manager, the gallery and the panorama
		// surface all take this same instance.
		mFetchStationManager = new FetchStationManager(mRemoteResourceManager, mContext);
		// This view, the gallery and, further down, the panorama surface are all observers of one
		// fetch manager, so each station loaded updates all three displays.
		mFetchStationManager.addObserver(this);
		mFetchStationManager.addObserver(gallery);

		// The gallery shares the tile cache with the panorama surface, so tiles either one fetches
		// land in one store.
		gallery.loadData(mRemoteResourceManager);

		// **************** DMI 监听器 ********************
		gallery.setStateListener(new DmiStationSelectedListener(this));
		gallery.setLoadListener(new DmiStationChangedListener(this));
		gallery.setScaleListener(new DmiStationScrollListener(this));
		mFetchStationManager.setOnSameStationListener(new SameStationListener(this));
		mFetchStationManager.setOnGetStationErrorListener(new GetStationErrorListener(this));
		mFetchStationManager.setonGetJointListener(new GetJointListener(this));
		mFetchStationManager.setWalkToAnotherStationListener(new WalkToStationForwarder(this));
		mFetchStationManager.setOnFirstLoadListener(new FirstLoadForwarder(this));
		mFetchStationManager.setPreloadDataListener(new PanoramaLoadForwarder(this));

		// *************全景view监听器*******************
		mPLSurfaceView = (PLSurfaceView) findViewById(R.id.panorama);
		// The panorama surface is found from the whole layout, not from the gallery container, and
		// is registered as the third observer.
		mFetchStationManager.addObserver(mPLSurfaceView);
		mPLSurfaceView.setRemoteResourceManager(mRemoteResourceManager);
		mPLSurfaceView.setStationFetchListener(new StationFetchForwarder(this));
		mPLSurfaceView.setJointsListener(new JointsForwarder(this));
		mPLSurfaceView.setEmptyEventListener(new EmptyEventListener(this));
		mPLSurfaceView.setPanoramaEventListener(new PanoramaEventForwarder(this));
		mPLSurfaceView.setPanoramaVisibilityListener(new PanoramaVisibilityListener(this));
		mPLSurfaceView.setClickListener(new ClickForwarder(this));
		mPLSurfaceView.setFirstPicLoadListener(new FirstPanoPicForwarder(this));
		gallery.setFirstPictureLoadListener(new FirstDmiPicForwarder(this));

		mPLSurfaceView.setMarkerLayoutListener(new MarkerLayoutListener(this));
		mPLSurfaceView.setPanoramaLoadListener(new PanoramaLoadForwarder(this));
		mPLSurfaceView.setPanoramaViewListener(new PanoramaViewForwarder(this));
		gallery.setPreloadDataListener(new DmiGalleryListener(this));
	}

	public void setOnClickMarkerListener(OnClickMarkerListener listener) {
		mOnClickMarkerListener = listener;
	}

	/**
	 * The gallery container and the panorama surface are shown exclusively: each setter hides the
	 * other one.
	 */
	public final void setDmiVisible() {
		mDmiRelativeLayout.setVisibility(View.VISIBLE);
		mPLSurfaceView.setVisibility(View.GONE);
	}

	public final void setPanoramaVisible() {
		mPLSurfaceView.setVisibility(View.VISIBLE);
		mDmiRelativeLayout.setVisibility(View.GONE);
	}

	public void setOnCrossingTypeListener(OnCrossingTypeListener l) {
		mOnCrossingTypeListener = l;
	}

	/**
	 * Buttons step through stations relative to the gallery's selected position; clicks are
	 * ignored after finish() because the manager is then null.
	 */
	@Override
	public void onClick(View arg0) {
		if (mFetchStationManager != null) {
			if (arg0 == mForwardButton) {
				mFetchStationManager.findNextStation(gallery.getSelectedItemPosition());
				
			} else if (arg0 == mBackwardButton) {
				mFetchStationManager.findPreStation(gallery.getSelectedItemPosition());
				
			}
		}
	}

	/**
	 * Observer callback; arg1 must be a Station or the cast throws. Any open joints dialog is
	 * dismissed first because a new station replaces the one it was shown for.
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		
		if (mJonintsResultDialog != null) {
			mJonintsResultDialog.dismiss();
		}

		mCurStationInfoEx = (Station) arg1;

		// The point takes the station's accuracy as longitude, altitude as latitude and count as
		// data type, the same mapping getCurLDPoint uses.
		mLDPoint = new LDPoint();
		mLDPoint.setLongitude(mCurStationInfoEx.getAccuracy());
		mLDPoint.setLatitude(mCurStationInfoEx.getAltitude());
		mLDPoint.setDataType(mCurStationInfoEx.getCount());

		// Road text is shown only in gallery mode (count 2) and cleared for every other count.
		if (mCurStationInfoEx.getCount() == 2) {
			mRoadTextView.setText(mCurStationInfoEx.getDescription());
		} else {
			mRoadTextView.setText("");
		}

		// Count 0 reports no imagery; any other count stores yaw and pitch and reports that
		// imagery exists.
		if (mCurStationInfoEx.getCount() == 0) {
			if (mOnNoTrueVisionListener != null) {
				mOnNoTrueVisionListener.noTrueVision(true);
			}
		} else {
			mYaw = mCurStationInfoEx.getYaw();
			mPitch = mCurStationInfoEx.getPitch();
			if (mOnNoTrueVisionListener != null) {
				mOnNoTrueVisionListener.noTrueVision(false);
			}
		}

		// Below 3 there is no panorama, so the marker layer is emptied, mMarkViewList is cleared
		// and the layer is hidden; otherwise the layer is shown and keeps its views.
		if (mCurStationInfoEx.getCount() < 3) {
			mMarkerAbsoluteLayout.removeAllViews();
			mMarkViewList.clear();
			mMarkerAbsoluteLayout.setVisibility(View.GONE);
		} else {
			mMarkerAbsoluteLayout.setVisibility(View.VISIBLE);
		}
		

		// Crossing handling runs only while a route is set. The destination point takes the
		// station's distance as longitude and bearing as latitude. With count 0 the crossing icon
		// is hidden.
		if (mLDRoute != null) {
			if (mCurStationInfoEx.getCount() > 0) {
				LDPoint dest = new LDPoint();
				dest.setLongitude(mCurStationInfoEx.getDistance());
				dest.setLatitude(mCurStationInfoEx.getBearing());
				// 获取路口类型，并监听路口类型
				int ctype = mNaviFuntion.getCrossingType2(mLDRoute, dest);
				int icon = mNaviFuntion.getCrossIcon(ctype);
				mCrossTypeImageView.setBackgroundResource(icon);
				mCrossTypeImageView.setVisibility(View.VISIBLE);
				if (mOnCrossingTypeListener != null) {
					mOnCrossingTypeListener.fetchCrossingType(ctype);
				}
			} else {
				mCrossTypeImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Keeps the crossing icon square at 30% of the shorter side: 1080 x 1920 gives 324 x 324, and
	 * so does 1920 x 1080.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int w = r - l;
		int h = b - t;
		if (w >= h) {
			w = h;
		}
		int len = (int) (w * 0.3);
		
		// New layout params are set only when the width differs, so a layout pass whose size is
		// unchanged does not set them again.
		if (mCrossTypeImageView != null && mCrossTypeImageView.getLayoutParams().width != len) {
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					len, len);
			mCrossTypeImageView.setLayoutParams(lp1);
		}

		// On a size change the gallery is refreshed, but only when a station has loaded and the
		// gallery container is the one on screen.
		if (changed && mCurStationInfoEx != null) {

			if (mDmiRelativeLayout.getVisibility() == View.VISIBLE) {
				gallery.refresh();
			}
		}
	}

	/**
	 * Builds a client that speaks plain http on port 80 only, with 10-second connect and read
	 * timeouts and an 8192-byte socket buffer. The caller owns the connection manager and must
	 * shut it down.
	 */
	private DefaultHttpClient createHttpClient(){
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 10*1000);
		HttpConnectionParams.setSoTimeout(params, 10*1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		PlainSocketFactory psf= PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http",psf, 80));
		final ThreadSafeClientConnManager cxMgr= new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(cxMgr, params);
	}

	/**
	 * Wraps the body in a GZIPInputStream when the Content-Encoding header contains "gzip";
	 * otherwise the raw stream is returned, and a null content stream is returned as null.
	 */
	private InputStream getUngzippedContent(HttpEntity entity) throws IOException{
		InputStream responseStream = entity.getContent();
		if(responseStream != null){
			Header header = entity.getContentEncoding(); 
			if(header != null){
				String contentEncoding = header.getValue();
				if(contentEncoding != null){
					if(contentEncoding.contains("gzip")){
						responseStream= new GZIPInputStream(responseStream);
					}
				}
			}
		}
		return responseStream;
	}

	public void onResume() {
		if (mFetchStationManager != null) {
			if (mPLSurfaceView != null) {
				mPLSurfaceView.getVisibility();
			}
		}
	}

	public void onPause() {
		if (mFetchStationManager != null) {
			if (mPLSurfaceView != null) {
				mPLSurfaceView.getVisibility();
			}
		}
	}

	/**
	 * Releases the gallery and the panorama surface and destroys the tile cache, then sets the
	 * manager to null. The null check means a second call does nothing, and later calls guarded by
	 * the same check become no-ops.
	 */
	public void finish() {
		if (mFetchStationManager != null) {
			gallery.release();
			mPLSurfaceView.release();
			mPLSurfaceView.clearPanorama();
			mRemoteResourceManager.destroy();
			mFetchStationManager = null;
		}
	}

	/**
	 * Empties both displays and hides the panorama but keeps all managers, so loading can resume
	 * afterwards; setLastStationNull resets the manager's last station.
	 */
	public void clearHeap() {
		if (mFetchStationManager != null) {
			gallery.reset();
			mPLSurfaceView.clearPanorama();
			mPLSurfaceView.setVisibility(View.GONE);
			mFetchStationManager.setLastStationNull();
		}
	}

	/**
	 * Needs mCurStationInfoEx to be set. Each ArrowPoint's bearing from the station, minus the
	 * station yaw and wrapped into 0..360, is labelled forward, back, right or left.
	 */
	public final void getArrowsDirection(List list) {

		double aimX = mCurStationInfoEx.getAccuracy();
		double aimY = mCurStationInfoEx.getAltitude();
		for (int i = 0; i < list.size(); i++) {
			double otherX = ((ArrowPoint) list.get(i)).getLng();
			double otherY = ((ArrowPoint) list.get(i)).getLat();
			double arrowsAngle = BearingCalculator.calculateBearing(aimX,
					aimY, otherX, otherY);

			double diff = mCurStationInfoEx.getYaw();

			// Bearing 90 with yaw 100 gives -10, which wraps to 350. Bearing 10 with yaw 8 gives
			// 2.
			double angle = arrowsAngle - diff;
			if (angle < 0) {
				angle += 360;
			} else if (angle > 360) {
				angle -= 360;
			}
			// Tests run in order, so earlier ones win where ranges overlap: 5.05 is forward,
			// exactly 175 is right, exactly 185 is back, and 350 falls in left. An angle that
			// matches no test keeps its previous direction.
			if (angle < 5.1 || angle > 355) {
				((ArrowPoint) list.get(i)).setDirection("forward");
			} else if (angle > 175 && angle < 185.1) {
				((ArrowPoint) list.get(i)).setDirection("back");
			} else if (angle > 5 && angle < 175.1) {
				((ArrowPoint) list.get(i)).setDirection("right");
			} else if (angle > 185 && angle < 355.1) {
				((ArrowPoint) list.get(i)).setDirection("left");
			}
		}
	}

	void loadStreetViewByPosition(double x, double y, int pictureNo) {
		if (mFetchStationManager != null) {
			mFetchStationManager.loadTrueVisionByCoord(x, y);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setStreetViewFirstLoadListener(StreetViewFirstLoadListener l) {
		mStreetViewFirstLoadListener = l;
	}

	/**
	 * Markers and route are cleared and movement re-enabled before the request; the re-enable acts
	 * on the previous station's mode, since the new one has not arrived yet.
	 */
	public void loadStreetViewByPosition(double x, double y) {
		if (mFetchStationManager != null) {
			
			clearMarker();
			clearLDRoute();
			enableViewMove();
			mFetchStationManager.loadTrueVisionByCoord(x, y);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same steps as the two-argument load, but passes a city code and mode 1 to the manager.
	 */
	public void loadStreetViewByPosition(double x, double y, String cityCode) {
		
		if (mFetchStationManager != null) {
			
			clearMarker();
			clearLDRoute();
			enableViewMove();
			mFetchStationManager.loadTrueVisionByCoord(x, y, cityCode, 1);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forwards the point list to the manager; any TrueMapException it throws reaches the caller,
	 * and the call does nothing after finish().
	 */
	public void hasStreetViews(List list) throws TrueMapException {
		if (mFetchStationManager != null) {
			mFetchStationManager.isExitTrueVision(list);
		}
	}
	
	/**
	 * Loads by station id with the same clearing steps as the coordinate loads.
	 */
	public void loadStreetViewByStationId(String stationId) {
		
		if (mFetchStationManager != null) {
			
			clearMarker();
			clearLDRoute();
			enableViewMove();
			mFetchStationManager.loadTrueVisionByStationId(stationId);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void hasStreetViewsPro(List list) throws TrueMapException {
		if (mFetchStationManager != null) {
			mFetchStationManager.isExitTrueVisionPro(list);
		}
	}

	public void setWalkToAnotherStationListener(
			WalkToAnotherStationListener listener) {
		mWalkToAnotherStationListener = listener;
	}

	public void setOnNoTrueVisionListener(OnNoTrueVisionListener l) {
		mOnNoTrueVisionListener = l;
	}

	public void setClickStreetViewListener(ClickStreetViewListener l) {
		mClickStreetViewListener = l;
	}

	public Bitmap savePixels() {
		return mPLSurfaceView.savePixels();
	}

	/**
	 * Returns true when a save was started. In panorama mode it queues renders and runs
	 * ShareSaveTask 500 ms later on the handler. In gallery mode it writes the picture at once.
	 * With no station or a count below 2 nothing happens and it returns false.
	 */
	public boolean save() {

		boolean bool = false;
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() > 2) {
				bool = true;
				mPLSurfaceView.requestRender();
				mPLSurfaceView.requestRender();
				handler.postDelayed(new ShareSaveTask(this), 500);
			} else if (mCurStationInfoEx.getCount() == 2) {
				bool = true;
				saveBitmap();
			}
		}

		return bool;
	}

	private Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap roundCornerBitmap = Bitmap.createBitmap(pixels / 2, pixels / 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundCornerBitmap);
		int color = 0xFF424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect destRect = new Rect(0, 0, pixels / 2, pixels / 2);
		RectF rectF = new RectF(destRect);
		int roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, destRect, paint);
		return roundCornerBitmap;
	}

	/**
	 * Writes the current drawing cache as a quality-100 JPEG to a file named "share" in the app's
	 * private files directory, replacing any earlier one. Write errors are printed, not thrown.
	 */
	private void saveBitmap() {
		// Turning the cache off and on again discards any stale cache, so getDrawingCache builds a
		// fresh image of the current screen.
		setDrawingCacheEnabled(false);
		setDrawingCacheEnabled(true);
		Bitmap newBitmap = getDrawingCache();

		try {
			FileOutputStream fos = new FileOutputStream(
					mContext.getFilesDir().toString() + File.separator
							+ "share");
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void findS(String id) {
		if (mFetchStationManager != null) {
			mFetchStationManager.findS(id);
		}
	}

	/**
	 * Returns null once finish() has run; otherwise it returns the manager's nearest point, with
	 * or without a search radius.
	 */
	public LDPoint findNearestLDPoint(double x, double y) {
		LDPoint p = null;
		if (mFetchStationManager != null) {
			p = mFetchStationManager.findNearestLDPoint(x, y);
		}
		return p;
	}

	public LDPoint findNearestLDPoint(double x, double y, double radius) {
		LDPoint p = null;
		if (mFetchStationManager != null) {
			p = mFetchStationManager.findNearestLDPoint(x, y, radius);
		}
		return p;
	}

	public void setYawChangeListener(YawChangeListener listener) {
		mYawChangeListener = listener;
	}
	
	/**
	 * The yaw of the last loaded station, not the current view direction.
	 */
	public double getYaw() {
		return mYaw;
	}

	/**
	 * Pans left by sending a synthetic drag to the right: in gallery mode to this view, in
	 * panorama mode to the panorama surface.
	 */
	public void goLeft() {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() == 2) {
				int x = getLeft() + (getRight() - getLeft()) * 1 / 3;
				int y = (getTop() + getBottom()) / 2;
				int step = (getRight() - getLeft()) * 1 / 15;

				// When the selection is not the first item and the image's left edge would pass
				// -10, the step widens to reach the right edge, so the drag changes pictures.
				// Width 900 gives x = 300 and step 60, widened to 600.
				if (gallery.getSelectedItemPosition() != 0
						&& gallery.getImageLeft() + step > -10.0f) {
					step = getRight() - x;
				}
				
				// The down, move and up events are dispatched synchronously in this order; the
				// move's event time is set 1 second after its down time.
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x,
						y, 0));
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 1000,
						MotionEvent.ACTION_MOVE, x + step, y, 0));
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x
								+ step, y, 0));

			} else if (mCurStationInfoEx.getCount() > 2) {
				// The panorama drag starts at the centre and moves half the step, then the full
				// step, with width / 15 as the step (60 px at width 900).
				int x = getLeft() + (getRight() - getLeft()) * 1 / 2;
				int y = (getTop() + getBottom()) / 2;
				int step = (getRight() - getLeft()) * 1 / 15;
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, x, y, 0));
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 500,
						MotionEvent.ACTION_MOVE, x + step / 2, y, 0));
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 1000,
						MotionEvent.ACTION_MOVE, x + step, y, 0));
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 1000, MotionEvent.ACTION_UP,
						x + step, y, 0));
			}
		}
	}

	/**
	 * Mirror of goLeft: drags leftwards from two thirds of the width.
	 */
	public void goRight() {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() == 2) {
				int x = getLeft() + (getRight() - getLeft()) * 2 / 3;
				int y = (getTop() + getBottom()) / 2;
				int step = (getRight() - getLeft()) * 1 / 15;

				// Unless the last item is selected, the step becomes x when the image's right edge
				// would come within 10 px of the view edge, so the drag ends at 0. Width 900 gives
				// x = 600 and step 60, widened to 600.
				if (gallery.getSelectedItemPosition() != gallery.getCount() - 1) {
					if (gallery.getImageRight() - getRight() - step < 10.0f) {
						step = x;
					}
				}
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x,
						y, 0));
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 1000,
						MotionEvent.ACTION_MOVE, x - step, y, 0));
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x
								- step, y, 0));
			} else if (mCurStationInfoEx.getCount() > 2) {
				int x = getLeft() + (getRight() - getLeft()) * 1 / 2;
				int y = (getTop() + getBottom()) / 2;
				int step = (getRight() - getLeft()) * 1 / 15;
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, x, y, 0));
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 500,
						MotionEvent.ACTION_MOVE, x - step / 2, y, 0));
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 1000,
						MotionEvent.ACTION_MOVE, x - step, y, 0));
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 1000, MotionEvent.ACTION_UP,
						x - step, y, 0));
			}
		}
	}

	/**
	 * Runs in both modes with no station check. It drags downward from a point near the top in 20
	 * moves of step / 20 pixels, 10 ms apart in event time.
	 */
	public void goUpward() {

		int x = (getLeft() + getRight()) / 2;
		int y = getTop() + (getTop() + getBottom()) / 4;
		int step = (getBottom() - getTop()) * 1 / 15;
		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		// Integer division: height 600 gives step 40 and 2 px per move. Below a height of 300 the
		// per-move step is 0, so only the final up event, at y + step, moves the point.
		int s = step / 20;
		for (int i = 0; i < 20; i++) {

			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis() + (i + 1) * 10,
					MotionEvent.ACTION_MOVE, x, y + (i + 1) * s, 0));
		}

		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + step,
				0));

	}

	/**
	 * Same gesture as goUpward with the sign reversed, so it drags upward by the same amounts.
	 */
	public void goDownward() {

		int x = (getLeft() + getRight()) / 2;
		int y = getTop() + (getTop() + getBottom()) / 4;
		int step = (getBottom() - getTop()) * 1 / 15;
		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		int s = step / 20;
		for (int i = 0; i < 20; i++) {

			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis() + (i + 1) * 10,
					MotionEvent.ACTION_MOVE, x, y - (i + 1) * s, 0));
		}

		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - step,
				0));
	}

	/**
	 * In gallery mode it behaves like goRight. In panorama mode it sends one drag, with equal
	 * timestamps, from the right edge to twice that x.
	 */
	public void goTwist() {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() == 2) {
				int x = getLeft() + (getRight() - getLeft()) * 2 / 3;
				int y = (getTop() + getBottom()) / 2;
				int step = (getRight() - getLeft()) * 1 / 15;
				
				if (gallery.getSelectedItemPosition() != gallery.getCount() - 1) {
					if (gallery.getImageRight() - getRight() - step < 10.0f) {
						step = x;
					}
				}
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x,
						y, 0));
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 1000,
						MotionEvent.ACTION_MOVE, x - step, y, 0));
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x
								- step, y, 0));
			} else if (mCurStationInfoEx.getCount() > 2) {
				int x = getLeft() + (getRight() - getLeft()) * 1 / 1;
				int y = (getTop() + getBottom()) / 2;
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, x, y, 0));
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_MOVE, x * 2, y, 0));
				mPLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, x * 2, y, 0));
			}
		}
	}

	/**
	 * Keeps at most the first 10 entries. Those ten are cast to Marker, so any other type among
	 * them throws ClassCastException; shorter lists are copied without a cast. A null list leaves
	 * the current markers in place.
	 */
	public void addMarker(List list) {
		if (list != null) {
			List list1 = new ArrayList();
			if (list.size() > 10) {
				for (int i = 0; i < 10; i++) {
					list1.add((Marker) list.get(i));
				}
			} else {
				list1.addAll(list);
			}
			mPLSurfaceView.setMarkers(list1);
		}
	}

	/**
	 * Clears both the view markers and the panorama markers; each load method calls this before
	 * requesting a station.
	 */
	public void clearMarker() {
		mPLSurfaceView.setMarkers(null);
		clearPanoramaMarker();
	}
	
	// 视角内Marker
	public void addMarkerInPanorama(List list) {
		if (list != null) {
			List list1 = new ArrayList();
			if (list.size() > 10) {
				for (int i = 0; i < 10; i++) {
					list1.add((Marker) list.get(i));
				}
			} else {
				list1.addAll(list);
			}
			mPLSurfaceView.setMarkers(list1);
		}
	}

	public void clearMarkerInPanorama() {
		mPLSurfaceView.setMarkers(null);
	}
	
	// 全景Marker
	public void addPanoramaMarker(List list) {
		// Passes the caller's list itself, without the 10-entry limit used for view markers.
		if (list != null) {
			// 把list添加到mPLSurfaceView上去
			mPLSurfaceView.setPanoramaMarkers(list);
		}
	}
	
	// 清除全景Marker
	public void clearPanoramaMarker() {
		mPLSurfaceView.setPanoramaMarkers(null);
	}

	
	/**
	 * Must run before a new route is set, because it sets mLDRoute to null. update() shows the
	 * crossing icon only while a route exists.
	 */
	public void clearLDRoute() {
		mLDRoute = null;
		mCrossTypeImageView.setVisibility(View.GONE);
		mPLSurfaceView.clearRoute();
	}

	/**
	 * Routes to the gallery in gallery mode and to the panorama in panorama mode; it does nothing
	 * with no station or a count below 2.
	 */
	public void zoomOut() {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() == 2) {
				gallery.zoomOut();
			} else if (mCurStationInfoEx.getCount() > 2) {
				mPLSurfaceView.zoomOut();
				
			}
		}
	}

	public void zoomIn() {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() == 2) {
				gallery.zoomIn();
			} else if (mCurStationInfoEx.getCount() > 2) {
				
				mPLSurfaceView.zoomIn();
			}
		}
	}

	public void setZoom(int level) {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() == 2) {
				gallery.zoomTo(level);
				
			} else if (mCurStationInfoEx.getCount() > 2) {
				mPLSurfaceView.setZoom(level);
			}
		}
	}

	/**
	 * Returns 0 when there is no station or the count is below 2. In gallery mode it also
	 * re-applies the level it just read.
	 */
	public int getZoom() {
		int level = 0;
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() == 2) {
				level = gallery.getZoomLevel();
				gallery.zoomTo(level);
			} else if (mCurStationInfoEx.getCount() > 2) {
				level = mPLSurfaceView.getZoom();
			}
		}
		return level;
	}

	public void setAngleChangeListener(AngleChangeListener l) {
		mAngleChangeListener = l;
	}
	
	/**
	 * Applies only in panorama mode; in other modes the angle array is ignored.
	 */
	public void setStreetViewAngle(double[] ds) {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() > 2) {
				mPLSurfaceView.setAngle(ds);
			}
		}
	}

	/**
	 * Returns a new {yaw, pitch} array taken from the last station, not from the live view.
	 */
	public double[] getStreetViewAngle() {
		return new double[] { mYaw, mPitch };
	}

	/**
	 * In gallery mode it clicks the forward button, which goes through onClick to findNextStation.
	 * In panorama mode it shows a toast when the surface finds no station ahead.
	 */
	public void goAhead() {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() == 2) {
				mForwardButton.performClick();
			} else if (mCurStationInfoEx.getCount() > 2) {
				if (mPLSurfaceView.findForwardStation() == null) {
					Toast.makeText(mContext, R.string.no_streetview_in_this_direction, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void goBack() {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() == 2) {
				mBackwardButton.performClick();
			} else if (mCurStationInfoEx.getCount() > 2) {
				if (mPLSurfaceView.findBackwardStation() == null) {
					Toast.makeText(mContext, R.string.no_streetview_behind, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Panorama mode locks the surface's movement; gallery mode hides the step buttons instead.
	 * enableViewMove undoes either one.
	 */
	public void disableViewMove() {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() > 2) {
				mPLSurfaceView.disableMove();
			} else if (mCurStationInfoEx.getCount() == 2) {
				mForwardButton.setVisibility(View.GONE);
				mBackwardButton.setVisibility(View.GONE);
			}
		}
	}

	public void enableViewMove() {
		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() > 2) {
				mPLSurfaceView.enableMove();
			} else if (mCurStationInfoEx.getCount() == 2) {
				mForwardButton.setVisibility(View.VISIBLE);
				mBackwardButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Delivers the image through mScreenshotListener, which must be set first because the gallery
	 * branch calls it without a null check. Panorama mode queues renders and runs
	 * ScreenshotDelayTask 100 ms later.
	 */
	public void getScreenshot() {

		if (mCurStationInfoEx != null) {
			if (mCurStationInfoEx.getCount() > 2) {
			
				mPLSurfaceView.requestRender();
				mPLSurfaceView.requestRender();
				handler.postDelayed(new ScreenshotDelayTask(this), 100);
			} else if (mCurStationInfoEx.getCount() == 2) {
			
				// Same cache reset as in saveBitmap, so the bitmap reflects the screen as it is
				// now.
				setDrawingCacheEnabled(false);
				setDrawingCacheEnabled(true);
				Bitmap b = getDrawingCache();
				mScreenshotListener.screenshot(b);
			}
		}
	}

	/**
	 * Shows a toast when the device has no gyroscope. Otherwise it resets timestamp to 0 and
	 * registers a new listener at game rate.
	 */
	public void openGyroscope() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mGyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (mGyroscopeSensor == null) {
			Toast.makeText(mContext, "您的设备不支持陀螺仪", Toast.LENGTH_SHORT).show();
			
		} else {
			timestamp = 0;
			// Unregistering the previous listener first stops repeated calls from stacking several
			// registrations.
			if (mSEListener != null) {
				sensorManager.unregisterListener(mSEListener);
			}
			mSEListener = new GyroscopeSensorListener(this);
			// 为传感器管理者注册监听器
			sensorManager.registerListener(mSEListener, mGyroscopeSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Does nothing if openGyroscope never ran or found no sensor. The listener field is kept, so a
	 * later open unregisters it again.
	 */
	public void closeGyroscope() {
		if (sensorManager != null) {
			if (mGyroscopeSensor != null) {
				sensorManager.unregisterListener(mSEListener);
			}
		}
	}

	/**
	 * Blocking network call, so it must not run on the main thread. It returns a 64 x 64 RGB_565
	 * thumbnail, or null when the manager is gone, the point has no imagery or decoding fails.
	 */
	public Bitmap getPreViewbyPosition(double x, double y)
			throws TrueMapException, IOException {

		if (mFetchStationManager == null) {
			return null;
		} else {
			LDProPoint p = new LDProPoint();
			p.setLongitude(x);
			p.setLatitude(y);
			if (mFetchStationManager != null) {
				// The manager fills the point's data type and preview URL; data type 0 means there
				// is no preview.
				mFetchStationManager.getTrueVisionPreUrl(p);
			}

			if (p.getDataType() == 0) {
				return null;
			}
			// A new client is built per call and its connection manager is shut down in the
			// finally block, so no connections outlive the call.
			DefaultHttpClient httpClient = createHttpClient();
			Bitmap bitmap;
			try {
				HttpGet method = new HttpGet(p.getUrl());
				method.addHeader("Accept-Encoding", "gzip");
				HttpEntity responseEntity = httpClient.execute(method).getEntity();
				InputStream is = getUngzippedContent(responseEntity);
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					if (is != null) {
						is.close();
					}
				}
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			if (bitmap == null) {
				return null;
			}
			// For data type 2 the fixed top-left 256 x 190 region is scaled into 64 x 64, whatever
			// the source size.
			if (p.getDataType() == 2) {
				int srcW = bitmap.getWidth();
				int srcH = bitmap.getHeight();
				float _xTime = (float) 256 / srcH;
				float _yTime = (float) 256 / srcH;
				float _min = _xTime > _yTime ? _yTime : _xTime;
				int dstW = (int) (srcW * _min);
				int dstH = (int) (srcH * _min);
				Bitmap bitmap1 = Bitmap.createBitmap(64, 64,
						Bitmap.Config.RGB_565);
				Rect src = new Rect();
				Rect dst = new Rect();
				src.left = 0;
				src.top = 0;
				src.right = 256;
				src.bottom = 190;
				dst.left = 0;
				dst.top = 0;
				dst.right = 64;
				dst.bottom = 64;
				Canvas cas = new Canvas(bitmap1);
				cas.drawBitmap(bitmap, src, dst, null);
				cas.save(Canvas.ALL_SAVE_FLAG);
				cas.restore();
				bitmap.recycle();
				return bitmap1;
			}

			// Other types take a quarter-size region starting 128 px from the left: a 1024 x 512
			// image gives source rect (128, 0, 384, 128) scaled to 64 x 64. The decoded source is
			// recycled once it has been drawn.
			int dw = bitmap.getWidth() / 4;
			int dh = bitmap.getHeight() / 4;
			Bitmap bit = Bitmap.createBitmap(64, 64, Bitmap.Config.RGB_565);
			Canvas cas = new Canvas(bit);
			Rect dst = new Rect(128, 0, dw + 128, 0 + dh);
			Rect dst1 = new Rect(0, 0, 64, 64);
			cas.drawBitmap(bitmap, dst, dst1, null);
			cas.save(Canvas.ALL_SAVE_FLAG);
			cas.restore();
			bitmap.recycle();
			bitmap = null;
			return bit;
		}
	}

	/**
	 * Starts the key check; its result arrives through mInitHandler.
	 */
	public void init(String authKey) {
		new StreetInfoLoader(mInitHandler).load(authKey, mContext);
	}

	public void setScreenshotListener(ScreenshotListener l) {
		mScreenshotListener = l;
	}

	/**
	 * Returns null after finish(); otherwise the manager's result, with TrueMapException passed
	 * through.
	 */
	public StationInfoOpen getStationInfoByPosition(double x, double y)
			throws TrueMapException {
		StationInfoOpen stationInfoOpen = null;
		if (mFetchStationManager != null) {
			stationInfoOpen = mFetchStationManager
					.getStationInfoOpenByPostion(x, y);
		}
		return stationInfoOpen;
	}

	public StationInfoOpen getStationInfoByStationID(String id)
			throws TrueMapException {
		StationInfoOpen stationInfoOpen = null;
		if (mFetchStationManager != null) {
			stationInfoOpen = mFetchStationManager
					.getStationInfoOpenByStationID(id);
		}
		return stationInfoOpen;
	}

	/**
	 * Returns false once finish() has run, which callers cannot tell apart from "no imagery in
	 * range".
	 */
	public boolean hasStreetViewByScope(double x, double y, int radius)
			throws TrueMapException {
		boolean bool = false;
		if (mFetchStationManager != null) {
			bool = mFetchStationManager.hasStreetViewByScope(x, y, radius);
		}
		return bool;
	}

	/**
	 * Hands at most the first 10 markers to the panorama and observes the adapter so later data
	 * changes reach this view. If the adapter's list is null, nothing is registered and the
	 * panorama markers are left unchanged.
	 */
	public void setMarkerAdapter(LDMarkerAdapter adapter) {
		mMarkerAdapter = adapter;
		if (mMarkerAdapter != null) {
			List list1 = new ArrayList();
			List list = mMarkerAdapter.getMarkerList();
			if (list != null) {
				if (list.size() > 10) {
					for (int i = 0; i < 10; i++) {
						list1.add((Marker) list.get(i));
					}
				} else {
					list1.addAll(list);
				}
				// The old observer is removed from the new adapter before the new one registers,
				// so repeated calls with one adapter keep a single registration.
				if (mAdapterDataSetObserver != null) {
					mMarkerAdapter.unregisterDataSetObserver(mAdapterDataSetObserver);
				}
				mAdapterDataSetObserver = new MarkerAdapterObserver(this);
				mMarkerAdapter.registerDataSetObserver(mAdapterDataSetObserver);
				mPLSurfaceView.setMarkers(list1);
			}
		}
	}
	
	/**
	 * 设置浏览位置偏转
	 * @param x 左右旋转角
	 * @param y 上下旋转角
	 */
	public void setRotateYawPitch(float x, float y) {
		mPLSurfaceView.setRotateYawPitch(x, y);
	}

	/**
	 * 设置视角
	 * @param lng 经度
	 * @param lat 纬度
	 */
	public void aimToLocation(double lng, double lat) {
		// Does nothing without a station, or when the target lies within 0.00001 of the station's
		// position on both axes, for example a difference of 0.000005 in each.
		if (mCurStationInfoEx != null) {
			if (!(Math.abs(lng - mCurStationInfoEx.getAccuracy()) < 0.00001 && Math.abs(lat - mCurStationInfoEx.getAltitude()) < 0.00001)) {
				mPLSurfaceView.aimTo(lng, lat);
				mPLSurfaceView.refreshView();
			}
		}
	}

	public void setImageStoreType(int type) {
	}

	/**
	 * Returns 0 when the tile cache has not been created yet.
	 */
	public long getCacheSize() {
		long cacheSize = 0;
		if (mRemoteResourceManager != null) {
			cacheSize = mRemoteResourceManager.getCacheSize();
		}
		return cacheSize;
	}

	public void setOnReturnJointListener(OnReturnJointListener listener) {
		mOnReturnJointListener = listener;
	}

	/**
	 * Builds a new point on each call with the same field mapping as update(); returns null before
	 * any station arrives.
	 */
	public LDPoint getCurLDPoint() {
		LDPoint p = null;
		if (mCurStationInfoEx != null) {
			p = new LDPoint();
			p.setLongitude(mCurStationInfoEx.getAccuracy());
			p.setLatitude(mCurStationInfoEx.getAltitude());
			p.setDataType(mCurStationInfoEx.getCount());
		}
		return p;
	}

	/**
	 * Cached variant of the city-code coordinate load, with the same clearing steps.
	 */
	public void loadStreetViewByPositionWithCache(double x, double y,
			String cityCode) {
		if (mFetchStationManager != null) {
			
			clearMarker();
			clearLDRoute();
			enableViewMove();
			mFetchStationManager.loadTrueVisionByCoordWithCache(x, y, cityCode);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void loadStreetViewByStationIdWithCache(String id, String cityCode) {
		if (mFetchStationManager != null) {
			
			clearMarker();
			clearLDRoute();
			enableViewMove();
			mFetchStationManager.loadTrueVisionByStationIdWithCache(id,
					cityCode);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the point list and city code, resets the index to 0 and requests only the first point
	 * here. A null or empty list stores that state and returns without requesting anything.
	 */
	public void preloadStreetViewByPosition(List points, String cityCode) {
		mPreloadPoints = points;
		mCurPreloadIndex = 0;
		mCurPreloadCityCode = cityCode;
		if (mPreloadPoints != null) {
			if (mPreloadPoints.size() == 0) {
				return;
			}
		} else {
			return;
		}

		// Elements must be LDPoint, or the cast throws; the request is skipped after finish().
		if (mFetchStationManager != null) {
			mFetchStationManager.preloadTrueVisionByCoord(
					((LDPoint) mPreloadPoints
							.get(0)).getLongitude(), ((LDPoint) mPreloadPoints
							.get(0)).getLatitude(), mCurPreloadCityCode, 0);
		}
	}

	/**
	 * Clears the preload list, index and city code.
	 */
	public void quitPreload() {
		mPreloadPoints = null;
		mCurPreloadIndex = 0;
		mCurPreloadCityCode = null;
	}

	public void loadHighStreetView(double x, double y) {

	}
	
	/**
	 * clearLDRoute runs before the new route is assigned; reversing those steps would set the new
	 * route to null again. A null route leaves no route set, so update() skips crossing detection.
	 */
	public void loadCrossStreetViewByPosition(double x, double y,
			LDRoute ldRoute, String cityCode) {
		if (mFetchStationManager != null) {

			clearMarker();
			clearLDRoute();
			enableViewMove();
			if (ldRoute != null) {
				mLDRoute = ldRoute;
				mPLSurfaceView.setRoute(mLDRoute);
			}
			
			mFetchStationManager.loadTrueVisionByCoord(x, y, cityCode, 2);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public boolean getIsNavi() {
		return mIsNavi;
	}

	/**
	 * Stores the flag and passes it on to the crossing detector as its tracking state.
	 */
	public void setIsNavi(boolean bool) {
		mIsNavi = bool;
		mNaviFuntion.setTracking(mIsNavi);
	}

	public void setOnFirstPanoPicLoadListener(
			OnFirstPanoPicLoadListener listener) {
		mOnFirstPanoPicLoadListener = listener;
	}

	public void setOnFirstDMIPictureLoadListener(
			OnFirstDMIPictureLoadListener listener) {
		mOnFirstDMIPictureLoadListener = listener;
	}

	/**
	 * Before init() assigns the panorama surface this shows a toast and returns instead of
	 * throwing.
	 */
	public void setStreetViewVisibility(int visibility) {
		if (mPLSurfaceView == null) {
			Toast.makeText(mContext, "实景加载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		mPLSurfaceView.setVisibility(visibility);
	}
}
