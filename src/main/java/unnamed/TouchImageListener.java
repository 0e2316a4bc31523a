/*
 * Drags a TouchImageView by moving its shared matrix, and treats a press released within 3 pixels
 * of its start as a click. The view's own detector sees each event first, then the mode, point and
 * matrix fields on the view are updated and the matrix is applied.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.qualelin.TV.Image.TouchImageView;

/**
 * 触摸事件监听器
 */
public class TouchImageListener implements View.OnTouchListener {
	final TouchImageView view;

	/**
	 * 触摸事件监听器
	 */
	public TouchImageListener(TouchImageView view) {
		this.view = view;
	}

	/** 响应触摸事件 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view.detector.onTouchEvent(event);
		PointF curr = new PointF(event.getX(), event.getY());

		// Masking the action strips the pointer index bits, so secondary-pointer events match the
		// cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 按下动作
		case MotionEvent.ACTION_DOWN:
			// 获取按下点的坐标
			view.lastPoint.set(curr);
			view.startPoint.set(view.lastPoint);
			view.mode = 1;// 拖动模式
			break;
		// 非主点抬起动作
		case MotionEvent.ACTION_POINTER_UP:
			view.mode = 0;
			break;
		// 手指放开动作
		case MotionEvent.ACTION_UP:
			view.mode = 0;
			int xDiff = (int) Math.abs(curr.x - view.startPoint.x);
			int yDiff = (int) Math.abs(curr.y - view.startPoint.y);
			// A release less than 3 pixels away on both axes counts as a click: down at (100,100)
			// and up at (102,101) clicks, while up at (103,100) does not.
			if (xDiff < 3 && yDiff < 3)
				view.performClick();
			break;
		// 手指移动动作
		case MotionEvent.ACTION_MOVE:
			if (view.mode == 1) {
				// The delta is taken from the previous move point rather than the start point, so
				// each move adds only the new distance.
				float deltaX = curr.x - view.lastPoint.x;
				float deltaY = curr.y - view.lastPoint.y;
				float fixTransX = view.getFixDragTranslation(deltaX, view.viewWidth, view.origWidth
						* view.currentScale);
				float fixTransY = view.getFixDragTranslation(deltaY, view.viewHeight, view.origHeight
						* view.currentScale);

				view.matrix.postTranslate(fixTransX, fixTransY);
				view.fixTranslation();

				view.lastPoint.set(curr.x, curr.y);
			}
			break;
		}
		// The matrix is applied and the view redrawn for every event, including ones that did not
		// change it.
		view.setImageMatrix(view.matrix);
		view.invalidate();

		return true;
	}
}
