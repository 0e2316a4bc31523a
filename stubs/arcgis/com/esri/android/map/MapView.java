/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.android.map.MapView(该SDK无法获得)。
 * Stand-in for the SDK's map view, which renders a map: this one draws nothing but keeps what the code
 * reads back. It holds the layers, the spatial reference and the visible extent (a centre and a
 * resolution in map units per pixel, from which scale, toMapPoint and toScreenPoint follow). When its
 * first layer has loaded and the view is laid out, it takes the layer's spatial reference and initial
 * extent, counts as loaded and tells its OnStatusChangedListener INITIALIZED, on the main thread. A tap on it reaches the
 * OnSingleTapListener through its MapOnTouchListener; the Callout's content is shown as its child.
 */
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	/** 屏幕尚未布局时使用的尺寸 */
	private static final int DEFAULT_WIDTH = 480, DEFAULT_HEIGHT = 800;
	private static final double DPI = 96;
	private static final double METERS_PER_DEGREE = 111319.49;

	private final List<Layer> layers = new ArrayList<Layer>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Callout callout = new Callout(this);
	private OnSingleTapListener onSingleTapListener;
	private OnStatusChangedListener onStatusChangedListener;
	private SpatialReference spatialReference;
	private Envelope fullExtent;
	private double centerX, centerY;
	/** 每像素的地图单位 */
	private double resolution = 1;
	private boolean loaded;
	private Runnable pendingInit;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(new MapOnTouchListener(context, this));
	}

	public int addLayer(Layer layer) {
		layers.add(layer);
		if (layers.size() == 1) {
			layer.load(this);
		}
		return layers.size() - 1;
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[layers.size()]);
	}

	/**
	 * 第一个图层加载完成: 取其坐标系和初始范围, 在主线程上通知 INITIALIZED; 地图尚未布局时等到布局之后,
	 * 以便按实际大小显示初始范围
	 */
	void layerLoaded(final SpatialReference sr, final Envelope initialExtent, final Envelope full) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (loaded || pendingInit != null) {
					return;
				}
				pendingInit = new Runnable() {
					public void run() {
						if (loaded) {
							return;
						}
						spatialReference = sr != null ? sr : SpatialReference.create(4326);
						fullExtent = full;
						if (initialExtent != null) {
							setExtent(initialExtent);
						}
						loaded = true;
						if (onStatusChangedListener != null) {
							onStatusChangedListener.onStatusChanged(MapView.this,
									OnStatusChangedListener.STATUS.INITIALIZED);
						}
					}
				};
				if (getWidth() > 0 && getHeight() > 0) {
					pendingInit.run();
				} else {
					requestLayout();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		onSingleTapListener = listener;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		onStatusChangedListener = listener;
	}

	public Callout getCallout() {
		return callout;
	}

	private int screenWidth() {
		return getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
	}

	private int screenHeight() {
		return getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
	}

	/** 当前可见范围 */
	public Polygon getExtent() {
		Polygon polygon = new Polygon();
		polygon.addEnvelope(visibleEnvelope(), false);
		return polygon;
	}

	private Envelope visibleEnvelope() {
		double halfW = screenWidth() * resolution / 2, halfH = screenHeight() * resolution / 2;
		return new Envelope(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
	}

	/** 地图服务的全图范围 */
	public Envelope getMapBoundaryExtent() {
		return fullExtent;
	}

	public void setExtent(Geometry geometry) {
		setExtent(geometry, 0);
	}

	/** 使几何范围可见, 四周留 padding 像素 */
	public void setExtent(Geometry geometry, int padding) {
		Envelope env = new Envelope();
		geometry.queryEnvelope(env);
		centerX = env.getCenterX();
		centerY = env.getCenterY();
		double w = Math.max(1, screenWidth() - 2 * padding), h = Math.max(1, screenHeight() - 2 * padding);
		double res = Math.max(env.getWidth() / w, env.getHeight() / h);
		if (res > 0) {
			resolution = res;
		}
		postInvalidate();
	}

	public void centerAt(Point point, boolean animated) {
		centerX = point.getX();
		centerY = point.getY();
		postInvalidate();
	}

	/** 平移若干像素 */
	void panBy(float dx, float dy) {
		centerX += dx * resolution;
		centerY -= dy * resolution;
		postInvalidate();
	}

	private double metersPerUnit() {
		int wkid = spatialReference == null ? 4326 : spatialReference.getID();
		return wkid >= 4000 && wkid < 5000 ? METERS_PER_DEGREE : 1;
	}

	/** 比例尺分母(按 96 dpi) */
	public double getScale() {
		return resolution * metersPerUnit() / 0.0254 * DPI;
	}

	public void setScale(double scale) {
		resolution = scale / DPI * 0.0254 / metersPerUnit();
		postInvalidate();
	}

	public void zoomin() {
		resolution /= 2;
		postInvalidate();
	}

	public void zoomout() {
		resolution *= 2;
		postInvalidate();
	}

	public Point toMapPoint(float x, float y) {
		return new Point(centerX + (x - screenWidth() / 2.0) * resolution,
				centerY - (y - screenHeight() / 2.0) * resolution);
	}

	public Point toScreenPoint(Point point) {
		return new Point((point.getX() - centerX) / resolution + screenWidth() / 2.0,
				(centerY - point.getY()) / resolution + screenHeight() / 2.0);
	}

	/** 地图状态(中心和分辨率) */
	public Object retainState() {
		return centerX + "," + centerY + "," + resolution;
	}

	void fireSingleTap(float x, float y) {
		if (onSingleTapListener != null) {
			onSingleTapListener.onSingleTap(x, y);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		callout.measureContent();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		callout.layoutContent();
		if (pendingInit != null && !loaded && getWidth() > 0 && getHeight() > 0) {
			mainHandler.post(pendingInit);
		}
	}

	void showContent(View content) {
		addView(content);
	}

	void removeContent(View content) {
		removeView(content);
	}
}
