/*
 * Lays out a main image and two side images inside a TrueVisionOffline view, and also holds three
 * further bitmaps for other callers. layoutViews reads the view's zoom, offsets and image type,
 * picks the configured image size for that type, fits the centre view by height or width, and
 * places the side views only for the normal type. The setters for the main, left and right bitmaps
 * update their views at once; the corner, around and scale bitmaps are only stored until they are
 * recycled.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qualelin.TV.TrueVision.TrueVisionOffline;

public class OfflineOverlay {
	/**
	 * Image-to-screen factor from the last layoutViews; 1 before any layout.
	 */
	private double scale = 1;
	private Bitmap mainBitmap;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap aroundBitmap;
	private Bitmap cornerBitmap;
	private Bitmap scaleBitmap;
	boolean initialized = true;
	public ImageView centerView;
	public ImageView leftView;
	public ImageView rightView;
	TrueVisionOffline offlineMap;

	public OfflineOverlay(TrueVisionOffline offlineMap) {
		Context context = offlineMap.getContext();
		centerView = new ImageView(context);
		leftView = new ImageView(context);
		rightView = new ImageView(context);
		this.offlineMap = offlineMap;
		attachViews();
	}

	/**
	 * Adds each view only when it is not already a child of offlineMap, so repeated calls never
	 * add a view twice; Android rejects adding a view that already has a parent.
	 */
	public void attachViews() {
		if (centerView.getParent() != offlineMap) {
			offlineMap.addView(centerView);
		}

		if (leftView.getParent() != offlineMap) {
			offlineMap.addView(leftView);
		}

		if (rightView.getParent() != offlineMap) {
			offlineMap.addView(rightView);
		}

	}

	public double getScale() {
		return this.scale;
	}

	public void layoutViews() {
		int cLeft = 0, cTop = 0, cRight = 0, cBottom = 0, lLeft = 0, lRight = 0, rLeft = 0, rRight = 0;

		double zoom =offlineMap.getZoom();
		double scrollX = offlineMap.getOffsetX();
		double scrollY =offlineMap.getOffsetY();
		
		
		String imageType = offlineMap.getImageType();
		ImageSize imageSize = null;
		// The type is compared by identity, so a size is chosen only when imageType is the same
		// String instance as an ImageKind constant.
		if (imageType == ImageKind.NORMAL) {
			imageSize = MapConfig.offlineImage;
		}else if (imageType == ImageKind.COMPARE) {
			imageSize = MapConfig.imagePixCompara;
		}
		
		// When height-limited, the centre view is the view's height times zoom and is centred
		// horizontally before the scroll offset shifts it; otherwise it is the view's width times
		// zoom and is centred vertically. The integer cast happens before the halving, so odd
		// differences round toward zero.
		if (MapSizeHelper.isHeightLimited(offlineMap, SourceType.OFFLINE, imageType)) {
			scale = (offlineMap.getHeight() * zoom) / imageSize.getHeight();
			cLeft = (int) (scale * imageSize.getWidth() - offlineMap.getWidth()) * (-1)
					/ 2 - (int) scrollX;
			cTop = (int) (offlineMap.getHeight() * zoom - offlineMap
					.getHeight())
					* (-1) / 2 - (int) scrollY;
			cRight = (int) (cLeft + imageSize.getWidth() * scale);
			cBottom = (int) (cTop + offlineMap.getHeight() * zoom);
		} else if (!MapSizeHelper.isHeightLimited(offlineMap, SourceType.OFFLINE, imageType)) {
			scale = (offlineMap.getWidth() * zoom)
					/ imageSize.getWidth();
			cLeft = (int) (offlineMap.getWidth() * zoom - offlineMap.getWidth())
					* (-1) / 2 - (int) scrollX;
			cTop = (int) (scale * imageSize.getHeight() - offlineMap.getHeight())
					* (-1) / 2 - (int) scrollY;
			cRight = (int) (cLeft + offlineMap.getWidth() * zoom);
			cBottom = (int) (cTop + imageSize.getHeight() * scale);
		}
		centerView.layout(cLeft, cTop, cRight, cBottom);

		// In compare mode the side views are not laid out again and keep their earlier bounds.
		if (imageType == ImageKind.NORMAL) {
			lRight = (int) (cLeft - MapConfig.defaultCount);
			lLeft = (int) (lRight - scale * MapConfig.offlineImage.getWidth());

			rLeft = (int) (cRight + MapConfig.defaultCount);
			rRight = (int) (rLeft + scale * MapConfig.offlineImage.getWidth());

			leftView.layout(lLeft, cTop, lRight, cBottom);
			rightView.layout(rLeft, cTop, rRight, cBottom);
		}
	}

	public void setMainBitmap(Bitmap mainBitmap) {
		this.mainBitmap = mainBitmap;
		this.centerView.setImageBitmap(mainBitmap);
	}

	public Bitmap getMainBitmap() {
		return mainBitmap;
	}

	public void setLeftBitmap(Bitmap leftBitmap) {
		this.leftBitmap = leftBitmap;
		this.leftView.setImageBitmap(leftBitmap);
	}

	public void setRightBitmap(Bitmap rightBitmap) {
		this.rightBitmap = rightBitmap;
		this.rightView.setImageBitmap(rightBitmap);

	}

	/**
	 * Replaces the stored bitmap without recycling the old one; call recycleCornerBitmap first to
	 * free it.
	 */
	public void setCornerBitmap(Bitmap bitmap) {
		cornerBitmap = bitmap;
	}

	/**
	 * Frees the bitmap's pixel memory and clears the field, so getCornerBitmap returns null
	 * afterwards; the two around and scale methods below follow the same pattern.
	 */
	public void recycleCornerBitmap() {
		if (cornerBitmap != null) {
			cornerBitmap.recycle();
			cornerBitmap = null;
		}
	}

	public void setAroundBitmap(Bitmap bitmap) {
		aroundBitmap = bitmap;
	}
	
	public Bitmap getCornerBitmap() {
		return cornerBitmap;
	}
	
	public void recycleAroundBitmap() {
		if (aroundBitmap != null) {
			aroundBitmap.recycle();
			aroundBitmap = null;
		}
	}

	public Bitmap getAroundBitmap() {
		return aroundBitmap;
	}

	public void recycleScaleBitmap() {
		if (scaleBitmap != null) {
			scaleBitmap.recycle();
			scaleBitmap = null;
		}
	}

	public void setScaleBitmap(Bitmap bitmap) {
		scaleBitmap = bitmap;
	}

	public Bitmap getScaleBitmap() {
		return scaleBitmap;
	}

	/**
	 * Takes a View visibility constant and applies it to all three views together.
	 */
	public void setVisibility(int flag) {
		centerView.setVisibility(flag);
		leftView.setVisibility(flag);
		rightView.setVisibility(flag);
	}

}
