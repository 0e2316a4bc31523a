/*
 * ImageView that draws its bitmap through a matrix made of baseMatrix followed by supportMatrix,
 * with all zooming and panning applied to supportMatrix. Setting a bitmap records its size,
 * computes the scale that fits it on the screen, zooms to that scale and centres it. zoomTo clamps
 * the target between minScale and maxScale and then pulls the image back into view with fixBounds,
 * while ZoomAnimation and FlingAnimation drive zoomTo and translate frame by frame through the
 * view's handler. The Back key returns an enlarged image to scale 1.0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.qualelin.dmi.Main;

public class ZoomImageView extends ImageView {
	float maxScale;
	float minScale;
	/**
	 * Created with the view, so it posts to the looper of the thread that constructs the view;
	 * both animations repost themselves here.
	 */
	protected Handler handler = new Handler();
	/**
	 * Cumulative vertical distance applied by the running fling; FlingAnimation reads and updates
	 * it so each frame moves only by its increment.
	 */
	float flingOffset;
	protected Bitmap bitmap;
	protected Matrix baseMatrix = new Matrix();
	protected Matrix supportMatrix = new Matrix();
	/**
	 * Scratch array reused by getMatrixValue so no array is allocated per read.
	 */
	private float[] matrixValues = new float[9];
	/**
	 * Reused result of getDisplayMatrix; callers receive this same instance, which the next call
	 * overwrites.
	 */
	private Matrix displayMatrix = new Matrix();
	private float fitScale;

	private int bitmapWidth;
	private int bitmapHeight;

	protected ZoomImageView(Context context) {
		super(context);
	}
	 /**
	  * Fit scale is the smaller of the two screen-to-bitmap ratios, so the whole bitmap fits; e.g.
	  * screen 1080x1920 and bitmap 2160x1440 give 0.5 and 1.33, so 0.5.
	  */
	 private void computeFitScale() {
		 float widthScale = (float) Main.screenWidth / bitmapWidth;  
		 float heightScale = (float) Main.screenHeight / bitmapHeight;  
	        fitScale = Math.min(widthScale, heightScale);
	    }
	 public float getFitScale() {
	        return fitScale;
	    }
	    
	    public int getBitmapWidth() {
	        return bitmapWidth;
	    }
	    
	    public int getBitmapHeight() {
	        return bitmapHeight;
	    }

	/**
	 * 按下Back键时开始跟踪该按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first press of Back is tracked; startTracking makes the later up event report
		// isTracking.
		if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			result = true;
		} else {
			result = super.onKeyDown(keyCode,event);
		}
		return result;
	}

	// 当用户单击Back 键时则默认缩放一张图为原始大小
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// Back consumes the release only when the image is enlarged past 1.0; otherwise default
		// handling runs.
		if (keyCode==KeyEvent.KEYCODE_BACK
				&& event.isTracking() && !event.isCanceled()
				&& getScale() > 1.0f) {
			zoomToCenter(1.0f);
			result = true;
		} else {
			result = super.onKeyUp(keyCode,event);
		}
		return result;
	}

	// 返回图片当前的显示矩阵
	protected Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(supportMatrix);
		return displayMatrix;
	}

	protected float getMatrixValue(Matrix matrix, int num) {
		matrix.getValues(matrixValues);
		// minScale is recomputed on every read as half the screen width over the bitmap width;
		// e.g. screen 1080 and bitmap 2160 give 0.25.
		minScale = Main.screenWidth / 2.0F / bitmapWidth;
		return matrixValues[num];
	}

	protected float getMatrixScale(Matrix matrix) {
		return getMatrixValue(matrix, 0);
	}

	/**
	 * Reads index 0, the x scale, of supportMatrix only, so baseMatrix's scale is not included.
	 */
	public float getScale() {
		return getMatrixScale(supportMatrix);
	}

	// 放大或缩小图片
	@Override
	public void setImageBitmap(Bitmap bmp) {
		super.setImageBitmap(bmp);
		bitmap = bmp; 
		// Width and height must be set before computeFitScale, which divides by them; a null
		// bitmap leaves them at 0.
		bitmapWidth = bmp != null ? bmp.getWidth() : 0;
		bitmapHeight = bmp != null ? bmp.getHeight() : 0;
		computeFitScale();
		// Zoom to fit about the screen centre first, then shift the result to centre it.
		zoomTo(fitScale, (float) Main.screenWidth / 2,
				(float) Main.screenHeight / 2);
		centerImage();
		
	}

	/**
	 * Shifts the image so that on each selected axis it is centred when smaller than the view, or
	 * leaves no gap at an edge when larger.
	 */
	protected void fixBounds(boolean bFixWidth, boolean bFixHeight) {
		float dx=0;
		float dy=0;
		if (bitmap == null) {
			return;
		}

		Matrix tempMatrix = getDisplayMatrix();
		RectF imageRect = new RectF(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		tempMatrix.mapRect(imageRect);
		float nDisplayheight = imageRect.height();
		float nDisplaywidth = imageRect.width();

		if (bFixHeight) {
			int nHeight = getHeight();
			if (nDisplayheight < nHeight) {
				// Smaller than the view: centre it; e.g. view height 1000, image height 600 with
				// top at 100 gives dy 200 - 100 = 100.
				dy = (nHeight - nDisplayheight) / 2 - imageRect.top;
			} else if (imageRect.top > 0) {
				// Larger than the view with a gap above: move the top edge up to 0.
				dy = -imageRect.top;
			} else if (imageRect.bottom < nHeight) {
				// Gap below: move the bottom edge down to the view's bottom.
				dy = getHeight() - imageRect.bottom;
			} else {
				dy = 0.0F;
			}

		} else {
			dy = 0.0F;
		}
		if (bFixWidth) {
			int nWidth = getWidth();
			if (nDisplaywidth < nWidth) {
				dx = (nWidth - nDisplaywidth) / 2 - imageRect.left;
			} else if (imageRect.left > 0) {
				dx = -imageRect.left;
			} else if (imageRect.right < nWidth) {
				dx = nWidth - imageRect.right;
			} else {
				dx = 0.0F;
			}

		} else {
			dx = 0.0F;
		}
		translate(dx, dy);
		setImageMatrix(getDisplayMatrix());
	}

	public void centerImage() {
		float imageScaleWidth = bitmapWidth * getScale();
		float imageScaleHeight = bitmapHeight * getScale();
		// Uses screen size, not view size, and adds half the spare space to the current
		// translation; e.g. screen width 1080 and scaled width 540 shift 270 px, with no shift on
		// an axis where the image is larger.
		float leftOffset = Main.screenWidth- imageScaleWidth;
		float topOffset = Main.screenHeight - imageScaleHeight;
		translate((leftOffset > 0) ? leftOffset / 2 : 0,
				(topOffset > 0) ? topOffset / 2 : 0);
		setImageMatrix(getDisplayMatrix());
	}

	protected void zoomTo(float imageScale, float centerX, float centerY) {
		if (imageScale > maxScale) {
			imageScale = maxScale;
		} else if (imageScale < minScale) {
			imageScale = minScale;
		}

		float scale = getScale();
		// postScale multiplies the current scale, so scaling by target over current lands on the
		// target; e.g. current 0.5 and target 1.0 post a factor of 2 about the given centre.
		float moveScale = imageScale / scale;
		supportMatrix.postScale(moveScale, moveScale, centerX, centerY);
		setImageMatrix(getDisplayMatrix());
		// Zooming about an off-centre point can leave gaps, so both axes are corrected afterwards.
		fixBounds(true, true);
	}

	/**
	 * 缩放的动画
	 * 
	 * @param imageScale
	 *            应该缩放到的倍数
	 * @param centerX
	 *            中心点X坐标
	 * @param centerY
	 *            中心点Y坐标
	 * @param duration
	 *            动画时间，以毫秒为单位
	 */
	protected void animateZoom(float imageScale, float centerX, float centerY,
			float duration) {
		// Per-millisecond change read by ZoomAnimation; the start time is taken now, so the first
		// frame begins near startScale.
		float scaleIncement = (imageScale - getScale()) / duration;
		float startScale = getScale();
		long startTime = System.currentTimeMillis();
		handler.post(new ZoomAnimation(this, duration, startTime, startScale, scaleIncement, centerX, centerY));
	}

	protected void zoomToCenter(float scale) {
		// Centre of the view itself, unlike setImageBitmap, which uses the screen centre.
		zoomTo(scale, getWidth() / 2.0F, getHeight() / 2.0F);
	}

	// 平移图片

	public void translate(float dx, float dy) {
		supportMatrix.postTranslate(dx, dy);
		setImageMatrix(getDisplayMatrix());
	}

	// 产生一个移动的动画
	public void fling(float distance, float duration) {
		// Pixels per millisecond; flingOffset is reset so the new fling measures its steps from
		// zero.
		float velocity = distance / duration;
		flingOffset = 0.0f;
		long startTime = System.currentTimeMillis();

		handler.post(new FlingAnimation(this, duration, startTime, velocity));
	}
}
