/*
 * Shows a bitmap being measured in a centre ImageView added to a TrueVisionMeasure view, with two
 * side views beside it. layoutViews fits the centre view from the view's size, its scale field
 * used as zoom and its offsets, and keeps the resulting image-to-screen factor for getScale.
 * setBitmap must run before layoutViews, which reads the bitmap's size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qualelin.TV.Measure.TrueVisionMeasure;

public class MeasureOverlay  {
	/**
	 * Screen pixels per image pixel from the last layoutViews; 0 before the first layout.
	 */
	private double scale;
	private Bitmap bitmap;
	boolean initialized = true;

	public ImageView centerView;
	public ImageView leftView;
	public ImageView rightView;
	TrueVisionMeasure measure;

	public MeasureOverlay(TrueVisionMeasure measure) {
		Context context = measure.getContext();

		centerView = new ImageView(context);
		leftView = new ImageView(context);
		rightView = new ImageView(context);

		measure.addView(centerView);
		measure.addView(leftView);
		measure.addView(rightView);
		this.measure = measure;
	}

	public double getScale() {
		return this.scale;
	}

	public void layoutViews() {
		int cLeft = 0, cTop = 0, cRight = 0, cBottom = 0, lLeft = 0, lRight = 0, rLeft = 0, rRight = 0;

		double zoom = measure.scale;
		String comparaImageType = ImageKind.NORMAL;
		
		ImageSize imageSize = new ImageSize(bitmap.getWidth(),bitmap.getHeight());

		// When height-limited, the image fills the view's height times zoom and is centred across.
		// With a view of 800x600, zoom 1 and a 2000x1000 bitmap, scale is 0.6, the scaled width is
		// 1200 and cLeft is -(1200-800)/2 = -200 minus offsetX, with cTop 0 minus offsetY.
		// Otherwise it fills the width and is centred vertically.
		if (MapSizeHelper.isHeightLimited(measure, SourceType.OFFLINE,comparaImageType)) {
			scale = (measure.getHeight() * zoom) / imageSize.getHeight();
			cLeft = (int) (scale * imageSize.getWidth() - measure
					.getWidth()) * (-1)
					/ 2 - (int) measure.getOffsetX();
			cTop = (int) (measure.getHeight() * zoom - measure.getHeight())
					* (-1) / 2 - (int) measure.getOffsetY();
			cRight = (int) (cLeft + imageSize.getWidth() * scale);
			cBottom = (int) (cTop + measure.getHeight() * zoom);
		} else if (!MapSizeHelper.isHeightLimited(measure, SourceType.OFFLINE,comparaImageType)) {
			scale = (measure.getWidth() * zoom)
					/ imageSize.getWidth();
			cLeft = (int) (measure.getWidth() * zoom - measure
					.getWidth())
					* (-1) / 2 - (int) measure.getOffsetX();
			cTop = (int) (scale * imageSize.getHeight() - measure
					.getHeight()) * (-1) / 2 - (int) measure.getOffsetY();
			cRight = (int) (cLeft + measure.getWidth() * zoom);
			cBottom = (int) (cTop + imageSize.getHeight() * scale);
		}
		centerView.layout(cLeft, cTop, cRight, cBottom);

		// Side views sit defaultCount pixels outside the centre view, share its top and bottom,
		// and take their width from offlineImage scaled by the same factor rather than from this
		// bitmap.
		lRight = (int) (cLeft - MapConfig.defaultCount);
		lLeft = (int) (lRight - scale * MapConfig.offlineImage.getWidth());

		rLeft = (int) (cRight + MapConfig.defaultCount);
		rRight = (int) (rLeft + scale * MapConfig.offlineImage.getWidth());

		leftView.layout(lLeft, cTop, lRight, cBottom);
		rightView.layout(rLeft, cTop, rRight, cBottom);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * 设置要量测的图片
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		centerView.setImageBitmap(bitmap);
		measure.invalidate();
	}

}
