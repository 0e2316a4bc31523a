/*
 * An image view that shows one of three bitmaps according to its marker state and reports gestures
 * to a PendingTask listener. Raw touches are handled in onTouch, which swaps between the normal
 * and selected images while a finger is down and then passes the event to a GestureDetector. The
 * detector calls back into this class, so a confirmed single tap reaches listener.onMessage and a
 * long press reaches listener.onFailure, each with the marker ID. A hidden marker ignores both
 * gestures.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 定义了带手势操纵功能的图层 ImageView
 */
public class MarkerView extends ImageView implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Static, so taps on any marker share one timestamp, and a tap on one marker within 500 ms of
	 * a tap on another is also dropped.
	 */
	private static double lastTapTime = 0.0D;
	private GestureDetector gestureDetector = new GestureDetector(this);
	public PendingTask listener;
	private int state;
	private Bitmap normalBitmap;// 常态图片
	private Bitmap focusBitmap;// 焦点图片
	private Bitmap selectedBitmap;// 选中图片
	private double anchorX;// 图标锚点（相对宿主）X坐标
	private double anchorY;// 图标锚点（相对宿主）Y坐标
	private int widthPx;// 图标像素宽度
	private int heightPx;// 图标像素高度
	private int pixelOffsetX;// 图标像素偏移宽度（向右）
	private int pixelOffsetY;// 图标像素偏移高度（向下）
	private String markerId;// 标记ID

	public String getMarkerId() {
		return markerId;
	}

	public MarkerView(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	/**
	 * 设置当前状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// HIDDEN only makes the view invisible and leaves the image as it was; any value other
		// than the four states is stored without changing visibility or image.
		this.state = state;
		if (state == MarkerState.SELECTED) {
			this.setVisibility(VISIBLE);
			setImageBitmap(selectedBitmap);
		} else if (state == MarkerState.FOCUSED) {
			this.setVisibility(VISIBLE);
			setImageBitmap(focusBitmap);
		} else if (state == MarkerState.NORMAL) {
			this.setVisibility(VISIBLE);
			setImageBitmap(normalBitmap);
		} else if (state == MarkerState.HIDDEN) {
			this.setVisibility(INVISIBLE);
		}
	}

	public int getState() {
		return state;
	}

	public double getAnchorX() {
		return anchorX;
	}

	public double getAnchorY() {
		return anchorY;
	}

	public int getWidthPx() {
		return widthPx;
	}

	public int getHeightPx() {
		return heightPx;
	}

	public int getPixelOffsetX() {
		return pixelOffsetX;
	}

	public int getPixelOffsetY() {
		return pixelOffsetY;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Pressing a normal marker shows the selected image and lifting restores it, so the
		// selected look lasts only while the finger is down.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 选中状态
			if (getState() == MarkerState.NORMAL) {
				setState(MarkerState.SELECTED);
			}
			break;
		case MotionEvent.ACTION_UP:
			// 取消选中标记
			if (getState() == MarkerState.SELECTED) {
				setState(MarkerState.NORMAL);
			}
			break;
		}
		// The detector's result becomes this listener's return value, so onDown returning true
		// lets the view keep getting the later events that taps and long presses need.
		return gestureDetector.onTouchEvent(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The long-press callback gets the down event, so only the ACTION_DOWN case does
			// anything.
			if (getState() != MarkerState.HIDDEN) {
				if (listener != null) {
					String pointTitle = getMarkerId();
					listener.onFailure(pointTitle);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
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
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (getState() != MarkerState.HIDDEN) {
			// 两次单击间隔需超过500毫秒
			if ((System.currentTimeMillis() - lastTapTime) > 500) {
				if (listener != null) {
					String infoBubbleContent = getMarkerId();
					listener.onMessage(infoBubbleContent);
				}
			}
			lastTapTime = System.currentTimeMillis();
		}
		return false;
	}

}
