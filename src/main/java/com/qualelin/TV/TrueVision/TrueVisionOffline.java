/*
 * Shows offline station imagery in a touch-driven ViewGroup, either as a single panorama bitmap or
 * as a multi-view set of three camera images, and lets the user drag, pinch-zoom and swipe between
 * cameras. loadStation looks up the station through StationRepository, picks the starting camera
 * and calls loadImages, which decodes the bitmaps and assigns the main, left and right slots of
 * the overlay; arrangeTiles reassigns those slots after a camera move without decoding again.
 * onTouch handles pinch zoom and the release settle, then passes every event to a GestureDetector
 * whose callbacks turn screen points into image points for the PendingTask listener. Offsets,
 * zoom, camera id and image type are shared fields read by drawing, hit testing and the edge-snap
 * animation, so a station must be loaded before camera moves, type switches or getCameraName,
 * which all read stationSource's id.
 */
package com.qualelin.TV.TrueVision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.Station.StationInfo;

import java.io.InputStream;
import java.util.ArrayList;

import unnamed.DialogCallback;
import unnamed.MapConfig;
import unnamed.ImageKind;
import unnamed.LoadTask;
import unnamed.LogHelper;
import unnamed.MapSizeHelper;
import unnamed.OfflineAnimator;
import unnamed.OfflineOverlay;
import unnamed.PendingTask;
import unnamed.PointOverlayManager;
import unnamed.SourceType;
import unnamed.ImageSize;
import unnamed.Station;
import unnamed.StationRepository;

public class TrueVisionOffline extends ViewGroup implements
		GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	private GestureDetector gestureDetector;
	private OfflineOverlay mapHolder;
	/**
	 * Degrees spanned by the panorama's full scaled width; getHeading multiplies it by offsetX
	 * over that width.
	 */
	private double fieldOfView = 120.0;
	/**
	 * Holds the ImageKind constant itself, because setImageType stores the constant rather than
	 * its argument, and the == comparisons throughout the class rely on that.
	 */
	private String imageType = ImageKind.MULTI_VIEW;
	/**
	 * Horizontal pan in screen pixels away from the centred image; scrollBy subtracts finger
	 * movement, and snapToEdge pulls it back within plus or minus half the overflow of the scaled
	 * image.
	 */
	private double offsetX;
	private double offsetY;
	/**
	 * Kept between 1 and zoomScaleRate^zoomDivisor by the pinch handling in onTouch.
	 */
	private double zoom = 1.0;
	/**
	 * Set by onSizeChanged and cleared in dispatchDraw, which runs one settle after a resize once
	 * an image exists.
	 */
	private boolean sizeChanged = false;
	/**
	 * Serves both as the exponent of the maximum zoom and as the divisor in applyZoom, so the
	 * maximum zoom reports level 1.
	 */
	int zoomDivisor = 3;
	/**
	 * Camera id used for panorama images, which have a single camera.
	 */
	private String defaultCode = "A";
	/**
	 * Pending edge action chosen in snapToEdge: 1 and 2 bounce back to the negative or positive
	 * edge, 3 and 4 slide to a neighbouring camera; reset to 0 once the animation is started.
	 */
	public int slideDirection = 0;
	boolean isPinching = false;
	boolean multiTouchEnabled = true;
	/**
	 * Last value computed by getHeading.
	 */
	private double heading;
	private String cameraId;
	/**
	 * Front, left and right ids come from characters 0, 1 and 2 of the station record id and are
	 * filled only by arrangeTiles.
	 */
	private String frontCameraId;
	private String leftCameraId;
	private String rightCameraId;
	private Station stationSource;
	/**
	 * Optional; every callback on it is null-checked before use.
	 */
	private LoadTask stateListener;
	/**
	 * Optional receiver of gesture callbacks carrying image-space points.
	 */
	private PendingTask gestureListener;
	private PointOverlayManager hitTester;
	/**
	 * Turned off by startAnimation; while it is false, scrollBy and settle do nothing.
	 */
	private boolean dragEnabled = true;
	/**
	 * Replaced on every animation; the previous instance only gets its stopped flag set.
	 */
	OfflineAnimator animator;
	/**
	 * Passed as the source type to StationRepository queries and bitmap loads.
	 */
	static int tileSize = SourceType.OFFLINE;
	static int defaultZoomMax = 2; 
	public double getOffsetX() {
		return offsetX;
	}

	public double getZoom() {
		return zoom;
	}

	/**
	 * Reports a logarithmic zoom level: log base zoomScaleRate of the zoom, divided by
	 * zoomDivisor. A zoom of 1 gives 0, and a zoom equal to rate^3 gives 3/3 = 1.
	 */
	private void applyZoom(double zoomValue){
		this.zoom = zoomValue;
		double logScale = Math.log(zoomValue)/Math.log(MapConfig.zoomScaleRate)/zoomDivisor;
		if (stateListener != null) {
			stateListener.onZoomChanged(logScale);
		}
		invalidate();
	}
	
	public String getCameraId() {
		return cameraId;
	}

	private void setCameraId(String currentCameraId) {
		this.cameraId = currentCameraId;
	}

	public void setOffsetX(double offsetX) {
		 this.offsetX = offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(double offY) {
		 this.offsetY = offY;
	}

	public TrueVisionOffline(Context context) {
		super(context);
		initView();
	}

	public TrueVisionOffline(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setBackgroundColor(Color.WHITE);
		setOnTouchListener(this);
		gestureDetector = new GestureDetector(this);
		setLongClickable(true);
		hitTester = new PointOverlayManager(this);
		stationSource = new Station();
		mapHolder = new OfflineOverlay(this);
		animator = new OfflineAnimator(this);		
	}
	
	
	/**
	 * Ignores stationId and only recentres both offsets.
	 */
	public void initOffsets(String stationId) {
		LogHelper.logDebug("ldTVInitBegin");
        setOffsetX(0);
		setOffsetY(0);
		LogHelper.logDebug("ldTVInitEnd");
	}

	/**
	 * 显示离线图包中的站点：多视角影像从中间相机开始
	 */
	public void loadStation(String stationId) throws TrueMapException {
		// Stale overlay hit views of the old station are cleared before the new one is queried.
		resetHitTest();
		stationSource = StationRepository.queryStation(stationId, tileSize);
		// A result without an id means the station is not in the offline package and is reported
		// through TrueMapException.
		if (stationSource.getStationId() == null) {
			TrueMapException.throwNotFindStation();
		}
		setOffsetX(0);
		setOffsetY(0);
		if (imageType == ImageKind.MULTI_VIEW) {
			// Character 1 of the record id is the camera whose tile layout has neighbours on both
			// sides, the middle one of the three.
			setCameraId(String.valueOf(StationRepository.findRecord(stationId).getStationId().charAt(1)));
		} else {
			setCameraId(defaultCode);
		}
		// The camera name is derived from the station id and camera id by convertParam; panorama
		// loading uses it as the file name.
		String cameraName = getCameraName();
		if (stateListener != null) {
			stateListener.onCameraChanged(cameraName);
		}
		loadImages(cameraName);
		invalidate();
	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth,
			int oldHeight) {
		// Offset limits depend on the view size, so the re-clamp is deferred to the next draw.
		this.sizeChanged = true;
		invalidate();
	}

	/**
	 * Reassigns the main, left and right slots from the three bitmaps already decoded by
	 * loadImages, so a camera move needs no decoding. Front shows around with corner to its right,
	 * the middle id shows corner between around and scale, and the right id shows scale with
	 * corner to its left. Any failure parsing the id, such as an id shorter than three characters,
	 * is reported as a string parse error. Unlike loadImages, a missing main bitmap is only
	 * reported to the listener, not raised.
	 */
	private void arrangeTiles() throws TrueMapException {
		if (getImageType() == ImageKind.MULTI_VIEW) {
			try {
				String cordinate = StationRepository.findRecord(
						stationSource.getStationId()).getStationId();
				frontCameraId = cordinate.substring(0, 1);
				leftCameraId = cordinate.substring(1, 2);
				rightCameraId = cordinate.substring(2, 3);
				if (this.getCameraId().equals(frontCameraId)) {
					// If the camera id matches none of the three, the slots keep their previous
					// bitmaps.
					mapHolder.setMainBitmap(mapHolder.getAroundBitmap());
					mapHolder.setRightBitmap(mapHolder.getCornerBitmap());
					mapHolder.setLeftBitmap(null);
				} else if (this.getCameraId().equals(leftCameraId)) {
					mapHolder.setMainBitmap(mapHolder.getCornerBitmap());
					mapHolder.setRightBitmap(mapHolder.getScaleBitmap());
					mapHolder.setLeftBitmap(mapHolder.getAroundBitmap());
				} else if (this.getCameraId().equals(rightCameraId)) {
					mapHolder.setMainBitmap(mapHolder.getScaleBitmap());
					mapHolder.setLeftBitmap(mapHolder.getCornerBitmap());
					mapHolder.setRightBitmap(null);
				}

			} catch (Exception e) {
				TrueMapException.throwStringAnlayErr();
			}
		}
		if (mapHolder.getMainBitmap() == null) {
			if (stateListener != null) {
				stateListener.onImageLoaded(false,this.getCameraName());
			}
		} else if (mapHolder.getMainBitmap() != null) {
			if (stateListener != null) {
				stateListener.onImageLoaded(true,this.getCameraName());
			}
		}
	}

     



	/**
	 * imageFileName is used only for panoramas; multi-view always reloads all three cameras of the
	 * station, whatever the current camera is.
	 */
	private void loadImages(String imageFileName) throws TrueMapException {
			if (getImageType() == ImageKind.MULTI_VIEW) {
				try {
					String cordinate = StationRepository.findRecord(
							stationSource.getStationId()).getStationId();
					String cameraIdAfront = cordinate.substring(0, 1);
					String cameraIdAleft = cordinate.substring(1, 2);
					String cameraIdAright = cordinate.substring(2, 3);
					 String aroundName = StationRepository.convertParam(stationSource.getStationId(),
							 cameraIdAfront);
					 String leftName = StationRepository.convertParam(stationSource.getStationId(),
							 cameraIdAleft);
					 String rightName = StationRepository.convertParam(stationSource.getStationId(),
							 cameraIdAright);
					// The previous three bitmaps are recycled before the new ones are set, so
					// memory from the last station is released first.
					mapHolder.recycleCornerBitmap();
					mapHolder.recycleAroundBitmap();
					mapHolder.recycleScaleBitmap();
					// A camera whose name cannot be built leaves its slot null instead of failing
					// the load.
					if (leftName != null) {
						Bitmap fileImage = StationRepository.loadBitmap(leftName,tileSize);
						mapHolder.setCornerBitmap(fileImage);
					}
					else {
						mapHolder.setCornerBitmap(null);
					}
					if (aroundName != null) {
						Bitmap fileImage = StationRepository.loadBitmap(aroundName,tileSize);
						mapHolder.setAroundBitmap(fileImage);
					} else {
						mapHolder.setAroundBitmap(null);
					}
					if (rightName != null) {
						Bitmap fileImage = StationRepository.loadBitmap(rightName,tileSize);
						mapHolder.setScaleBitmap(fileImage);
					} else {
						mapHolder.setScaleBitmap(null);
					}
					if (this.getCameraId().equals(cameraIdAfront)) {
						mapHolder.setMainBitmap(mapHolder.getAroundBitmap());
						mapHolder.setRightBitmap(mapHolder.getCornerBitmap());
						mapHolder.setLeftBitmap(null);
					} else if (this.getCameraId().equals(cameraIdAleft)) {
						mapHolder.setMainBitmap(mapHolder.getCornerBitmap());
						mapHolder.setRightBitmap(mapHolder.getScaleBitmap());
						mapHolder.setLeftBitmap(mapHolder.getAroundBitmap());
					} else if (this.getCameraId().equals(cameraIdAright)) {
						mapHolder.setMainBitmap(mapHolder.getScaleBitmap());
						mapHolder.setLeftBitmap(mapHolder.getCornerBitmap());
						mapHolder.setRightBitmap(null);
					}
				} catch (Exception e) {
					TrueMapException.throwStringAnlayErr();
				}
			} else if (this.getImageType() == ImageKind.PANORAMA) {			
				Bitmap fileImage = StationRepository.loadBitmap(imageFileName,tileSize);
				mapHolder.setMainBitmap(fileImage);
			}
			
			// The listener hears about a failed load before the not-found-image exception is
			// raised.
			if (mapHolder.getMainBitmap() == null) {
				if (stateListener != null) {
					stateListener.onImageLoaded(false,this.getCameraName());
				}
				TrueMapException.throwNotFindImage();
			} else if (mapHolder.getMainBitmap() != null) {
				if (stateListener != null) {
					stateListener.onImageLoaded(true,this.getCameraName());
				}

			}
			// The main bitmap's pixel size is published to MapConfig, under a separate field for
			// each image type.
			if(imageType==ImageKind.MULTI_VIEW){
				MapConfig.offlineImage=new ImageSize(mapHolder.getMainBitmap().getWidth(),mapHolder.getMainBitmap().getHeight());
			}else if(imageType==ImageKind.PANORAMA){
				MapConfig.imagePixCompara=new ImageSize(mapHolder.getMainBitmap().getWidth(),mapHolder.getMainBitmap().getHeight());
			}
			
			
	}

	/**
	 * Accepts only MULTI_VIEW or PANORAMA; anything else raises an image type error. Passing the
	 * current type changes nothing but a redraw.
	 */
	public void setImageType(String imageType, boolean reloadTiles) throws TrueMapException {

		if(imageType.equals(ImageKind.MULTI_VIEW)||imageType.equals(ImageKind.PANORAMA)){
			boolean changed = !this.imageType.equals(imageType);
			this.imageType = imageType.equals(ImageKind.MULTI_VIEW) ? ImageKind.MULTI_VIEW : ImageKind.PANORAMA;		
			if(changed){
				this.setOffsetX(0);
				this.setOffsetY(0);
				String currentCameraId = "";
				if (stateListener != null) {
					stateListener.onImageTypeChanged(imageType);
				}	
				if (this.imageType == ImageKind.MULTI_VIEW){
					// Switching to multi-view resets the camera to the middle one (character 1 of
					// the record id), even when reloadTiles is false.
					cameraId = String.valueOf(StationRepository.findRecord(this.getStationInfo().getStationId()).getStationId().charAt(1));
					currentCameraId = cameraId;
				}
				else if(this.imageType == ImageKind.PANORAMA){
					currentCameraId = defaultCode;
				}
					// Without reloadTiles only the fields change; the old bitmaps stay displayed
					// until a later load.
					if (reloadTiles) {
						if (stationSource != null) {
							String cameraName = StationRepository.convertParam(stationSource.getStationId(), currentCameraId);
							// For panorama the camera id becomes defaultCode only on this reload
							// path.
							this.setCameraId(currentCameraId);
							if (stateListener != null) {
								stateListener.onCameraChanged(cameraName);
							}
							loadImages(cameraName);
						} else{
							TrueMapException.throwNotFindStation();
						}
					}
			}
		}else{
			TrueMapException.throwImageTypeErr();
		}
		invalidate();
	}

	
	/**
	 * Moves to the camera returned by queryPoint, or raises NothisCameraID when it returns null.
	 * On success it rearranges the loaded tiles and reports the view angle as station yaw plus
	 * heading, for example yaw 90 with the front camera's heading of -45 gives 45.
	 */
	public void moveToNextCamera() throws TrueMapException {			
		resetHitTest();
		if (stationSource != null) {
		    String gridId = this.getCameraId();
		    String nextGridId = StationRepository.queryPoint(stationSource.getStationId(), gridId);
			if (nextGridId != null) {
				String fileName = StationRepository.convertParam(stationSource.getStationId(), nextGridId);
				this.setCameraId(nextGridId);
				if (stateListener != null) {
					stateListener.onCameraChanged(fileName);
				}
				arrangeTiles();
				if (stateListener != null) {			
					   double angle = this.getStationInfo().getYaw()+this.getHeading();
					 stateListener.onAngleChanged(angle);
				}      	
			} else {
				// At the last camera the listener is told the current camera name again, so
				// callers still get a camera update before the exception.
				String fileName = StationRepository.convertParam(stationSource.getStationId(), this.getCameraId());
				if (stateListener != null) {
					stateListener.onCameraChanged(fileName);
				}
				TrueMapException.throwNothisCameraID();
			}
		} else {
			TrueMapException.throwNotFindStation();
		}
		refresh();

	}

	
	/**
	 * Mirror of moveToNextCamera that steps through queryPointAlt instead of queryPoint.
	 */
	public void moveToPreviousCamera() throws TrueMapException {
		resetHitTest();
		if (stationSource != null) {
			String gridId = this.getCameraId();
			String nextGridId = StationRepository.queryPointAlt(stationSource.getStationId(), gridId);
			if (nextGridId != null) {
				String fileName = StationRepository.convertParam(stationSource.getStationId(), nextGridId);
				this.setCameraId(nextGridId);
				if (stateListener != null) {
					stateListener.onCameraChanged(fileName);
				}
				arrangeTiles();
				if (stateListener != null) {
					double angle = this.getStationInfo().getYaw()+this.getHeading();
					stateListener.onAngleChanged(angle);
				}
			} else {
				String fileName = StationRepository.convertParam(stationSource.getStationId(), this.getCameraId());
				if (stateListener != null) {
					stateListener.onCameraChanged(fileName);
				}
				TrueMapException.throwNothisCameraID();
			}
		} else {
			TrueMapException.throwNotFindStation();
		}
		refresh();

	}

	private void refresh() {
		this.invalidate();
	}

	private void resetHitTest() {
		hitTester.clearViews();
	}

	/**
	 * left and top are finger movement (onScroll negates the detector's distances), so dragging
	 * right lowers offsetX. Only Y is clamped during the drag; X may overshoot so that snapToEdge
	 * can decide on release whether to bounce back or change camera.
	 */
	private void scrollBy(double left, double top) {
		if(dragEnabled){
			setOffsetX(getOffsetX()-left);
			setOffsetY(getOffsetY()-top);
			clampOffsetY();
			mapHolder.layoutViews();
		}
		
	}

	/**
	 * Vertical offset limits are plus or minus half the overflow of the scaled image over the view
	 * height. When the height is limited the overflow is zoom*H - H: with H 1000 and zoom 2 the
	 * range is ±500. Otherwise the image is scaled to the view width: W 1000, bitmap 2000×1200
	 * gives scale 0.5, height 600, and with H 400 a range of ±100.
	 */
	private void clampOffsetY() {
		double y = 0;
		boolean should = false;
		int centerY = 0;
		if (MapSizeHelper.isHeightLimited(this, tileSize,this.getImageType())) {
			if (getOffsetY() > centerY + (getZoom() * this.getHeight()- this.getHeight()) / 2) {
				y =  centerY+ (getZoom() * this.getHeight()- this.getHeight()) / 2;
				should = true;
			} else if (getOffsetY() < -1* (getZoom() * this.getHeight()- this.getHeight()) / 2) {
				y = -1* (getZoom() * this.getHeight()- this.getHeight()) / 2;
				should = true;

			}
		} else if (!MapSizeHelper.isHeightLimited(this, tileSize,this.getImageType())) {
			Bitmap offlineBitmap = mapHolder.getMainBitmap();
			double scale = (double)this.getWidth()/offlineBitmap.getWidth();
			if (getOffsetY() > centerY + (offlineBitmap.getHeight()*scale- this.getHeight()) / 2) {
				y = centerY + (offlineBitmap.getHeight()*scale- this.getHeight()) / 2;
				should = true;

			} else if (getOffsetY() < -1 * (offlineBitmap.getHeight()*scale- this.getHeight()) / 2) {
				y = -1*(offlineBitmap.getHeight()*scale- this.getHeight()) / 2;
				should = true;
			}
		}
		if (should) {
			setOffsetY(y);

		}

	}

	/**
	 * With E = (scale*bitmapWidth - W)/2 and margin D = MapConfig.defaultCount, an offset inside
	 * [-E, E] is left as it is. For multi-view, an offset up to D beyond an edge bounces back to
	 * it, and a larger overshoot slides to the neighbour from queryPointAlt (negative side, code
	 * 3) or queryPoint (positive side, code 4), or bounces back if there is none. Panoramas only
	 * bounce. Example: scale 1, width 2000, W 1000 gives E 500; with D 100, an offset of 550
	 * bounces to 500 and 700 tries the next camera.
	 */
	private void snapToEdge() throws TrueMapException {
		double x = 0;
		if (MapSizeHelper.isHeightLimited(this, tileSize,this.getImageType())) {
			if (getImageType() == ImageKind.MULTI_VIEW) {
				if (getOffsetX() > (mapHolder.getScale()
						* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
						&& getOffsetX() < (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
								+ MapConfig.defaultCount) {
					slideDirection = 2;
					x = (mapHolder.getScale()
							* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
				} else if (getOffsetX() < -1
						* (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
						&& getOffsetX() > -1
								* (mapHolder.getScale()
										* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
								- MapConfig.defaultCount) {
					slideDirection = 1;
					x = -1
							* (mapHolder.getScale()
									* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
				} else if (getOffsetX() < -1
						* (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
						- MapConfig.defaultCount) {
					String nextID = StationRepository.queryPointAlt(stationSource.getStationId(),this.getCameraId());
					if (nextID != null) {
						slideDirection = 3;
						x = (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
					} else {
						slideDirection = 1;
						x = -1
								* (mapHolder.getScale()
										* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
					}
				} else if (getOffsetX() > (mapHolder.getScale()
						* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
						+ MapConfig.defaultCount
						&& getOffsetX() < (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
								+ MapConfig.defaultCount
								+ mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth()) {
						String nId = StationRepository.queryPoint(stationSource.getStationId(), this.getCameraId());
						if (nId != null) {						
							slideDirection = 4;
							x = -1
									* (mapHolder.getScale()
											* mapHolder.getMainBitmap().getWidth() - this
											.getWidth()) / 2;
						} else {
							slideDirection = 2;
							x = (mapHolder.getScale()
									* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
						}
				}		
			} else if (getImageType() == ImageKind.PANORAMA) {
				if (getOffsetX() > (mapHolder.getScale()
						* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2) {
						slideDirection = 2;
						x = (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
				} else if (getOffsetX() < -1
						* (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2) {
						slideDirection = 1;
						x = -1
								* (mapHolder.getScale()
										* mapHolder.getMainBitmap().getWidth() - this
										.getWidth()) / 2;
					
				}
			}
		} 
		
		else if (!MapSizeHelper.isHeightLimited(this, tileSize,this.getImageType())) {
			if (getImageType() == ImageKind.MULTI_VIEW) {				
				if (getOffsetX() > (mapHolder.getScale()
						* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
						&& getOffsetX() < (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
								+ MapConfig.defaultCount) {
						slideDirection = 2;
						x = (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
				} else if (getOffsetX() < -1
						* (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
						&& getOffsetX() > -1
								* (mapHolder.getScale()
										* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
								- MapConfig.defaultCount) {
					slideDirection = 1;
					x = -1
							* (mapHolder.getScale()
									* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
				} else if (getOffsetX() < -1
						* (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2
						- MapConfig.defaultCount) {
					String nextID = StationRepository.queryPointAlt(stationSource.getStationId(),this.getCameraId());
					if (nextID != null) {
						slideDirection = 3;
						x = (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
					} else {							
						slideDirection = 1;
						x = -1
								* (mapHolder.getScale()
										* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
					}
				} else if (getOffsetX() > (mapHolder.getScale()
						* mapHolder.getMainBitmap().getWidth() - this.getWidth())
						/ 2 + MapConfig.defaultCount) {
					String nextID = StationRepository.queryPoint(stationSource.getStationId(), this.getCameraId());
					if (nextID != null) {
							slideDirection = 4;
							x = -1
									* (mapHolder.getScale()
											* mapHolder.getMainBitmap().getWidth() - this
											.getWidth()) / 2;
					} else {
							slideDirection = 2;
							x = (mapHolder.getScale()
									* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;	

					}
				}		
			} else if (getImageType() == ImageKind.PANORAMA) {
				if (getOffsetX() > (mapHolder.getScale()
						* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2) {
						slideDirection = 2;
						x = (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
				} else if (getOffsetX() < -1
						* (mapHolder.getScale()
								* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2) {
						slideDirection = 1;
						x = -1
								* (mapHolder.getScale()
										* mapHolder.getMainBitmap().getWidth() - this.getWidth()) / 2;
				}		
			}		
		}
		
		// Codes 1 and 2 animate from the current offset straight to the edge. Codes 3 and 4 also
		// pass W + D + (scale*bitmapWidth - W), which reduces to D plus the scaled image width,
		// for example 100 + 2000 = 2100.
		if (slideDirection == 1) {
			startAnimation(getOffsetX(), 0, x, 1);
			slideDirection = 0;
		} else if (slideDirection == 2) {
			startAnimation(getOffsetX(), 0, x, 2);
			slideDirection = 0;
		} else if (slideDirection == 3) {
			startAnimation(getOffsetX(), this.getWidth()+ MapConfig.defaultCount+ 1
					* (mapHolder.getScale()
							* mapHolder.getMainBitmap().getWidth() - this.getWidth()), x, 3);
			slideDirection = 0;
		} else if (slideDirection == 4) {
			startAnimation(getOffsetX(), this.getWidth()+ MapConfig.defaultCount+ 1
					* (mapHolder.getScale()
							* mapHolder.getMainBitmap().getWidth() - this.getWidth()), x, 4);
			slideDirection = 0;
		}
	}

	/**
	 * Only one animator runs at a time: the old one is flagged stopped and a fresh one is
	 * configured and then launched with start(). Dragging stays disabled afterwards until
	 * setDragEnabled(true) is called.
	 */
	private void startAnimation(double startX, double offsetX, double resetX,
			int direction) {
		animator.stopped = true;
		animator = new OfflineAnimator(this);
		animator.stopped = false;
		animator.start(startX, offsetX, resetX, direction);
		this.setDragEnabled(false);
		animator.start();
	}

	/**
	 * Runs on finger release and after a resize. Errors are printed rather than thrown because
	 * both callers are framework callbacks that cannot propagate TrueMapException.
	 */
	private void settle() {
		if(dragEnabled){
			try {
				snapToEdge();
				clampOffsetY();
			} catch (TrueMapException e) {
				e.printStackTrace();
			}
		}	
	}


	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}




	/**
	 * Places no children here; the overlay and hit views are laid out through their layoutViews
	 * calls in dispatchDraw and scrollBy.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}


	public String getImageType() {
		return imageType;
	}

	/**
	 * Requires a loaded station, since it reads stationSource's id.
	 */
	public String getCameraName() throws TrueMapException {
		return StationRepository.convertParam(stationSource.getStationId(), this.getCameraId());
	}

	/**
	 * For a panorama the heading is proportional to the pan: fieldOfView 120, scale 1, width 2400
	 * and offsetX 600 give 30 degrees. For multi-view it is -45 for the front camera, 45 for the
	 * right one and 0 otherwise; until arrangeTiles has filled those ids it is 0. Without a main
	 * bitmap it is 0.
	 */
	public double getHeading() {
		if (mapHolder.getMainBitmap() != null) {
			if (this.getImageType().equals(ImageKind.PANORAMA)) {
				double scale = mapHolder.getScale();
				heading = (fieldOfView
						/ (scale * mapHolder.getMainBitmap().getWidth()))
						* this.getOffsetX();
			} else if (this.getImageType().equals(ImageKind.MULTI_VIEW)) {			
				if (this.getCameraId().equals(frontCameraId)) {	
					heading = -45.0;
				} else if(this.getCameraId().equals(rightCameraId)) {				
					heading = 45.0;
				} else {
					heading = 0;
				}
			}
		} else {
			heading = 0;
		}
		return heading;

	}

	/**
	 * Builds a new StationInfo from the current station on every call.
	 */
	public StationInfo getStationInfo() {
		StationInfo result = new StationInfo();
		result = StationRepository.toStationInfo(stationSource);
		return result;
	}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent event) {return false;}
	/**
	 * A confirmed tap is mapped to image space and hit-tested against overlay views at the current
	 * zoom; any hits go to onBatch with the list, otherwise onTap gets the bare point.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		DialogCallback point;
		if (mapHolder.getMainBitmap() != null) {
			point = toMapPoint(event);
			ArrayList res = hitTester.findViewsIn(point.x,
					point.y, this.getZoom(), mapHolder);
			if (res.size() != 0) {
				if(gestureListener != null)
				{
					gestureListener.onBatch(point, res);
				}
			} else {
				if(gestureListener != null)
				{
					gestureListener.onTap(point);
				}
			}
		}
		return false;
	}	
	/**
	 * Same hit-test flow as a single tap, except that a miss reports onLongPress.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		DialogCallback point;
		if (mapHolder.getMainBitmap() != null) {
			point = toMapPoint(event);
			ArrayList res = hitTester.findViewsIn(point.x,
					point.y, this.getZoom(), mapHolder);
			if (res.size() != 0) {
				if(gestureListener != null)
				{
					gestureListener.onBatch(point, res);
				}
			} else {
				if(gestureListener != null)
				{
					gestureListener.onLongPress(point);
				}
			}
		}
	}
	/**
	 * Inverts the screen placement: the screen coordinate plus half the overflow plus the offset,
	 * minus the view's left or top, divided by the overlay scale. Height-limited example: scale
	 * 0.5, image width 4000 (2000 on screen), W 1000, offset 0, left 0, tap at x 500 gives (500 +
	 * 500)/0.5 = 2000, and a fraction of 2000/4000 = 0.5.
	 */
	private DialogCallback toMapPoint(MotionEvent event) {
		double x=0,y=0;
		double wide = mapHolder.getMainBitmap().getWidth();
		double height = mapHolder.getMainBitmap().getHeight();
		if (MapSizeHelper.isHeightLimited(this, tileSize,this.getImageType())) {
			x = (event.getX() + (mapHolder.getScale() * wide- this.getWidth()) / 2
					+ this.getOffsetX() - this.getLeft())/ mapHolder.getScale();
			y =	(event.getY() + (this.getHeight()	* this.getZoom()- this.getHeight()) / 2
					+ this.getOffsetY() - this.getTop())/ mapHolder.getScale();
			
 
		
		} else if (!MapSizeHelper.isHeightLimited(this, tileSize,this.getImageType())) {
			y = (event.getY()					+ (mapHolder.getScale() * height- this.getHeight()) / 2
					+ this.getOffsetY() - this.getTop())/ mapHolder.getScale();
			x = (event.getX() + (this.getWidth() * this.getZoom()- this.getWidth()) / 2
					+ this.getOffsetX() - this.getLeft())/ mapHolder.getScale();
		}
	
		// Carries the event, the pixel position in the bitmap and the position as fractions of the
		// bitmap size.
		DialogCallback point = new DialogCallback(event, x, y, x/wide,y/height);
		return point;
	}

	/**
	 * Handles the release settle and the pinch zoom, then always hands the event to the
	 * GestureDetector, so scroll, tap and fling callbacks still fire. Nothing runs until a main
	 * bitmap exists.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		double snapY = 0;
		double rotation = 0;
		int flag = event.getPointerCount();
		int action = event.getAction();
		if (mapHolder.getMainBitmap() != null) {
			if (flag == 1) {
				switch (action) {
				case MotionEvent.ACTION_UP:
					settle();
					// Only panoramas report an angle on release; their heading depends on the pan,
					// while multi-view headings change only with camera moves.
					if (this.getImageType().equals(ImageKind.PANORAMA)) {
						if (stateListener != null) {	
							snapY = this.getStationInfo().getYaw();
							rotation = snapY + this.getHeading();
							stateListener.onAngleChanged(rotation);
						}
					}
					break;
				}
			} else if (flag == 2 && multiTouchEnabled == true) {
				float bigX = event.getX(0), bigY = event.getY(0), smallX = event
						.getX(1), smallY = event.getY(1);
				float old = (float) Math.pow((Math.pow(
						(double) (bigX - smallX), 2.0) + Math.pow(
						(double) (bigY - smallY), 2.0)), 0.5);
				switch (action) {
				// A second finger landing records the starting finger spacing that later moves
				// divide by.
				case MotionEvent.ACTION_POINTER_1_DOWN:
					startDistance = old;
					isPinching = true;
					break;
				case MotionEvent.ACTION_POINTER_2_DOWN:
					startDistance = old;
					isPinching = true;
					break;
				case MotionEvent.ACTION_MOVE:
					float new1 = event.getX(0);
					float new2 = event.getY(0);
					float new3 = event.getX(1);
					float new4 = event.getY(1);
					float newest = (float) Math.pow((Math.pow(
							(double) (new1 - new3), 2.0) + Math.pow(
							(double) (new2 - new4), 2.0)), 0.5);
					// The zoom grows by the ratio of the new spacing to the last one: zoom 2 with
					// spacing going from 200 to 250 gives 2.5. The result is clamped to [1,
					// rate^zoomDivisor].
					double checkZoom = this.getZoom() * newest / startDistance;
					if (checkZoom >= Math.pow(MapConfig.zoomScaleRate, zoomDivisor)) {
						applyZoom(Math.pow(MapConfig.zoomScaleRate, zoomDivisor));
					}else if (checkZoom < 1) {
						applyZoom(1.0);		
					}else {				
						applyZoom(checkZoom);
						// Offsets are scaled by the same ratio only when the zoom was not clamped,
						// keeping the same image point at the view centre; for example offsetX 100
						// becomes 125 above.
						this.setOffsetX(this.getOffsetX() * newest / startDistance);
						this.setOffsetY(newest * this.getOffsetY() / startDistance);
					}
					// The ratio is incremental because the spacing is re-based after every move.
					startDistance = newest;
					break;	
				}
			}
		}
		return this.gestureDetector.onTouchEvent(event);
	}
	/**
	 * Reports the touch-down point to the listener; returning false leaves further handling to the
	 * detector.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		DialogCallback point;
		if (mapHolder.getMainBitmap() != null) {
			point = toMapPoint(event);
			if(gestureListener != null)
			{
				gestureListener.onStart(point);
			}
		}
		return false;
	}
	
	/**
	 * A double tap is forwarded to the listener as onEnd.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		DialogCallback point;
		if (mapHolder.getMainBitmap() != null) {
			point = toMapPoint(event);
			if(gestureListener != null)
			{
				gestureListener.onEnd(point);
			}
		}
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY) {
		if (mapHolder.getMainBitmap() != null) {
			// GestureDetector distances are previous minus current position, so they are negated
			// to give finger movement.
			this.scrollBy(-1*distanceX, -1*distanceY);
		}
		return false;
	}


	
	/**
	 * Finger spacing at the last pinch event; set on second-pointer down and updated on each move.
	 */
	private float startDistance;



	/**
	 * Forwards both endpoints in image space with the velocities; the view itself is not moved,
	 * and any snapping happens on ACTION_UP.
	 */
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
        if (mapHolder.getMainBitmap() != null) {
			DialogCallback point = toMapPoint(event1);
			DialogCallback point2 = toMapPoint(event2);
			if(gestureListener != null)
			{
				gestureListener.onMove(point, point2, velocityX, velocityY);
			}
			
		}
		return false;
	}


	/**
	 * When no image is loaded, sizeChanged is cleared, the overlay and hit views are hidden, and
	 * the placeholder resource "/image/noimage.png" from the class path is stretched over the
	 * whole view. Otherwise the overlay and hit views are laid out for the current offsets and
	 * zoom, followed by one settle after a resize. Errors are printed so a failed draw does not
	 * crash the view.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		LogHelper.logDebug("DrawBegin");
		try {
			if (sizeChanged && mapHolder.getMainBitmap() == null) {
				this.sizeChanged = false;
			}
			if (mapHolder.getMainBitmap() !=null) {
				mapHolder.setVisibility(VISIBLE);
				mapHolder.layoutViews();
				hitTester.layoutViews(this.getOffsetX(), this.getOffsetY(),
						this.getZoom(), mapHolder, this.getImageType());
				if (sizeChanged) {
					this.settle();
					this.sizeChanged = false;
				}

			} else if (mapHolder.getMainBitmap() == null) {
				mapHolder.setVisibility(INVISIBLE);
				this.hitTester.setViewsVisibility(this,INVISIBLE);
				InputStream inputStream = TrueVisionOffline.class
						.getResourceAsStream("/image/noimage.png");
				Bitmap bitMapCache = BitmapFactory
						.decodeStream(inputStream);
				inputStream.close();
				canvas.drawBitmap(bitMapCache, new Rect(0, 0, bitMapCache
						.getWidth(), bitMapCache.getHeight()), new Rect(0, 0,
						this.getWidth(), this.getHeight()), null);

			}
			LogHelper.logDebug("DrawEnd");
			super.dispatchDraw(canvas);
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}

}
