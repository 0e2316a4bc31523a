/*
 * Shows an image that can be dragged and pinch-zoomed by driving one Matrix as the image matrix.
 * The constructor sets up a ScaleGestureDetector, whose onScale keeps the cumulative zoom within
 * 1..maxScale and scales about the pinch focus. It also hands raw touches to TouchImageListener,
 * which shares the public mode, point, size and detector fields. onMeasure fits and centres the
 * drawable while the zoom is still 1 and records the fitted size. fixTranslation uses that size
 * times currentScale to pull the image back whenever an edge would leave its allowed range.
 */
package com.qualelin.TV.Image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import unnamed.TouchImageListener;

/**
 * 可拖动、双指缩放的图片视图。触摸由TouchImageListener处理，缩放由detector处理
 */
public class TouchImageView extends ImageView {
	public Matrix matrix = new Matrix();
	/** 0:无操作 1:拖动 2:缩放 */
	public int mode = 0;
	public PointF lastPoint = new PointF();
	public PointF startPoint = new PointF();
	public float currentScale = 1f;
	private float maxScale = 3f;
	public float viewWidth;
	public float viewHeight;
	/** 缩放为1时图片显示的宽高 */
	public float origWidth;
	public float origHeight;
	public ScaleGestureDetector detector;

	public TouchImageView(Context context) {
		super(context);
		setClickable(true);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				mode = 2;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Clamps the running total rather than the step. Example: currentScale 2 and a
				// gesture factor of 2 gives 4, clamped to 3, so factor is 1.5 and the matrix and
				// currentScale stay in step.
				float scale = Math.max(1f, Math.min(maxScale, currentScale * d.getScaleFactor()));
				float factor = scale / currentScale;
				currentScale = scale;
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				// Scaling about an off-centre focus can push an edge past its limit, so the
				// translation is corrected after every step.
				fixTranslation();
				return true;
			}
		});
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		setOnTouchListener(new TouchImageListener(this));
	}

	/**
	 * 把图片平移限制在视图范围内
	 */
	public void fixTranslation() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Content size is the fitted size times the zoom. Before onMeasure has fitted a drawable,
		// origWidth and origHeight are still 0.
		float fixX = getFixTranslation(values[Matrix.MTRANS_X], viewWidth, origWidth * currentScale);
		float fixY = getFixTranslation(values[Matrix.MTRANS_Y], viewHeight, origHeight * currentScale);
		if (fixX != 0 || fixY != 0) {
			matrix.postTranslate(fixX, fixY);
		}
	}

	/**
	 * Returns the shift that brings trans into [min, max]. Smaller content may sit anywhere inside
	 * the view, while larger content must cover it. Example: view 100, content 150, trans 10 gives
	 * the range -50..0, so it returns -10.
	 */
	private float getFixTranslation(float trans, float viewSize, float contentSize) {
		float min, max;
		if (contentSize <= viewSize) {
			min = 0;
			max = viewSize - contentSize;
		} else {
			min = viewSize - contentSize;
			max = 0;
		}
		if (trans < min) {
			return -trans + min;
		}
		if (trans > max) {
			return -trans + max;
		}
		return 0;
	}

	/**
	 * 图片不比视图大时不允许在该方向拖动
	 */
	public float getFixDragTranslation(float delta, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		Drawable drawable = getDrawable();
		// Refits only at zoom 1 and only for a drawable with positive intrinsic size, so a
		// relayout never resets a zoomed image.
		if (currentScale != 1f || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// 按视图大小等比缩放并居中
		float scale = Math.min(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
		origWidth = scale * drawable.getIntrinsicWidth();
		origHeight = scale * drawable.getIntrinsicHeight();
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		setImageMatrix(matrix);
	}
}
