/*
 * Shows a bitmap that can be panned and pinch-zoomed, adds a magnifier on long press, and reports
 * touches in bitmap coordinates. Touches enter through onTouch, which handles pinch scaling and
 * finger-up snapping itself. It passes every event on to a GestureDetector, whose callbacks drive
 * panning (onScroll), the magnifier (onLongPress) and tap reporting (onSingleTapConfirmed).
 * snapToEdge, clampOffsetY and toTouchInfo all read the shared pan offsets and scale, and
 * MeasureOverlay supplies the bitmap and its own scale. dispatchDraw lays out the children on
 * every frame and, after a size change, snaps and clamps the offsets once.
 */
package com.qualelin.TV.Measure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qualelin.TV.TrueVision.ShaderView;

import java.util.ArrayList;

import unnamed.DialogCallback;
import unnamed.ImageKind;
import unnamed.MapConfig;
import unnamed.MapSizeHelper;
import unnamed.MeasureAnimator;
import unnamed.MeasureOverlay;
import unnamed.MeasureOverlayView;
import unnamed.PendingTask;
import unnamed.SourceType;

public class TrueVisionMeasure extends ViewGroup implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {

	private ShaderView shaderView;

	/**
	 * Pan offsets in view pixels, zero when centred. onScroll changes both, clampOffsetY bounds
	 * offsetY, and snapToEdge animates offsetX back toward plus or minus half the horizontal
	 * overflow.
	 */
	private double offsetX, offsetY;

	// Scale
	public double scale = 1;
	/**
	 * Set by onSizeChanged and cleared by the next dispatchDraw that has a bitmap, which runs the
	 * edge snap and vertical clamp once.
	 */
	boolean needsRefresh = false;

	public MeasureOverlay mapHelper = new MeasureOverlay(this);

	private MeasureOverlayView baseView;

	/**
	 * Receives a DialogCallback from onSingleTapConfirmed and when a magnifier press ends; while
	 * null, taps are computed but not reported.
	 */
	PendingTask listener;

	private GestureDetector gestureDetector;

	/**
	 * The upper zoom bound is MapConfig.zoomScaleRate raised to this power.
	 */
	int maxScaleExponent = 3;
	/**
	 * Finger spacing recorded when the second pointer goes down; pinch moves divide by it, so it
	 * must be set before a two-finger move arrives.
	 */
	private float startDistance;
	/**
	 * Scale in effect when the second pointer goes down; pinch moves scale from it.
	 */
	private double startScale = 1;

	private boolean isMagnifying = false;

	MeasureAnimator scroller;
	/**
	 * When null or empty, far overshoots snap back to the nearest edge; otherwise they use
	 * directions 3 and 4, which target the opposite edge.
	 */
	public ArrayList items;

	/**
	 * @param context
	 *            Context for this view.
	 */
	public TrueVisionMeasure(Context context) {
		super(context);
		// The overlay view is created and linked back to this view before the touch listener and
		// gesture detector are installed; both constructors do the same setup.
		baseView = new MeasureOverlayView(context);
		baseView.setMeasure(this);

		addView(baseView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setOnTouchListener(this);

		gestureDetector = new GestureDetector(this);
		setLongClickable(true);
		this.context = context;
		scroller = new MeasureAnimator(this);
	}

	/**
	 * @param context
	 *            Context for this view.
	 * @param attrs
	 *            Attributes about how to layout this view.
	 */
	public TrueVisionMeasure(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseView = new MeasureOverlayView(context);
		baseView.setMeasure(this);

		addView(baseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		setOnTouchListener(this);

		gestureDetector = new GestureDetector(this);
		setLongClickable(true);
		this.context = context;
		scroller = new MeasureAnimator(this);
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// The sizes are not used here; the snap and clamp wait for dispatchDraw, where the new
		// getWidth and getHeight are in effect.
		needsRefresh = true;
		invalidate();
	}

	/**
	 * 根据横向偏移量，以动画方式将图像对齐到左右边缘
	 * 
	 */
	private void snapToEdge() {

		// H below is (mapHelper scale × bitmap width − view width) / 2. An offset just past ±H,
		// within MapConfig.defaultCount, animates back to ±H; offsets inside [−H, H] keep
		// direction 0, so nothing moves. Example: scale 2, bitmap width 500, view width 600 and
		// defaultCount taken as 100 give H = 200, so offsetX 250 snaps to 200 with direction 2,
		// and −250 snaps to −200 with direction 1.
		int direction = 0;
		double snapOffsetX = 0.0;

		if (MapSizeHelper.isHeightLimited(this, SourceType.MAP, ImageKind.TILE)) {
			if (getOffsetX() > (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
					&& getOffsetX() < (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
							+ MapConfig.defaultCount) {
				direction = 2;
				snapOffsetX = (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
			} else if (getOffsetX() < -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
					&& getOffsetX() > -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
							- MapConfig.defaultCount) {
				direction = 1;
				snapOffsetX = -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
			} else if (getOffsetX() < -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
					- MapConfig.defaultCount) {
				if (items == null || items.size() == 0) {
					direction = 1;
					snapOffsetX = -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
				} else {
					direction = 3;
					snapOffsetX = 1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
				}
			} else if (getOffsetX() > (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
					+ MapConfig.defaultCount
					&& getOffsetX() < (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
							+ MapConfig.defaultCount
							+ mapHelper.getScale() * mapHelper.getBitmap().getWidth()) {
				if (items == null || items.size() == 0) {
					direction = 2;
					snapOffsetX = (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
				} else {
					direction = 4;
					snapOffsetX = -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
				}
			}
		} else if (!MapSizeHelper.isHeightLimited(this, SourceType.MAP, ImageKind.TILE)) {
			if (getOffsetX() > (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
					&& getOffsetX() < (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
							+ MapConfig.defaultCount) {
				direction = 2;
				snapOffsetX = (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
			} else if (getOffsetX() < -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
					&& getOffsetX() > -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
							- MapConfig.defaultCount) {
				direction = 1;
				snapOffsetX = -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
			} else if (getOffsetX() < -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
					- MapConfig.defaultCount) {
				if (items == null || items.size() == 0) {
					direction = 1;
					snapOffsetX = -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
				} else {
					direction = 3;
					snapOffsetX = 1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
				}
			} else if (getOffsetX() > (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2
					+ MapConfig.defaultCount) {
				if (items == null || items.size() == 0) {
					direction = 2;
					snapOffsetX = (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
				} else {
					direction = 4;
					snapOffsetX = -1 * (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) / 2;
				}
			}
		}
		// Directions 3 and 4 also pass the scaled bitmap width plus defaultCount as the animator's
		// second argument, because the view-width terms cancel.
		if (direction == 1) {
			startScroll(offsetX, 0, snapOffsetX, 1);
		} else if (direction == 2) {
			startScroll(offsetX, 0, snapOffsetX, 2);
		} else if (direction == 3) {
			startScroll(offsetX,
					(mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth()) + MapConfig.defaultCount
							+ getWidth(), snapOffsetX, 3);
		} else if (direction == 4) {
			startScroll(offsetX, (mapHelper.getScale() * mapHelper.getBitmap().getWidth() - getWidth())
					+ MapConfig.defaultCount + getWidth(), snapOffsetX, 4);
		}
	}

	private void startScroll(double startX, double currentX, double offsetX, int direction) {
		// The running animator is flagged stopped before it is replaced, so only the newest one is
		// unflagged. The new one is then given the snap parameters and started.
		scroller.stopped = true;

		scroller = new MeasureAnimator(this);
		scroller.stopped = false;
		scroller.start(startX, currentX, offsetX, direction);
		scroller.start();
	}

	/**
	 * 将纵向偏移量限制在图像上下边缘范围内
	 */
	private void clampOffsetY() {
		boolean offsetShouldChange = false;
		double snapOffsetY = 0.0;
		// When height-limited, the vertical bound depends only on the pinch scale: with scale 2
		// and view height 400 the bound is 200, so offsetY 250 becomes 200 and −250 becomes −200.
		if (MapSizeHelper.isHeightLimited(this, SourceType.MAP, ImageKind.TILE)) {
			if (offsetY > (scale * getHeight() - getHeight()) / 2 + 0) {
				offsetShouldChange = true;
				snapOffsetY = (scale * getHeight() - getHeight()) / 2 + 0;
			} else if (offsetY < (scale * getHeight() - getHeight()) / 2 * -1) {
				offsetShouldChange = true;
				snapOffsetY = (scale * getHeight() - getHeight()) / 2 * -1 - 0;
			}
		} else if (!MapSizeHelper.isHeightLimited(this, SourceType.MAP, ImageKind.TILE)) {
			// Otherwise the bitmap is fitted to the view width, and this local scale hides the
			// pinch scale field for the rest of the block.
			Bitmap bitmap = mapHelper.getBitmap();
			double width = getWidth();
			double scale = (double) width / bitmap.getWidth();
			if (offsetY > (bitmap.getHeight() * scale - getHeight()) / 2) {
				offsetShouldChange = true;
				snapOffsetY = (bitmap.getHeight() * scale - getHeight()) / 2 + 0;
			} else if (offsetY < (bitmap.getHeight() * scale - getHeight()) / 2 * -1) {
				offsetShouldChange = true;
				snapOffsetY = (bitmap.getHeight() * scale - getHeight()) / 2 * -1 - 0;
			}
		}
		if (offsetShouldChange) {
			offsetY = snapOffsetY;
		}
	}

	/**
	 * Empty because dispatchDraw positions the children on every frame.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

	}

	private Context context;

	/**
	 * Distance formula for 2 points
	 * 
	 * @param x1
	 *            x co-ordinate for point 1
	 * @param x2
	 *            x co-ordinate for point 2
	 * @param y1
	 *            y co-ordinate for point 1
	 * @param y2
	 *            y co-ordinate for point 2
	 * @return distance between the 2 points.
	 */
	private float distance(float x1, float x2, float y1, float y2) {
		return (float) Math.pow(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2), 0.5);
	}

	public double getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(double offset) {
		this.offsetX = offset;
	}

	public double getOffsetY() {
		return offsetY;
	}

	/**
	 * The vertical offset is clamped right after every pan. Horizontal overshoot is allowed and is
	 * only corrected by snapToEdge when the finger lifts.
	 */
	private void panBy(double dx, double dy) {
		offsetX -= dx;
		offsetY -= dy;

		clampOffsetY();
		mapHelper.layoutViews();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int pointerCount = event.getPointerCount();
		float initialDistance;
		double newScale;
		float touchY;
		float touchX;
		int action = event.getAction();

		// Without a bitmap there is nothing to pan, zoom or map, so events only feed the gesture
		// detector.
		if (mapHelper.getBitmap() == null) {
			return gestureDetector.onTouchEvent(event);
		}

		if (pointerCount == 1) {

			switch (action) {
			case MotionEvent.ACTION_UP:

				// Finger-up snaps any horizontal overshoot and removes the magnifier before
				// reporting where the press ended.
				snapToEdge();

				if (shaderView != null) {
					if (shaderView.getParent() == this) {
						removeView(shaderView);
					}
				}

				if (isMagnifying) {
					isMagnifying = false;
					DialogCallback callback = toTouchInfo(event);
					if (listener != null) {
						listener.onEnd(callback);
					}
					// isMagnifying was cleared just above, so this always collapses the magnifier
					// to an empty rectangle.
					if (shaderView != null) {
						if (shaderView.image != null && isMagnifying) {
							shaderView.layout(0, 0, getWidth(), getHeight());
						} else {
							shaderView.layout(0, 0, 0, 0);
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (shaderView != null) {
					shaderView.onTouchEvent(event);
				}
				break;
			}

		} else if (pointerCount == 2) {
			touchY = event.getY(0);
			touchX = event.getX(0);
			initialDistance = distance(touchX, event.getX(1), touchY, event.getY(1));
			switch (action) {

			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				startDistance = initialDistance;
				startScale = scale;
				break;
			case MotionEvent.ACTION_MOVE:
				Log.v("Magnifier", "TrueVisionMeasure motion move 2222222");
				touchY = event.getY(0);
				touchX = event.getX(0);
				// The new scale is the current finger spacing times the scale at pointer-down, divided by
				// the spacing at pointer-down, then clamped to [1,
				// zoomScaleRate^maxScaleExponent]. For example, spacing 150 against a start of 100
				// at scale 1 gives 1.5.
				newScale = distance(touchX, event.getX(1), touchY, event.getY(1)) * startScale / startDistance;
				if (newScale >= Math.pow(MapConfig.zoomScaleRate, maxScaleExponent)) {
					scale = Math.pow(MapConfig.zoomScaleRate, maxScaleExponent);
				} else if (newScale < 1) {
					scale = 1;
				} else {
					scale = newScale;
				}

				invalidate();

				break;

			}
		}

		// Every event, including those handled above, reaches the detector, which drives onScroll,
		// onLongPress and onSingleTapConfirmed.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Negating the distance makes panBy add it, so offsetX grows as the finger moves left.
		if (mapHelper.getBitmap() == null) {
			return false;
		}
		panBy(-distanceX, -distanceY);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// The magnifier is added first, then this view's drawing cache is captured as its image.
		// Only a non-null snapshot turns magnifying on and forwards the press to the magnifier,
		// and caching is switched off again afterwards.
		shaderView = new ShaderView(context);
		shaderView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shaderView);
		setDrawingCacheEnabled(true);
		Bitmap bitmap = getDrawingCache(true);

		if (bitmap != null) {
			isMagnifying = true;
			shaderView.setImage(bitmap);
			invalidate();
			shaderView.onTouchEvent(e);
		}
		setDrawingCacheEnabled(false);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Converts a touch to bitmap pixels: the half overflow, the pan offset and the touch position
	 * relative to this view's left or top are added, then divided by mapHelper's scale. The last
	 * two values are those pixels over the bitmap size. Example: scale 2, bitmap width 500, view
	 * width 600, offsetX 0 and a touch at x 300 with left 0 give i = 500, sx = 250 and a ratio of
	 * 0.5.
	 */
	private DialogCallback toTouchInfo(MotionEvent event) {

		double sx;
		double sy;
		double i;
		double j;
		Bitmap bitmap = mapHelper.getBitmap();
		double swidth = (double) bitmap.getWidth();
		double sheight = (double) bitmap.getHeight();

		// The height-limited case takes the vertical overflow from the pinch scale and the view
		// height. The other case swaps roles, using the bitmap's scaled height vertically and the
		// pinch-scaled view width horizontally.
		if (MapSizeHelper.isHeightLimited(this, SourceType.MAP, ImageKind.TILE)) {
			i = (mapHelper.getScale() * swidth - getWidth()) / 2 + offsetX + event.getX() - getLeft();
			j = (getHeight() * scale - getHeight()) / 2 + offsetY + event.getY() - getTop();
			sx = i / mapHelper.getScale();
			sy = j / mapHelper.getScale();

		} else if (!MapSizeHelper.isHeightLimited(this, SourceType.MAP, ImageKind.TILE)) {
			j = (mapHelper.getScale() * sheight - getHeight()) / 2 + offsetY + event.getY() - getTop();
			i = (getWidth() * scale - getWidth()) / 2 + offsetX + event.getX() - getLeft();
			sx = i / mapHelper.getScale();
			sy = j / mapHelper.getScale();

		} else {
			sx = 0;
			sy = 0;
		}
		return new DialogCallback(event, sx, sy, sx / swidth, sy / sheight, event.getX(), event.getY());
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {

		// A confirmed single tap is reported directly, without the magnifier.
		if (mapHelper.getBitmap() == null) {
			return false;
		}
		DialogCallback callback = toTouchInfo(event);

		if (listener != null) {
			listener.onEnd(callback);
		}

		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// The overlays are placed from the current offsets, the base view fills this view, and the
		// magnifier gets full size only while it has an image and is active.
		if (mapHelper.getBitmap() != null) {
			mapHelper.layoutViews();
			baseView.layout(0, 0, getWidth(), getHeight());
			if (shaderView != null) {
				if (shaderView.image != null && isMagnifying) {
					shaderView.layout(0, 0, getWidth(), getHeight());
				} else {
					shaderView.layout(0, 0, 0, 0);
				}
			}

			// After the children are laid out at the new size, the snap and clamp run once per
			// size change.
			if (needsRefresh) {
				snapToEdge();
				clampOffsetY();
				needsRefresh = false;
			}

		}

		super.dispatchDraw(canvas);
	}

}
