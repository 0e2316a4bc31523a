/*
 * ImageView in MATRIX scale mode that draws its bitmap through baseMatrix followed by suppMatrix,
 * where suppMatrix collects every zoom and pan. Each change goes into suppMatrix and then through
 * getConcatMatrix into setImageMatrix; the current scale is read back from suppMatrix's Y scale.
 * computeBaseScale picks a scale at which the image covers the view, and the zoom methods clamp
 * the target, scale around a center point, then call adjustToBounds to center the image or pin its
 * edges. Animated zooms and flings are posted to handler as task objects that receive this view.
 */
package com.qualelin.truevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import unnamed.FlingAnimationTask;
import unnamed.ScrollAnimationTask;

/**
 * 描述::继承于ImageView的自定义视图控件，改控件可实现任意图片尺寸的自适应全屏，以及手势缩放，滑动
 * 
 */
public class MyImageView extends ImageView {

	/**
	 * The image and view sizes have to be stored before anything calls computeBaseScale, which
	 * reads these fields rather than the bitmap's size.
	 */
	public MyImageView(Context context, int imageWidth, int imageHeight,
			int viewWidth, int viewHeight) {
		super(context);
		this.imageHeight = imageHeight;
		this.imageWidth = imageWidth;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		setupMatrix();
		this.initMatrix = getConcatMatrix();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupMatrix();
	}

	/**
	 * 计算自适应屏幕的基础比例
	 */
	private void computeBaseScale() {
		// The larger of the two ratios makes the image cover the view in both directions. Example:
		// a 480x800 view and a 960x1000 image give 0.5 and 0.8, so the base is 0.8, the upper
		// bound is 0.8 × 1.953125 = 1.5625 (that is, 1.25 cubed), and the lower bound is 0.8.
		float widthScale = (float) this.viewWidth / this.imageWidth;
		float heightScale = (float) this.viewHeight / this.imageHeight;
		this.defaultScale = 1.0F;
		this.baseScale = Math.max(widthScale, heightScale);
		this.upperBound = (float) (this.baseScale * Math.pow(1.25D, 3.0D));
		this.lowerBound = this.baseScale;
	}

	/**
	 * 获取自适应屏幕的基础比例
	 * 
	 * @return 基础比例
	 */
	public float getBaseScale() {
		return this.baseScale;
	}

	/**
	 * 获取图片宽度
	 * 
	 * @return 图片宽度
	 */
	public int getImageWidth() {
		return this.imageWidth;
	}

	/**
	 * 获取图片高度
	 * 
	 * @return 图片高度
	 */
	public int getImageHeight() {
		return this.imageHeight;
	}

	/**
	 * 获取最大缩放比例
	 * 
	 * @return 最大缩放比例
	 */
	public float getUpperBound() {
		return this.upperBound;
	}

	/**
	 * 获取最大缩小比例
	 * 
	 * @return 最大缩小比例
	 */
	public float getLowerBound() {
		return this.lowerBound;
	}

	/**
	 * 按键回调函数
	 * 
	 * @param keyCode
	 *            键盘码
	 * @param event
	 *            按键
	 * @return 是否消费
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of the back key is tracked so that onKeyUp can see isTracking; other
		// keys and repeated presses go to the default handling.
		boolean result = true;
		if ((keyCode != KeyEvent.KEYCODE_BACK) || (event.getRepeatCount() != 0))
			result = super.onKeyDown(keyCode, event);
		else
			event.startTracking();
		return result;
	}

	/**
	 * 按键回调事件，当键盘按钮被点击时调用，
	 * 点击键盘的返回按钮时，如果视图当前放大比例大于1，则将图片缩放至比例1
	 * 
	 * @param keyCode
	 *            键盘码
	 * @param event
	 *            按键
	 * @return 是否消费
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// A tracked, uncancelled back release while zoomed above scale 1 zooms to scale 1 around
		// the view's center and consumes the key; every other case falls through to the default
		// handling.
		if ((keyCode != KeyEvent.KEYCODE_BACK) || (!event.isTracking())
				|| (event.isCanceled())
				|| !(getCurrentScale() > 1.0F))
			result = super.onKeyUp(keyCode, event);
		else {
			zoomToCenter(1.0F);
			result = true;
		}
		return result;
	}

	/**
	 * 设置视图所显示的图片以及缩放比例
	 * 
	 * @param bitmap
	 *            图片对象
	 * @param paramFloat1
	 *            未使用
	 * @param paramFloat2
	 *            未使用
	 * @param scale
	 *            缩放比例
	 */
	public void setBitmapWithScale(Bitmap bitmap, float paramFloat1,
			float paramFloat2, float scale) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		// The scale argument is relative to the base scale. Example: a scale of 2 with a base of
		// 0.8 asks zoomTo for 1.6, which zoomTo still clamps.
		computeBaseScale();
		// 按缩放比例缩放图片，缩放中心为视图中心
		zoomToCenter(scale * this.baseScale);
	}

	/**
	 * 设置视图所显示的图片以及缩放比例，显示位置
	 * 
	 * @param bitmap
	 *            图片对象
	 * @param alignment
	 *            显示位置 居左，居中，居右
	 * @param scale
	 *            缩放比例
	 */
	public void setBitmapWithAlignment(Bitmap bitmap, int alignment,
			float scale) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		computeBaseScale();
		// 按缩放比例缩放图片，缩放中心为视图中心
		zoomToCenter(scale * this.baseScale);
		// Any alignment value other than the three constants leaves the image centered by the zoom
		// alone.
		if (alignment == ALIGN_CENTER) {
			alignCenter();
		} else if (alignment == ALIGN_LEFT) {
			alignLeft();
		} else if (alignment == ALIGN_RIGHT) {
			alignRight();
		}
	}

	/**
	 * 视图大小调整至合适全屏，该函数可实现手势滑动后的位置纠正
	 * 
	 * @param horizontal
	 * @param vertical
	 */
	protected void adjustToBounds(boolean horizontal, boolean vertical) {
		// Maps the bitmap's bounds through the combined matrix, then handles each enabled axis. An
		// image smaller than the view is centered; otherwise a gap at the top or left edge is
		// closed first, then a gap at the bottom or right. Example: with a view height of 800 and
		// a mapped top of 50 and bottom of 1050, dy is -50; with a mapped height of 600 and a top
		// of 0, dy is 100.
		float dx = 0;
		if (this.bitmap != null) {
			Matrix matrix = getConcatMatrix();
			RectF imageRect = new RectF(0, 0, this.bitmap.getWidth(),
					this.bitmap.getHeight());
			matrix.mapRect(imageRect);
			float rectHeight = imageRect.height();
			float rectWidth = imageRect.width();
			float dy;
			if (vertical) {
				int j = getHeight();
				if (rectHeight < j) {
					dy = (j - rectHeight) / 2.0F - imageRect.top;
				} else if (imageRect.top > 0F) {
					dy = -imageRect.top;
				} else if (imageRect.bottom < j) {
					dy = getHeight() - imageRect.bottom;
				} else {
					dy = 0F;
				}
			} else {
				dy = 0F;
			}
			if (horizontal) {
				int i = getWidth();
				if (rectWidth < i) {
					dx = (i - rectWidth) / 2.0F - imageRect.left;
				} else if (imageRect.left > 0F) {
					dx = -imageRect.left;
				} else if (imageRect.right < i) {
					dx = i - imageRect.right;
				}
			}
			translateBy(dx, dy);
			setImageMatrix(getConcatMatrix());
		}
	}

	/**
	 * 初始化滑动矩阵
	 */
	private void setupMatrix() {
		// setImageMatrix only affects drawing when the scale type is MATRIX.
		setScaleType(ImageView.ScaleType.MATRIX);
		setImageMatrix(new Matrix());
	}

	/**
	 * 视图呈居右显示
	 */
	public void alignRight() {

		// The shift is the spare width minus the current x translation, so the final x translation
		// equals the spare width. Example: a 480-wide view with a 960-wide scaled image ends at
		// -480, which puts the right edge on the view's right edge. Vertically, the image moves by
		// half the spare height.
		float scaledWidth = this.imageWidth * getCurrentScale();
		float scaledHeight = this.imageHeight * getCurrentScale();
		float spareWidth = this.viewWidth - scaledWidth;
		float spareHeight = this.viewHeight - scaledHeight;
		float[] values = new float[9];
		Matrix vMatrix = getImageMatrix();
		vMatrix.getValues(values);
		float translateX = values[Matrix.MTRANS_X];
		translateBy(spareWidth - translateX, spareHeight /= 2F);
		setImageMatrix(getConcatMatrix());
	}

	/**
	 * 视图呈居左显示
	 */
	public void alignLeft() {
		// Subtracting the current x translation puts the left edge at 0; vertically, the image
		// moves by half the spare height, as in alignRight.
		float scaledWidth = this.imageWidth * getCurrentScale();
		float scaledHeight = this.imageHeight * getCurrentScale();
		float spareWidth = this.viewWidth - scaledWidth;
		float spareHeight = this.viewHeight - scaledHeight;
		spareWidth /= 2F;
		float[] values = new float[9];
		Matrix vMatrix = getImageMatrix();
		vMatrix.getValues(values);
		float translateX = values[Matrix.MTRANS_X];
		translateBy(-translateX, spareHeight /= 2F);
		setImageMatrix(getConcatMatrix());
	}

	/**
	 * 视图呈居中显示
	 */
	public void alignCenter() {
		// The horizontal move is relative. An image narrower than the view (more than 0.1 of spare
		// width) does not move sideways; a wider one moves by half the negative spare. Example: a
		// 480-wide view and a 960-wide image shift by -240.
		float scaledWidth = this.imageWidth * getCurrentScale();
		float scaledHeight = this.imageHeight * getCurrentScale();
		float spareWidth = this.viewWidth - scaledWidth;
		float spareHeight = this.viewHeight - scaledHeight;
		if (spareWidth > 0.1) {
			spareWidth = 0;
		}
		spareWidth /= 2F;
		float offsetY = spareHeight / 2F;
		float[] values = new float[9];
		Matrix vMatrix = getImageMatrix();
		vMatrix.getValues(values);
		translateBy(spareWidth, offsetY);
		setImageMatrix(getConcatMatrix());
	}

	/**
	 * 获取矩阵中指定的元素
	 * 
	 * @param matrix
	 *            矩阵
	 * @param index
	 *            指定的元素
	 * @return 指定的元素值
	 */
	protected float getMatrixValue(Matrix matrix, int index) {
		// Each read also resets minZoom to half the view height divided by the image height.
		// Example: a view height of 800 and an image height of 1000 give 0.4, the lower clamp that
		// zoomTo applies.
		matrix.getValues(this.matrixValues);
		float halfHeightScale = getHeight() / 2.0F / this.imageHeight;
		this.minZoom = halfHeightScale;
		return this.matrixValues[index];
	}

	/**
	 * 获取图像滑动矩阵中的缩放比例
	 * 
	 * @param matrix
	 *            图像滑动矩阵
	 * @return 缩放比例
	 */
	protected float getMatrixScale(Matrix matrix) {
		// The Y scale stands for the whole scale because every postScale in this class uses equal
		// x and y factors.
		return getMatrixValue(matrix, Matrix.MSCALE_Y);
	}

	/**
	 * 获取当前的图像缩放比例
	 * 
	 * @return 图像缩放比例
	 */
	public float getCurrentScale() {
		return getMatrixScale(this.suppMatrix);
	}

	/**
	 * 获取相对于和自适应全屏的缩放比例
	 * 
	 * @return 相对于和自适应全屏的缩放比例
	 */
	public float getRelativeScale() {
		// Example: a current scale of 1.6 with a base of 0.8 gives 2.
		return getCurrentScale() / getBaseScale();
	}

	/**
	 * 获取图像显示的位置
	 * 
	 * @param translation
	 *            图像显示的位置
	 */
	public void getTranslation(float[] translation) {
		// Reads the translation of the matrix currently applied to the view, which includes
		// baseMatrix, not suppMatrix alone.
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		translation[0] = values[Matrix.MTRANS_X];
		translation[1] = values[Matrix.MTRANS_Y];
	}

	/**
	 * 获取基础缩放矩阵与gesture矩阵的并集矩阵
	 * 
	 * @return 并集矩阵
	 */
	protected Matrix getConcatMatrix() {
		// Overwrites and returns the same Matrix instance on every call, so a caller's copy
		// changes when the method is called again.
		this.concatMatrix.set(this.baseMatrix);
		this.concatMatrix.postConcat(this.suppMatrix);
		return this.concatMatrix;
	}

	/**
	 * 限制最大最小缩放比例，x，y为缩放中心
	 * 
	 * @param scale
	 *            缩放比例
	 * @param centerX
	 *            缩放中心X坐标
	 * @param centerY
	 *            缩放中心Y坐标
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		// The target is absolute and is clamped to the range from minZoom to maxZoom; the zoom is
		// skipped if the scaled image would be shorter than the view. Dividing by the current
		// scale turns the target into a relative factor. Example: a current scale of 0.8 and a
		// target of 1.6 post a factor of 2.
		if (scale > this.maxZoom)
			scale = this.maxZoom;
		else if (scale < this.minZoom) {
			scale = this.minZoom;
		}
		if (!(this.imageHeight * scale < getHeight())) {
			scale /= getCurrentScale();
			this.suppMatrix.postScale(scale, scale, centerX,
					centerY);
			setImageMatrix(getConcatMatrix());
			adjustToBounds(true, true);
		}
	}

	/**
	 * 限制最大最小缩放比例，x，y为缩放中心
	 * 
	 * @param scale
	 *            缩放比例
	 * @param centerX
	 *            缩放中心X坐标
	 * @param centerY
	 *            缩放中心Y坐标
	 */
	protected void zoomToBounded(float scale, float centerX,
			float centerY) {
		if (Math.abs(scale - this.maxZoom) < 1.0E-05D)
			scale = this.maxZoom;
		else if (Math.abs(scale) - this.minZoom < 1.0E-05D) {
			scale = this.minZoom;
		}
		if (!(this.imageHeight * scale < getHeight())) {
			float scaleFactor = scale / getCurrentScale();
			// Unlike zoomTo, the scale is also applied only when the target lies between the
			// lowerBound and upperBound that computeBaseScale set.
			if (!((this.upperBound < scale) || (this.lowerBound > scale))) {
				this.suppMatrix.postScale(scaleFactor, scaleFactor, centerX, centerY);
				setImageMatrix(getConcatMatrix());
				adjustToBounds(true, true);
			}
		}
	}

	/**
	 * 动画缩放
	 * 
	 * @param scale
	 *            比例
	 * @param centerX
	 *            缩放中心X
	 * @param centerY
	 *            缩放中心Y
	 * @param duration
	 *            缩放时间
	 */
	public void animateZoom(float scale, float centerX,
			float centerY, float duration) {
		// Targets outside the lowerBound-to-upperBound range are ignored. The velocity is the
		// scale change per unit of duration; for example, going from 0.8 to 1.6 over 400 gives
		// 0.002. Any pending zoom task is removed first, so only one zoom animation is queued at a
		// time.
		if (!((this.upperBound < scale) || (this.lowerBound > scale))) {
			float velocity = (scale - getCurrentScale()) / duration;
			float startScale = getCurrentScale();
			long l = System.currentTimeMillis();
			this.handler.removeCallbacks(this.zoomTask);
			this.zoomTask = new ScrollAnimationTask(this, duration, l,
					startScale, velocity, centerX, centerY);
			this.handler.post(this.zoomTask);
		}
	}

	/**
	 * 图像以屏幕中心点为缩放中心进行缩放
	 * 
	 * @param scale
	 *            缩放比例
	 */
	protected void zoomToCenter(float scale) {
		// The center is taken from the view's measured size, so before layout the center point is
		// 0,0.
		zoomTo(scale, getWidth() / 2.0F, getHeight() / 2.0F);
	}

	/**
	 * 移动图像相对位置
	 * 
	 * @param dx
	 *            x偏移
	 * @param dy
	 *            y偏移
	 */
	public void translateBy(float dx, float dy) {
		// The pan is added to the gesture matrix and shown right away; callers such as
		// adjustToBounds rely on it to apply their correction.
		this.suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getConcatMatrix());
	}

	/**
	 * 图像滑行
	 * 
	 * @param distance
	 *            滑行距离
	 * @param duration
	 *            滑行时间
	 */
	protected void fling(float distance, float duration) {
		// scrollOffset is reset to 0 before each fling, and the posted task receives a velocity of
		// distance divided by duration.
		this.scrollOffset = 0F;
		long l = System.currentTimeMillis();
		this.handler.post(new FlingAnimationTask(this, duration, l,
				distance / duration));
	}

	/**
	 * These are matched in setBitmapWithAlignment; they are static but not final.
	 */
	public static int ALIGN_LEFT = 0;
	public static int ALIGN_CENTER = 1;
	public static int ALIGN_RIGHT = 2;

	// 保存用于自适应全屏的矩阵值
	protected Matrix baseMatrix = new Matrix();

	// 保存gesture操作的矩阵值
	protected Matrix suppMatrix = new Matrix();

	// 保存用于自适应全屏的矩阵值与gesture操作矩阵值的并集
	private final Matrix concatMatrix = new Matrix();

	// 存储矩阵数组
	private final float[] matrixValues = new float[9];

	// 显示的图片
	protected Bitmap bitmap = null;

	// 基础的缩放比例，即能让图片合适全屏显示的比例
	private float baseScale;

	// 默认的缩放比例
	private float defaultScale;

	// 初始矩阵
	Matrix initMatrix;

	// 图片高度
	private int imageHeight;

	// 图片宽度
	private int imageWidth;

	// 视图宽度
	private int viewWidth;

	// 视图高度
	private int viewHeight;

	int savedWidth = -1;

	int savedHeight = -1;

	// 最大缩放比例
	float maxZoom = 15.0f;

	// 最小缩放比例
	float minZoom;

	// 最大缩放比例
	private float upperBound;

	// 最小缩放比例，即基础缩放比例
	private float lowerBound;

	// 默认的放大倍数基数
	private final int defaultIndex = 4;

	// 用于发布动画任务的Handler
	public Handler handler = new Handler();
	/**
	 * Kept so that animateZoom can remove the previous zoom task before posting a new one.
	 */
	private ScrollAnimationTask zoomTask;

	public float scrollOffset = 0;

}
