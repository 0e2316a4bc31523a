/*
 * A FrameLayout that holds either a map view or a panorama view at a time, switching between them
 * by adding and removing children. The map view is online or offline depending on the type chosen
 * in loadMap. loadMap must be called first, since it creates the child views and loads the
 * configuration. switchMode turns an image-kind string into a MapDataService mode and the matching
 * child view. Callbacks from the child views refresh the shared coordinate or start loader
 * threads. The mode and mapType fields are static, so every instance shares them, and static
 * accessors give helper classes access to private fields.
 */
package com.qualelin.TV.TrueVision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.Station.Coord;
import com.qualelin.panorama.frame.LDPanorama;

import java.util.UUID;

import unnamed.AnchorMode;
import unnamed.BitmapCache;
import unnamed.DelayedMessageTask;
import unnamed.FileUtil;
import unnamed.ImageKind;
import unnamed.LoadTask;
import unnamed.MapCallback;
import unnamed.MapConfig;
import unnamed.MapDataService;
import unnamed.MapStateListener;
import unnamed.OnlineListener;
import unnamed.PanoramaListener;
import unnamed.StateHelper;
import unnamed.Station;
import unnamed.StationRepository;
import unnamed.TileDecoder;
import unnamed.TrueMapDatabase;
import unnamed.TrueVisionListener;
import unnamed.VisionInitThread;
import unnamed.VisionMessageHandler;
import unnamed.VisionStateHandler;

public class TrueVision extends FrameLayout implements MapStateListener,
		PanoramaListener, OnlineListener, TrueVisionListener {

	private DMIOnline onlineView;// 在线显示view
	private TrueVisionOffline offlineView;// 离线显示view
	private LDPanorama panoramaView;// 全景显示view

	private Context context;

	private Bitmap mapBitmap;

	private MapCallback callback;

	/**
	 * Lays out markers whenever the panorama is attached and on every successful dispatchDraw.
	 */
	private StateHelper stateHelper = new StateHelper(this);

	private Station helper;

	/**
	 * Stays (0, 0) until updateCoord or refreshPanoramaCoord copies the station coordinate of the
	 * visible view.
	 */
	private Coord coord = new Coord(0.0, 0.0);

	// 0: 地图显示, 1: 全景显示
	private static int mode;
	private static double zoomTolerance = 0.001;
	/**
	 * Set by loadMap and read by every mode and coordinate method. The last loadMap call on any
	 * instance decides it for all of them.
	 */
	private static int mapType; // 在线还是离线

	/**
	 * Cache shared by all instances. Online loadMap clears it for the given path followed by "/".
	 */
	public static BitmapCache instance = new BitmapCache();

	private static int retryLimit = 2;
	private static int retryDelay = 4;
	/**
	 * onReady marks this task ready.
	 */
	private DelayedMessageTask trackingHelper = new DelayedMessageTask(this,
			null);

	private LoadTask listener;

	/**
	 * True only when a switch actually attached the panorama view, and false when it was already
	 * shown.
	 */
	private boolean switching = false;

	private String deviceId = "";
	/**
	 * When false, dispatchDraw shows the license notice instead of drawing children.
	 */
	private boolean ready = true;
	private int toastCount = 3;

	/**
	 * Both handlers are built with this view and are reached by other classes through the static
	 * getters.
	 */
	private Handler offlineHandler = new VisionMessageHandler(this);

	private Handler onlineHandler = new VisionStateHandler(this);

	/**
	 * Static accessors like this one expose private fields and methods to classes that hold a
	 * TrueVision reference.
	 */
	public static LDPanorama getPanoramaView(TrueVision trueVision) {

		return trueVision.panoramaView;
	}

	public static Handler getOfflineHandler(TrueVision trueVision) {

		return trueVision.offlineHandler;
	}

	public static Coord getCoord(TrueVision trueVision) {

		return trueVision.coord;
	}

	public static Bitmap getMapBitmap(TrueVision trueVision) {

		return trueVision.mapBitmap;
	}

	public static void setHelper(TrueVision trueVision, Station station) {

		trueVision.helper = station;
	}

	public static Station getHelper(TrueVision trueVision) {

		return trueVision.helper;
	}

	public static void refreshCoord(TrueVision trueVision) {

		trueVision.refreshPanoramaCoord();
	}

	/**
	 * 初始化views，设置地图基本模式
	 */
	private void updateViews() {
		// A child is added only when it is not already attached here, because adding a view that
		// already has a parent throws.
		if (mapType == AnchorMode.OFFLINE) {
			if (offlineView.getParent() != this) {
				addView(offlineView);

			}
		} else if (mapType == AnchorMode.ONLINE) {
			if (onlineView.getParent() != this)
				addView(onlineView);
		}
		// Detaching the panorama returns the layout to map mode 0.
		if (panoramaView != null && panoramaView.getParent() == this) {
			removeView(panoramaView);
		}
		mode = 0;
	}

	/**
	 * 显示全景
	 */
	private void showPanorama() {
		if (panoramaView == null) {
			addView(panoramaView);
		} else {
			// Markers are laid out again only when the panorama view is newly attached.
			if (panoramaView.getParent() != TrueVision.this) {
				addView(panoramaView);
				stateHelper.layoutMarkers();
			}
			// Removes the current map view, so only the panorama remains and mode becomes 1.
			if (mapType == AnchorMode.OFFLINE) {
				if (offlineView.getParent() == this) {
					removeView(offlineView);
				}
			} else if (mapType == AnchorMode.ONLINE) {
				if (onlineView.getParent() == this) {
					removeView(onlineView);
				}
			}
			mode = 1;
		}
	}

	public TrueVision(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The device id is computed once at construction and later appended to the license notice.
		initDeviceId(this.context);
	}

	public TrueVision(Context context) {
		super(context);
		this.context = context;
		initDeviceId(this.context);
	}

	/**
	 * 加载地图
	 * 
	 * @param mapType
	 *            地图类型（离线在线）
	 * @param path
	 *            图包路径，在线地图则为配置文件路径
	 * @throws TrueMapException
	 */
	public void loadMap(int mapType, String path) throws TrueMapException {
		// Set first because updateViews and the map-type branches below read the static field.
		TrueVision.mapType = mapType;

		panoramaView = new LDPanorama(context);
		panoramaView.setCallback(this);
		// The panorama view is added for both map types. updateViews then removes it again, so
		// loading always starts in map mode 0. With any other mapType value, the panorama stays
		// attached and mode is unchanged.
		addView(panoramaView);
		panoramaView.open(path, TrueVision.mapType);

		if (TrueVision.mapType == AnchorMode.OFFLINE) {
			// The data version is set before loadConfig reads the package. With modeOne equal to
			// 2, cameraNos is rebuilt from the merged cached station records.
			MapConfig.dataVersion = 2;
			MapConfig.loadConfig(path);
			if (MapConfig.modeOne == 2) {
				MapConfig.cameraNos = StationRepository
						.mergeRecords(StationRepository
								.listCachedStations(TrueVision.mapType));
			}
			TrueMapDatabase.basePath = path;
			offlineView = new TrueVisionOffline(context);
			addView(offlineView);

			// 设置初始影像资
			offlineView.initOffsets(path);
			updateViews();
		} else if (TrueVision.mapType == AnchorMode.ONLINE) {
			// 先解析本地config
			MapConfig
					.parseConfig(TrueVision.class.getResourceAsStream(
							"/image/truemapconfig.xml"));
			TileDecoder.setMode(0);
			onlineView = new DMIOnline(context);
			addView(onlineView);
			onlineView.startLoading(path);
			// Registers this view so the online view's callbacks reach onError and onLoadRequest
			// here.
			onlineView.setExtraListener((MapStateListener) this);
			onlineView.setSource((PanoramaListener) this);
			updateViews();

			// 初始化BitmapCache
			instance.clearCache(path + "/");
		}

	}

	/**
	 * 地图模式切换
	 */
	public static void switchModeFor(TrueVision trueVision, String typeClass,
			boolean isBackground) throws TrueMapException {

		// Static entry point that forwards to the private switchMode.
		trueVision.switchMode(typeClass, isBackground);
	}

	/**
	 * 地图模式切换
	 */
	private void switchMode(String typeClass, boolean background)
			throws TrueMapException {
		// typeClass must be non-null. In map mode, a panorama kind sets MODE_C or MODE_D, notifies
		// the listener and attaches the panorama; other kinds only restore the map view and
		// forward the type. In panorama mode, other kinds also set MODE_B, notify the listener and
		// clear the panorama. Example: PANORAMA_PRIMARY from map mode sets MODE_C, showPanorama
		// sets mode to 1, and switching becomes true.
		if (mode == 0) {
			if (typeClass.equals(ImageKind.PANORAMA_PRIMARY)) {
				if (MapDataService.currentMode != MapDataService.MODE_C) {
					MapDataService.currentMode = MapDataService.MODE_C;
				}

				if (listener != null) {
					listener.onImageTypeChanged(ImageKind.PANORAMA_PRIMARY);
				}
				if (panoramaView.getParent() != TrueVision.this) {
					showPanorama();
					panoramaView.refresh();
					switching = true;
				} else {
					switching = false;
				}

			} else if (typeClass.equals(ImageKind.PANORAMA_SECONDARY)) {
				if (MapDataService.currentMode != MapDataService.MODE_D) {
					MapDataService.currentMode = MapDataService.MODE_D;
				}
				if (listener != null) {
					listener.onImageTypeChanged(ImageKind.PANORAMA_SECONDARY);
				}
				if (panoramaView.getParent() != TrueVision.this) {
					showPanorama();
					panoramaView.refresh();
					switching = true;
				} else {
					switching = false;
				}
			} else {
				updateViews();
				if (mapType == AnchorMode.OFFLINE) {
					offlineView.setImageType(typeClass, false);
				} else if (mapType == AnchorMode.ONLINE) {
					onlineView.setMapType(typeClass);
				}
			}
		} else if (mode == 1) {

			if (typeClass.equals(ImageKind.PANORAMA_PRIMARY)) {
				if (MapDataService.currentMode != MapDataService.MODE_C) {
					MapDataService.currentMode = MapDataService.MODE_C;
				}
				if (panoramaView.getParent() != TrueVision.this) {
					showPanorama();
					panoramaView.refresh();
					switching = true;
				} else {
					switching = false;
				}

			} else if (typeClass.equals(ImageKind.PANORAMA_SECONDARY)) {
				if (MapDataService.currentMode != MapDataService.MODE_D) {
					MapDataService.currentMode = MapDataService.MODE_D;
				}
				if (panoramaView.getParent() != TrueVision.this) {
					showPanorama();
					panoramaView.refresh();
					switching = true;
				} else {
					switching = false;
				}
			} else {
				if (MapDataService.currentMode != MapDataService.MODE_B) {
					MapDataService.currentMode = MapDataService.MODE_B;
				}
				if (listener != null) {
					listener.onImageTypeChanged(typeClass);
				}
				// updateViews detaches the panorama and resets mode to 0 before the panorama
				// content is cleared.
				updateViews();
				panoramaView.clear();
				if (mapType == AnchorMode.OFFLINE) {
					offlineView.setImageType(typeClass, false);
				} else if (mapType == AnchorMode.ONLINE) {
					onlineView.setMapType(typeClass);
				}
			}
		} else if (mode == 0) {
			if (mapType == AnchorMode.OFFLINE) {
				offlineView.setImageType(typeClass, false);
			} else if (mapType == AnchorMode.ONLINE) {
				onlineView.setMapType(typeClass);
			}

		}
	}

	/**
	 * 更新地图坐标
	 */
	private void updateCoord() {

		// Takes the station coordinate of the current map view. An unknown mapType leaves coord
		// unchanged.
		if (mapType == AnchorMode.OFFLINE) {
			coord = offlineView.getStationInfo().getCoord();
		} else if (mapType == AnchorMode.ONLINE) {
			coord = onlineView.getStationInfo().getCoord();
		}
	}

	/**
	 * 更新全景坐标
	 */
	private void refreshPanoramaCoord() {
		coord = panoramaView.getStationInfo().getCoord();
	}

	private void initDeviceId(Context context) {
		String temp = "";

		String tmDevice, androidId;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The "" prefix turns a null id into the string "null", so hashCode never meets null. The
		// two 32-bit hash codes become the UUID's high and low halves.
		tmDevice = "" + tm.getDeviceId();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), tmDevice.hashCode());
		temp = deviceUuid.toString();
		deviceId = temp;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// While not ready, a toast appears for the first three frames only (toastCount counts down
		// 3, 2, 1), but the message is written to the file on every frame. Returning before
		// super.dispatchDraw leaves all children undrawn.
		if (!ready) {
			String message = MapConfig.licenseNotice + deviceId;
			if (toastCount > 0) {
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				--toastCount;
			}
			FileUtil.write(message);
			return;
		} else {
			// Markers are laid out on each frame before the children are drawn.
			stateHelper.layoutMarkers();
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public void onReady() {
		trackingHelper.ready = true;
	}

	@Override
	public void onImageLoaded(boolean originChanged, String path, TrueMapException e) {
		// Refreshes the coordinate from the map view after each image load. The neighbouring
		// callbacks do nothing.
		updateCoord();

	}

	@Override
	public void onImageReset(boolean resetImageMatrix, String path, TrueMapException e) {

	}

	@Override
	public void onImageDetected(boolean imageDetected, String path, TrueMapException e) {

	}

	public static Handler getOnlineHandler(TrueVision trueVision) {

		return trueVision.onlineHandler;
	}

	@Override
	public void onError(boolean flag, TrueMapException exception) {

	}

	@Override
	public void onComplete(boolean isSuccess, TrueMapException exception) {

	}

	@Override
	public void onResult(boolean isSuccess, String url, TrueMapException exception) {

	}

	/**
	 * 在线影像显示成功后更新地图坐标
	 */
	@Override
	public void onError(boolean isSuccess, String errorText, TrueMapException exception) {
		// A false isSuccess leaves coord unchanged.
		if (isSuccess) {
			updateCoord();
		}
	}

	@Override
	public void onStatus(boolean isSuccess, String statusCode, TrueMapException exception) {

	}

	@Override
	public void onLoadRequest(String message) {
		// The callback runs right after the thread starts, not after loading finishes.
		loadInThread(message);
		if (callback != null) {
			callback.onUpdate();
		}
	}

	public static void startLoad(TrueVision trueVision, String message) {
		trueVision.loadInThread(message);
	}

	private void loadInThread(String context) {
		// Each request starts its own VisionInitThread, and overlapping requests are not merged.
		new VisionInitThread(this, context).start();
	}

	public static double getZoomTolerance() {

		return zoomTolerance;
	}

	public static DMIOnline getOnlineView(TrueVision trueVision) {

		return trueVision.onlineView;
	}
}
