package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

/**
 * Manages location services.
 */
@Deprecated
public class LocationService {

	LocationLayer layer;

	static final int ALERT_COLOR = Color.RED;
	static final int FILL_COLOR = Color.argb(88, 139, 195, 226);
	static final int OUTLINE_COLOR = Color.argb(255, 139, 195, 226);

	LocationService(MapView map) {
		layer = new LocationLayer(map);

	}

	/**
	 * Start receiving locations from the LocationProvider
	 */
	public void start() {
		layer.start2();

	}

	/**
	 * Pause receiving locations from the LocationProvider
	 */
	public void pause() {
		layer.pause2();

	}

	/**
	 * Resume receiving locations from the LocationProvider
	 */
	public void resume() {

		layer.resume2();

	}

	/**
	 * Stop receiving locations from the LocationProvider
	 */
	public void stop() {

		layer.stop2();

	}

	/**
	 * Registers a view that receives debug output.
	 * 
	 * @param debugView
	 */
	public void registerDebugView(TextView debugView) {
		layer.setDebugView(debugView);

	}

	/**
	 * The current {@link Location} information.
	 * 
	 * @return {@link Location}
	 */
	public Location getLocation() {

		return layer.getLocation2();

	}

	/**
	 * The current location of GPS in the map's spatial reference system.
	 * 
	 * @return {@link Point}
	 */
	public Point getPoint() {

		return layer.getPoint2();

	}

	/**
	 * Get {@link Symbol} in use. Until a location fix has been centered the
	 * inactive symbol is used, otherwise the active symbol.
	 * 
	 * @return {@link Symbol}
	 */
	public Symbol getSymbol() {

		return layer.getSymbol2();

	}

	/**
	 * Get a value indicating whether the bearing (heading compass) is active.
	 * 
	 * @return boolean.
	 */
	public boolean isBearingOn() {
		return layer.bearingOn;
	}

	/**
	 * Get a value indicating whether GPS is started.
	 * 
	 * @return boolean.
	 */
	public boolean isStarted() {
		return layer.started;
	}

	/**
	 * 
	 * @return boolean.
	 */
	public boolean isAutoPan() {

		return layer.autoPan;
	}

	/**
	 * @return {@link LocationListener}
	 */
	public LocationListener getLocationListener() {

		return layer.getLocationListener2();
	}

	/**
	 * 
	 * @param locationListener
	 */
	public void setLocationListener(LocationListener locationListener) {
		layer.setLocationListener2(locationListener);

	}

	/**
	 * 
	 * @param autoPan
	 */
	public void setAutoPan(boolean autoPan) {

		layer.setAutoPan2(autoPan);
	}

	/**
	 * 
	 * @param bearing
	 */
	public void setBearing(boolean bearing) {
		layer.setBearingOn(bearing);

	}

	/**
	 * Sets {@link Symbol} to use when location is being updated.
	 * 
	 * @param symbol
	 */
	public void setSymbol(Symbol symbol) {

		layer.setSymbol2(symbol);
	}

	/**
	 * 
	 * @param x
	 * @param y
	 * @param tolerance
	 * @return
	 */
	public boolean isSymbolFound(float x, float y, int tolerance) {
		return layer.isSymbolFound2(x, y, tolerance);

	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isAllowNetworkLocation() {
		return layer.allowNetworkLocation;
	}

	/**
	 * 
	 * @param allowNetworkLocation
	 */
	public void setAllowNetworkLocation(boolean allowNetworkLocation) {

		layer.setAllowNetworkLocation2(allowNetworkLocation);
	}

	/**
	 * True if a circle representing the accuracy of the current location fix is
	 * on.
	 * 
	 * @return boolean
	 */
	public boolean isAccuracyCircleOn() {

		return layer.isAccuracyCircleOn2();
	}

	/**
	 * Determines if a circle is drawn graphically on the screen showing the
	 * accuracy of the current accuracy of GPS, if available. Defaults to true.
	 * 
	 * @param accuracyCircleOn
	 */
	public void setAccuracyCircleOn(boolean accuracyCircleOn) {

		layer.setAccuracyCircleOn2(accuracyCircleOn);
	}

	/**
	 * 
	 * @param maxSize
	 */
	public void setMaxAccuracyCircleSize(int maxSize) {
		layer.setMaxAccuracyCircleSize2(maxSize);

	}

	/**
	 * The max size of the accuracy circle.  If the accuracy circle is bigger than the
	 * <code>maxAccuracyCircleSize</code>, the alert color is set.
	 * 
	 * @return
	 * @see #setMaxAccuracyCircleSize(int)
	 */
	public int getMaxAccuracyCircleSize() {

		return layer.getMaxAccuracyCircleSize2();
	}

	public float getOpacity ()
	{
		return layer.getOpacity();
	}
	
	public void setOpacity (float opacity)
	{
		layer.setOpacity(opacity);
	}
	
	
	/**
	 * Stops the location layer, logging any failure.
	 */
	void shutdownGps() {

		if (layer != null) {
			try {
				layer.recycle();
			} catch (Exception e) {
				Log.e("ArcGIS", "Can not shutdown GPS", e);
			}
		}
	}

	/**
	 * Class to help manage updates to GPS.
	 */
	 class LocationLayer extends GraphicsLayer implements SensorEventListener {
		MapView mapView;

		boolean allowNetworkLocation = true;
		private int minTime = 100;
		private int minDistance = 0;
		// current heading (bearing) the device is travelling
		float bearing = 0;
		// current offset angle based on device orientation
		float azimuth;
		private LocationManager locationManager = null;
		private SensorManager sensorManager = null;
		private Sensor magnetometer;
		private Sensor accelerometer;
		private float[] accelerometerValues;
		private float[] magneticValues;

		boolean bearingOn = false;
		boolean needsCentering = false;
		boolean started = false;
		boolean autoPan = true;
		boolean accuracyCircleOn = true;
		private boolean accuracyCircleVisible = accuracyCircleOn;
		Geometry accuracyGeometry = null;
		private int accuracyGraphicId = -1;
		LocationListener locationListener = null;
		LocationUpdateListener updateListener = null;
		long lastFixTime = -1;
		int locationGraphicId = -1;
		private int maxAccuracyCircleSize = 50;
		private int accuracyColor = OUTLINE_COLOR;

		private static final String LOG_TAG = "GpsFiltering";
		// state variables
		private static final int STATE_IDLE = 0;
		private static final int STATE_ACTIVE = 1;
		private static final int MODE_NONE = 0;
		private static final double MPS_TO_MPH = 2.23694;
		// constants used
		private static final float MIN_ACCURACY_METERS = 1.0f;
		// largest accuracy difference, in meters, for two fixes to count as
		// similar
		private static final float ACCURACY_DELTA = 20;
		private static final float TIME_WINDOW_MS = 2 * 60 * 1000; // two minutes
		private static final double MIN_BEARING_SPEED = 11.184700000000001;
		// Current state
		Location lastLocation;

		double previousBearing = -1;
		double previousHeading = -1;
		double heading = -1;
		private double smoothedHeading = -1;
		StringBuilder debugText = new StringBuilder();
		TextView debugView;
		Symbol activeSymbol;
		Symbol inactiveSymbol;
		BearingSmoother bearingSmoother;
		Point point;

		public LocationLayer(MapView map) {
			super(map.mapCore == null ? 0 : map.mapCore.getHandle());
			mapView = map;
			bearingSmoother = new BearingSmoother(0.022d, 0.4d);

			this.setVisible(false);

			if (locationManager == null) {
				locationManager = (LocationManager) map.getContext().getSystemService(
						Context.LOCATION_SERVICE);
			}

			if (sensorManager == null) {
				sensorManager = (SensorManager) map.getContext().getSystemService(
						Context.SENSOR_SERVICE);
				accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			}

		}

		private Symbol getActiveSymbol() {
			if (activeSymbol == null) {
				activeSymbol = createGradientSymbol(new int[] { Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 255), Color.rgb(0, 0, 205) });

			}

			return activeSymbol;

		}

		private Symbol getInactiveSymbol() {

			if (inactiveSymbol == null) {
				inactiveSymbol = createGradientSymbol(new int[] { Color.rgb(255, 255, 255),
						Color.rgb(180, 180, 180), Color.rgb(130, 130, 130) });

			}

			return inactiveSymbol;
		}

		/**
		 * Converts device independent pixels to screen pixels. Based on the
		 * resolution of the screen that is being used, calculate how many screen
		 * pixels are used to display an image one device independent pixel wide.
		 * 
		 */
		private int toPixels(int dip) {
			return (int) (mapView.getContext().getResources().getDisplayMetrics().density * dip + 0.5f);
		}

		/**
		 * Create a {@link PictureMarkerSymbol} that will contain the gradient
		 * color that is drawn as a {@link Drawable} on the map.
		 * 
		 * @param colors
		 *            , which includes the starting color, and the end, and
		 *            intermediate colors, in order from start to finish.
		 * @return {@link PictureMarkerSymbol}
		 */
		private PictureMarkerSymbol createGradientSymbol(int[] colors) {
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, colors);

			drawable.setShape(GradientDrawable.OVAL);

			drawable.setGradientRadius(toPixels(9));
			drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			drawable.setGradientCenter(.5f, 0.2f);

			drawable.setBounds(0, toPixels(2), // left and top
					toPixels(20), // right
					toPixels(22));// bottom

			// Convert to a Bitmap
			return new PictureMarkerSymbol(new BitmapDrawable(drawableToBitmap(drawable)));

		}

		/**
		 * Turn off or turn on the display of the circle that represents the
		 * accuracy.
		 * 
		 * @param visible
		 *            if the circle needs to be displayed.
		 */
		private void setAccuracyCircleVisible(boolean visible) {
			if (visible != accuracyCircleVisible) {
				setGraphicVisible(accuracyGraphicId, visible);
				accuracyCircleVisible = visible;
			}

		}

		private Bitmap drawableToBitmap(Drawable drawable) {
			Bitmap bitmap = null;
			if (drawable != null) {
				bitmap = Bitmap.createBitmap(
						drawable.getBounds().width(),
						drawable.getBounds().height() + toPixels(2),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				drawable.draw(canvas);
			}
			return bitmap;
		}

		public void start2() {
			if (mapView != null && !mapView.isRecycled()) {
				if (!isStarted2()) {
					try {
						needsCentering = true;
						// show the inactive symbol until a new location arrives.
						if (locationGraphicId != -1) {
							updateGraphic(locationGraphicId, getInactiveSymbol());
						}

						if (point != null) {
							try {
								if (accuracyGraphicId == -1) {
									SimpleFillSymbol fill = new SimpleFillSymbol(FILL_COLOR);
									fill.setOutline(new SimpleLineSymbol(OUTLINE_COLOR, 1));
									accuracyGraphicId = addGraphic(new Graphic(point, fill));
								}
								if (locationGraphicId == -1) {
									locationGraphicId = addGraphic(new Graphic(point,
											getInactiveSymbol()));
								}

							} catch (Exception e) {
								Log.e("LocationService", "Could not add the inactive symbol", e);
							}
							setAccuracyCircleVisible(false);
						}

						if (updateListener == null) {
							updateListener = new LocationUpdateListener();
						}

						started = true;

						if (allowNetworkLocation) {
							requestProviderUpdates(1);
						}

						requestProviderUpdates(0);

						sensorManager.registerListener(this, accelerometer,
								SensorManager.SENSOR_DELAY_UI);
						sensorManager.registerListener(this, magnetometer,
								SensorManager.SENSOR_DELAY_UI);

						this.setVisible(true);
					} catch (NullPointerException e) {
						// ignored once the map has been recycled
						if (mapView != null && !mapView.isRecycled()) {
							throw e;
						}
					}
				}
			}
		}

		public void resume2() {
			if (isStarted2()) {
				if (allowNetworkLocation) {
					requestProviderUpdates(1);
				}

				requestProviderUpdates(0);

				if (sensorManager != null) {
					sensorManager.registerListener(this, accelerometer,
							SensorManager.SENSOR_DELAY_UI);
					sensorManager.registerListener(this, magnetometer,
							SensorManager.SENSOR_DELAY_UI);
				}
			}
		}

		public void pause2() {
			if (isStarted2()) {
				if (locationManager != null) {
					locationManager.removeUpdates(updateListener);
				}

				if (sensorManager != null) {
					sensorManager.unregisterListener(this);
				}

			}
		}

		public void stop2() {
			if (isStarted2()) {
				if (mapView != null && !mapView.isRecycled()) {
					this.setVisible(false);
				}

				if (locationManager != null) {
					locationManager.removeUpdates(updateListener);
				}

				if (sensorManager != null) {
					sensorManager.unregisterListener(this);
				}

				started = false;
			}
		}

		boolean isSymbolFound2(float x, float y, int tolerance) {
			if (this.point == null) {
				return false;
			}

			int[] hits = getGraphicIDs(x, y, tolerance);

			return hits != null && hits.length > 0;
		}

		void requestProviderUpdates(int providerType) {
			String provider = null;
			if (providerType == 1) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else {
				provider = LocationManager.GPS_PROVIDER;
			}
			Location location = (Location) locationManager.getLastKnownLocation(provider);
			if (location != null) {
				considerLocation(location);
			}
			if (locationManager.getAllProviders().contains(provider)) {
				locationManager.requestLocationUpdates(provider, minTime, minDistance,
						updateListener);
			}
		}

		public Location getLocation2() {
			return lastLocation == null ? null : new Location(lastLocation);
		}

		/**
		 * The current point of the current location of GPS in the map's spatial
		 * reference system.
		 * 
		 * @return Point.
		 */
		public Point getPoint2() {

			return point;
		}

		public boolean isAccuracyCircleOn2() {
			return accuracyCircleOn;
		}

		public void setAccuracyCircleOn2(boolean accuracyCircleOn) {
			this.accuracyCircleOn = accuracyCircleOn;

			if (!needsCentering) {
				setAccuracyCircleVisible(accuracyCircleOn);
			}

		}

		void updateLocation(Location location) {
			// deal with the fact that an update can also exist without
			// spatial references or initialization.
			if (!mapView.isLoaded() || location == null)
				return;

			lastLocation = location;

			Point p = new Point(lastLocation.getLongitude(), lastLocation.getLatitude());

			// If point, not in Map's spatial reference
			if (!(mapView.getSpatialReference() == null || 4326 == mapView.getSpatialReference()
					.getID())) {
				// has to be re projected to the Map's spatial reference

				p = (Point) GeometryEngine.project(p.getX(), p.getY(), mapView.getSpatialReference());
			}
			point = p;
		}

		/**
		 * Returns the inactive symbol until a location fix has been centered,
		 * otherwise the active symbol.
		 * 
		 * @return {@link Symbol}
		 */
		public Symbol getSymbol2() {
			return needsCentering ? getInactiveSymbol() : getActiveSymbol();
		}

		/**
		 * 
		 * @return boolean
		 */
		public boolean isBearingOn2() {
			return bearingOn;
		}

		/**
		 * 
		 * @return boolean
		 */
		public boolean isStarted2() {

			return started;
		}

		/**
		 * 
		 * @return boolean
		 */
		public boolean isAutoPan2() {

			return autoPan;
		}

		/**
		 * <h4>Description</h4>Provides access to the GpsStatus object while
		 * started and the GPS provider is enabled, otherwise null.
		 * 
		 * @return {@link GpsStatus}
		 */
		public GpsStatus getGpsStatus() {
			return isStarted2()
					&& locationManager.getAllProviders()
							.contains(LocationManager.GPS_PROVIDER)
					&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? locationManager
					.getGpsStatus((GpsStatus) null) : null;
		}

		/**
		 * 
		 * @return {@link LocationListener}.
		 */
		public LocationListener getLocationListener2() {

			return locationListener;
		}

		/**
		 * <h4>Description</h4>Returns the minimum time interval between location
		 * updates, in milliseconds.
		 * 
		 * @return the int
		 */
		public int getMinTime() {
			return minTime;
		}

		/**
		 * Sets the minimum time interval between location updates, in milliseconds.
		 * 
		 * @param minTime
		 *            minimum time in milliseconds.
		 */
		public void setMinTime(int minTime) {
			this.minTime = minTime;
		}

		/**
		 * <h4>Description</h4>Returns the minimum distance interval for location
		 * updates, in meters.
		 * 
		 * @return the int
		 */
		public int getMinDistance() {
			return minDistance;
		}

		/**
		 * Sets the minimum distance interval for location updates, in meters.
		 * 
		 * @param minDistance
		 *            value in meters
		 */
		public void setMinDistance(int minDistance) {
			this.minDistance = minDistance;
		}

		/**
		 * 
		 * @param locationListener
		 */
		public void setLocationListener2(LocationListener locationListener) {

			this.locationListener = locationListener;
		}

		/**
		 * When enabled, the map pans to the current location. Defaults to true.
		 * 
		 * @param autoPan
		 *            {@link #autoPan}
		 */
		public void setAutoPan2(boolean autoPan) {
			if (!this.autoPan && autoPan && isStarted2() && point != null) {
				mapView.centerAt(point, true);
			}

			this.autoPan = autoPan;

		}

		/**
		 * Services data from the bearing sensor enabled. Defaults to false.
		 * 
		 * @param bearingOn
		 *            {@link #bearingOn}
		 */
		public void setBearingOn(boolean bearingOn) {
			if (this.bearingOn != bearingOn) {
				if (bearingOn) {
					if (sensorManager != null) {
						sensorManager.registerListener(this, accelerometer,
								SensorManager.SENSOR_DELAY_UI);
						sensorManager.registerListener(this, magnetometer,
								SensorManager.SENSOR_DELAY_UI);

					}
				} else {
					if (sensorManager != null) {
						sensorManager.unregisterListener(this);
					}
				}
			}
			this.bearingOn = bearingOn;
			if (!bearingOn && bearing != 0.0f) {
				bearing = 0;
				updateGraphic(locationGraphicId, getSymbol2());
			}

		}

		/**
		 * Sets the given {@link Symbol} to use when location is being updated.
		 * 
		 * @param symbol
		 *            the new symbol value
		 */
		public void setSymbol2(Symbol symbol) {
			activeSymbol = symbol;

			if (!needsCentering && point != null) {
				Graphic graphic = new Graphic(point, getSymbol2());
				if (locationGraphicId == -1) {
					locationGraphicId = addGraphic(graphic);
				} else {
					updateGraphic(locationGraphicId, graphic);
				}
			}

		}

		/**
		 * 
		 * @return
		 */
		public boolean isAllowNetworkLocation2() {

			return allowNetworkLocation;
		}

		/**
		 * True if the Network can be used for location. Must be set before
		 * <code>start</code> is evoked. Defaults to true.
		 * 
		 * @param allowNetworkLocation
		 *            {@link #allowNetworkLocation}
		 */
		public void setAllowNetworkLocation2(boolean allowNetworkLocation) {

			this.allowNetworkLocation = allowNetworkLocation;
		}

		/**
		 * Check to see if the current marker of location is near the edge of the
		 * screen.
		 * 
		 */
		boolean isNearScreenEdge() {
			Point screenPoint = mapView.toScreenPoint(point);
			int height = 0;
			int width = 0;
			if (screenPoint == null || screenPoint.isEmpty())
				return false;

			Symbol symbol = getSymbol2();
			if (symbol instanceof MarkerSymbol) {
				width = (int) ((MarkerSymbol) symbol).getWidth();
				height = (int) ((MarkerSymbol) symbol).getHeight();

			} else {
				width = (int) ((((TextSymbol) symbol).getText()).length()
						* ((TextSymbol) symbol).getSize());
				height = (int) ((TextSymbol) symbol).getSize();
			}

			return (screenPoint.getX() - width / 2.0f <= 0 || screenPoint.getX() + width / 2.0f >= mapView.screenWidth
					|| screenPoint.getY() - height / 2.0f <= 0 || screenPoint.getY() + height / 2.0f >= mapView.screenHeight);
		}

		public int getMaxAccuracyCircleSize2() {

			return maxAccuracyCircleSize;
		}

		/**
		 * Sets the largest radius, in meters, drawn for the accuracy circle.
		 * Larger accuracies are capped and outlined in the alert color. A value
		 * of zero or less disables the cap.
		 * 
		 * @param maxSize
		 *            the new max accuracy circle size
		 */
		public void setMaxAccuracyCircleSize2(int maxSize) {

			maxAccuracyCircleSize = maxSize;
		}

		/**
		 * Approximates a length in meters as degrees, using about 111,319.5
		 * meters per degree.
		 */
		private final double metersToDegrees(double meters) {
			return meters / 111319.5;
		}

		void updateAccuracyCircle() {

			// check for accuracy before computing area of circle
			if (accuracyCircleOn && lastLocation != null && lastLocation.hasAccuracy()) {

				float accuracy = lastLocation.getAccuracy();
				if (accuracy < MIN_ACCURACY_METERS) {
					return;
				}

				if (maxAccuracyCircleSize > 0 && accuracy > maxAccuracyCircleSize) {
					accuracy = maxAccuracyCircleSize;
					if (accuracyColor != ALERT_COLOR) {
						accuracyColor = ALERT_COLOR;
						if (accuracyGraphicId != -1) {
							SimpleFillSymbol s = new SimpleFillSymbol(FILL_COLOR);
							s.setOutline(new SimpleLineSymbol(accuracyColor, 1));
							updateGraphic(accuracyGraphicId, s);
						}

					}

				} else if (accuracyColor != OUTLINE_COLOR) {
					accuracyColor = OUTLINE_COLOR;
					if (accuracyGraphicId != -1) {
						SimpleFillSymbol s = new SimpleFillSymbol(FILL_COLOR);
						s.setOutline(new SimpleLineSymbol(accuracyColor, 1));
						updateGraphic(accuracyGraphicId, s);
					}

				}

				SpatialReference sp = mapView.getSpatialReference();
				Unit unit = sp.getUnit();

				// if map unit is angular, convert meters to degrees
				double distance = accuracy;

				if (unit.getUnitType() == Unit.UnitType.ANGULAR) {
					distance = metersToDegrees(accuracy);

				} else {

					// 9001: meter
					unit = Unit.create(9001);
				}

				// derive circle based on location/accuracy center
				Polygon circle = (Polygon) GeometryEngine.buffer(point, sp, distance, unit);

				if (accuracyGraphicId == -1) {

					SimpleFillSymbol s = new SimpleFillSymbol(FILL_COLOR);
					s.setOutline(new SimpleLineSymbol(accuracyColor, 1));

					accuracyGraphicId = addGraphic(new Graphic(circle, s));

				} else {
					setAccuracyCircleVisible(true);
					try {
						updateGraphic(accuracyGraphicId, circle);
					} catch (Exception e) {
						Log.e("LocationService", "Could not update the accuracy circle symbol", e);
					}
				}
			}

		}

		void updateLocationSymbol() {
			if (locationGraphicId == -1) {
				if (point != null) {
					locationGraphicId = addGraphic(new Graphic(point, getSymbol2()));
				}
			} else {
				updateGraphic(locationGraphicId, getSymbol2());

			}

		}

		/**
		 * Redraws the location and its accuracy circle, pans the map if needed
		 * and notifies the location listener.
		 * 
		 * @param moved
		 *            whether the location changed position.
		 * @param firstFix
		 *            whether this is the first location fix.
		 */
		void notifyLocationChanged(boolean moved, boolean firstFix) {

			// updating point and its screen position.
			try {
				updateAccuracyCircle();
				if (locationGraphicId == -1) {
					locationGraphicId = addGraphic(new Graphic(point, getSymbol2()));

				} else {

					moveGraphic(locationGraphicId, point);
				}
			} catch (Exception e) {
				Log.e("LocationService", "Could not update the symbol", e);
			}
			if (needsCentering || moved || firstFix) {
				if (autoPan) {
					
					mapView.centerAt(point, true);
				}

				needsCentering = false;

				// switch to the active symbol.
				if (!bearingOn) {
					updateGraphic(locationGraphicId, getSymbol2());
				}
			}

			// if autopan center around location if near edges
			if (autoPan && isNearScreenEdge()) {
				mapView.centerAt(point, true);
			}

			if (locationListener != null) {
				locationListener.onLocationChanged(lastLocation);
			}

		}

		/**
		 * Update the heading of the compass
		 * 
		 * @param location
		 */
		void updateHeading(Location location) {

			// the current heading (in degrees (0-360))
			// based on where the device is pointing
			heading = Math.toDegrees(azimuth);

			// ensure that all values are always positive
			if (heading >= 360.0f) {
				heading -= 360.0f;
			}

			if (heading < 0.0f) {
				heading += 360.0f;
			}

			boolean hasHeading = (heading >= 0.0f);
			boolean hasBearing = (location.getBearing() >= 0.0f);
			boolean hasHighSpeed = (location.getSpeed() * MPS_TO_MPH >= MIN_BEARING_SPEED);

			// update our smoothed bearing with the previous bearing
			// since we have at least one entry, and we have high speeds
			if (previousBearing >= 0.0 && hasBearing && hasHighSpeed) {
				double deltaBearing = previousBearing - location.getBearing();
				bearingSmoother.updateBearing(deltaBearing);
			}

			if (hasHeading) {
				double calcSmoothedHeading = heading - bearingSmoother.getBearingDegrees();
				if (calcSmoothedHeading >= 360.0) {
					calcSmoothedHeading -= 360;
				}

				if (calcSmoothedHeading < 0.0) {
					calcSmoothedHeading += 360.0;
				}
				smoothedHeading = (float) calcSmoothedHeading;
			}

			if (hasHeading && hasBearing && hasHighSpeed) {
				// Averaging angles directly fails across the 360-0 degree
				// mark, so the two angles are converted into x/y vectors,
				// added, and the result converted back into an angle.

				// we assume 20 meters per second as an average
				double velocityMS = location.getSpeed();
				double power = velocityMS / 20f;

				double dx = power * Math.cos(Math.toRadians(location.getBearing()));
				dx += Math.cos(Math.toRadians(smoothedHeading));
				double dy = power * Math.sin(Math.toRadians(location.getBearing()));
				dy += Math.sin(Math.toRadians(smoothedHeading));
				double averageAngle = Math.toDegrees(Math.atan2(dy, dx));

				if (averageAngle < 0.0) {
					averageAngle = averageAngle + 360.0;
				}
				if (averageAngle >= 360.0) {
					averageAngle -= 360.0;
				}

				bearing = (float) (averageAngle);

			} else if (hasBearing && hasHighSpeed) {
				bearing = location.getBearing();

			} else if (hasHeading) {

				bearing = (float) smoothedHeading;

			} else {
				// otherwise take no action because no predicted
				// values are available
				return;
			}

			updateLocationSymbol();
		}

		public void setDebugView(TextView debugView) {
			this.debugView = debugView;

		}

		public void appendDebug(String text) {
			if (debugView != null) {
				debugText.append("\n");
				debugText.append(text);
				debugView.setText(debugText.toString());
			}
		}

		/**
		 * Decides whether a new location replaces the last one, based on the
		 * time since the last fix (a window of two minutes, shortened by the
		 * speed), the change in accuracy and the distance moved. An accepted
		 * location is drawn and reported.
		 * 
		 * @param location
		 * @return true if the location was accepted
		 */
		
		boolean considerLocation(Location location) {
			
			boolean filter = false;
			if (lastLocation == null) {
				filter = true;
			} else {

				float value = TIME_WINDOW_MS;

				// divide milliseconds by the speed to get the value adjusted
				// for speed
				if (location.hasSpeed() || lastLocation.hasSpeed()) {
					float speed = location.getSpeed() < 1 ? 1 : location.getSpeed();

					value = value / speed;
				}

				boolean inBeforeWindow = false;
				boolean inWithinWindow = false;
				boolean inAfterWindow = false;

				boolean useNew = false;
				boolean similiarAccuracy = false;

				if (location.getTime() > lastLocation.getTime()) {

					if (location.getTime() - lastLocation.getTime() > value) {
						inAfterWindow = true;

					} else {
						inWithinWindow = true;
					}
				} else {
					if (lastLocation.getTime() - location.getTime() <= value) {
						inBeforeWindow = true;

					}

				}

				boolean newAccuracyBetter = false;

				if (location.getAccuracy() <= lastLocation.getAccuracy()) {
					newAccuracyBetter = true;

				} else {
					if (Math.abs(location.getAccuracy() - lastLocation.getAccuracy()) < ACCURACY_DELTA) {
						similiarAccuracy = true;
					}
				}

				boolean minimalMove = lastLocation.distanceTo(location) > MIN_ACCURACY_METERS ? true
						: false;

				if (inAfterWindow) {
					useNew = true;
				} else if (inWithinWindow) {
					if ((newAccuracyBetter || similiarAccuracy) && minimalMove) {
						useNew = true;
					}
				} else if (inBeforeWindow) {
					if (newAccuracyBetter && minimalMove) {
						useNew = true;
					}

				}

				if (useNew) {
					filter = true;
				}
			}

			if (filter) {
				updateLocation(location);
				notifyLocationChanged(true, true);
			}

			return filter;

		}

		
		/**
		 * @see GraphicsLayer#recycle
		 */
		@Override
		public void recycle() {
			if (isStarted2()) {
				try {

					this.stop2();
				} catch (Exception e) {
					Log.e("ArcGIS", "Can not shutdown GPS", e);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// grab accelerometer and magnetic field data and send it to
			// updateHeading() through the azimuth
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values;
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticValues = event.values;
			}
			if (accelerometerValues != null && magneticValues != null) {
				if (bearingOn) {
					float R[] = new float[9];
					float I[] = new float[9];
					boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues,
							magneticValues);
					if (success) {
						float orientation[] = new float[3];
						SensorManager.getOrientation(R, orientation);

						azimuth = orientation[0]; // orientation contains:
						// azimuth, pitch and roll

						// update heading based on azimuth and location
						if (lastLocation != null) {

							updateHeading(lastLocation);

						} else {

							updateLocationSymbol();
						}

					}
				}
			}

		}

		class LocationUpdateListener implements LocationListener {

			@Override
			public void onLocationChanged(Location location) {

				try {
					boolean moved = false;
					boolean firstFix = false;

					if (lastLocation == null) {
						firstFix = true;
					}

					float saveBearing = bearing;
					if (lastLocation != null) {
						// any distance from the last location counts as a move
						if (lastLocation.distanceTo(location) > 0) {
							moved = true;
						}

						if (bearingOn) {
							bearing = lastLocation.bearingTo(location);
						}

					}

					// update the symbol and its accuracy circle.
					updateLocation(location);
					notifyLocationChanged(moved, firstFix);

					if (bearing != 0 && bearing != saveBearing) {
						updateGraphic(locationGraphicId, getSymbol2());
					}

				} catch (NullPointerException e) {
					if (mapView != null && !mapView.isRecycled()) {
						throw e;
					}
				}

			}

			@Override
			public void onProviderDisabled(String provider) {
				if (locationListener != null) {
					locationListener.onProviderDisabled(provider);
				}

			}

			@Override
			public void onProviderEnabled(String provider) {
				int type = LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider) ? 0 : 1;
				requestProviderUpdates(type);
				if (locationListener != null) {
					locationListener.onProviderEnabled(provider);
				}

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

				if (status == LocationProvider.AVAILABLE) {
					int type = LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider) ? 0 : 1;
					requestProviderUpdates(type);
				}
				if (locationListener != null) {
					locationListener.onStatusChanged(provider, status, extras);
				}

			}

		}

		private class KalmanFilter {

			/**
			 * returned value from computations.
			 */
			private double estimate;

			/** Error covariance of the estimate. */
			private double errorCovariance;

			private double processNoise;

			private double measurementNoise;

			private boolean initialized;

			/**
			 * @param processNoise
			 *            process noise Q
			 * @param measurementNoise
			 *            measurement noise R
			 */
			public KalmanFilter(final double processNoise,
					final double measurementNoise) {
				this.processNoise = processNoise;
				this.measurementNoise = measurementNoise;
			}

			/**
			 * Performs a Kalman Filter step to correct the noise in the observation.
			 * 
			 * @param measurement
			 *            the observed measurement
			 * @return the double
			 */
			public double filter(final double measurement) {
				if (!this.initialized) {
					this.estimate = measurement;
					this.initialized = true;
				}

				// Prediction Step
				this.errorCovariance += processNoise;

				// K is the Kalman Gain
				final double K = errorCovariance * (1.0d / (errorCovariance + measurementNoise));

				// Correction Step
				this.errorCovariance = (1.0d - K) * this.errorCovariance;
				this.estimate = this.estimate + (K * (measurement - this.estimate));
				return this.estimate;
			}

			/**
			 * Gets the currently corrected measurement.
			 * 
			 * @return the corrected value
			 */
			public double getValue() {
				return this.estimate;
			}

		}

		private class BearingSmoother {
			private KalmanFilter sinFilter;
			private KalmanFilter cosFilter;
			private double bearingRad;

			/**
			 * @param processNoise
			 *            process noise Q
			 * @param measurementNoise
			 *            measurement noise R
			 */
			public BearingSmoother(final double processNoise,
					final double measurementNoise) {
				this.sinFilter = new KalmanFilter(processNoise, measurementNoise);
				this.cosFilter = new KalmanFilter(processNoise, measurementNoise);
			}

			/**
			 * Updates and performs a Kalman filtered bearing value.
			 * 
			 * @param bearing
			 *            in degrees
			 */
			public void updateBearing(double bearing) {
				double bearingDegrees = bearing;
				this.sinFilter.filter(
						Math.sin(Math.toRadians(bearingDegrees)));
				this.cosFilter.filter(
						Math.cos(Math.toRadians(bearingDegrees)));

				this.bearingRad = Math.atan2(this.sinFilter.getValue(), this.cosFilter.getValue());

				if (bearingRad < 0.0) {
					bearingRad += 2.0 * Math.PI;
				}
			}

			/**
			 * The calculated bearing in radians.
			 * 
			 * @return the bearing
			 */
			public double getBearing() {
				return this.bearingRad;
			}

			/**
			 * The calculated bearing in degrees.
			 * 
			 * @return the bearing
			 */
			public double getBearingDegrees() {
				return Math.toDegrees(getBearing());
			}

		}

	}

}
