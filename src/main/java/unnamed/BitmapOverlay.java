/*
 * Keeps three image views (center, left and right) inside the map view group and places them from
 * the map's zoom, pan offset and image sizes. The constructor creates the views and attaches them,
 * and updateLayout reattaches and lays them out on each pass, scaling to fit either the map height
 * or the map width and storing the centering offset that getOffsetX and getOffsetY return. The
 * three pending bitmaps are only held for callers and are freed together with the shown ones by
 * recycleBitmaps.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qualelin.TV.TrueVision.DMIOnline;

/**
 * 图片叠加显示对象（显示地图图片内容）
 * 
 */
public class BitmapOverlay {

	/**
	 * 叠加对象对应的图片对象
	 */
	private Bitmap primaryBitmap;// 当前显示图片
	private Bitmap leftBitmap;// 左侧图片
	private Bitmap rightBitmap;// 右侧图片
	/**
	 * The pending slots are never bound to a view here; only their setters, their getters and
	 * recycleBitmaps touch them.
	 */
	private Bitmap pendingBitmap1;// 预加载图片1
	private Bitmap pendingBitmap2;// 预加载图片2
	private Bitmap pendingBitmap3;// 预加载图片3

	/**
	 * 显示图片的视图
	 */
	public ImageView primaryView;// 当前显示图片
	public ImageView leftView;// 左侧图片
	public ImageView rightView;// 右侧图片

	DMIOnline map;

	/**
	 * 图片偏移量
	 */
	private int offsetX, offsetY;

	/**
	 * 构造方法
	 */
	public BitmapOverlay(final DMIOnline map) {
		Context mContext = map.getContext();
		primaryView = new ImageView(mContext);
		leftView = new ImageView(mContext);
		rightView = new ImageView(mContext);
		this.map = map;
		// Attaching at construction makes the views children of the map before the first layout
		// pass.
		attachViews();
	}

	/**
	 * 图片回收
	 */
	public void recycleBitmaps() {
		// Each slot is recycled and then set to null, so a second call does nothing and the
		// getters return null afterwards; the image views themselves are not cleared here.
		if (pendingBitmap1 != null) {
			pendingBitmap1.recycle();
			pendingBitmap1 = null;
		}
		if (pendingBitmap2 != null) {
			pendingBitmap2.recycle();
			pendingBitmap2 = null;
		}
		if (pendingBitmap3 != null) {
			pendingBitmap3.recycle();
			pendingBitmap3 = null;
		}
		if (primaryBitmap != null) {
			primaryBitmap.recycle();
			primaryBitmap = null;
		}
		if (leftBitmap != null) {
			leftBitmap.recycle();
			leftBitmap = null;
		}
		if (rightBitmap != null) {
			rightBitmap.recycle();
			rightBitmap = null;
		}
	}

	public void reset() {

	}

	/**
	 * 设置当前显示的图片
	 */
	public void setPrimaryBitmap(Bitmap bitmap) {
		// The field and the view are updated together, so getPrimaryBitmap always returns what the
		// view was last given; null clears the view.
		primaryBitmap = bitmap;
		primaryView.setImageBitmap(bitmap);
	}

	/**
	 * 获取当前显示的图片
	 */
	public Bitmap getPrimaryBitmap() {
		return primaryBitmap;
	}

	/**
	 * 配置图片
	 * 
	 * @param bitmap
	 */
	public void setLeftBitmap(Bitmap bitmap) {
		leftBitmap = bitmap;
		leftView.setImageBitmap(bitmap);
	}

	/**
	 * 获取当前显示的左测图片
	 */
	public Bitmap getLeftBitmap() {
		return leftBitmap;
	}

	/**
	 * 配置图片
	 * 
	 * @param bitmap
	 */
	public void setRightBitmap(Bitmap bitmap) {
		rightBitmap = bitmap;
		rightView.setImageBitmap(bitmap);
	}

	/**
	 * 获取当前显示的右侧图片
	 */
	public Bitmap getRightBitmap() {
		return rightBitmap;
	}

	/**
	 * 设置预加载图片1
	 */
	public void setPendingBitmap1(Bitmap bitmap) {
		pendingBitmap1 = bitmap;
	}

	/**
	 * 获取预加载图片1
	 */
	public Bitmap getPendingBitmap1() {
		return pendingBitmap1;
	}

	/**
	 * 设置预加载图片2
	 */
	public void setPendingBitmap2(Bitmap bitmap) {
		pendingBitmap2 = bitmap;
	}

	/**
	 * 获取预加载图片2
	 */
	public Bitmap getPendingBitmap2() {
		return pendingBitmap2;
	}

	/**
	 * 设置预加载图片3
	 */
	public void setPendingBitmap3(Bitmap bitmap) {
		pendingBitmap3 = bitmap;
	}

	/**
	 * 获取预加载图片3
	 */
	public Bitmap getPendingBitmap3() {
		return pendingBitmap3;
	}

	// 将图片视图添加到地图中
	public void attachViews() {
		// The parent check keeps a view from being added to the map twice, which matters because
		// updateLayout calls this method on every pass.
		if (primaryView.getParent() != map) {
			map.addView(primaryView);
		}
		if (leftView.getParent() != map) {
			map.addView(leftView);
		}
		if (rightView.getParent() != map) {
			map.addView(rightView);
		}
	}

	/**
	 * 更新各组件信息
	 */
	public void updateLayout(boolean outKml) {
		// outKml没有使用
		attachViews();
		double centerX = this.map.getOffsetX();
		double centerY = this.map.getOffsetY();
		double curScale = this.map.getZoom();
		int imgW = MapConfig.imagePixPart.getWidth();
		int imgH = MapConfig.imagePixPart.getHeight();
		int oriWidth = 0;
		int oriHeight = 0;
		String imageKind = this.map.getMapTypeValue();
		// 依据指定的图片类别，设置经过处理后原始图片的尺寸。
		if (imageKind == ImageKind.ORIGINAL) {
			oriWidth = MapConfig.imagePixOri.getWidth();
			oriHeight = MapConfig.imagePixOri.getHeight();
		} else if (imageKind == ImageKind.COMPARISON) {
			oriWidth = MapConfig.imageComparaPixOri.getWidth();
			oriHeight = MapConfig.imageComparaPixOri.getHeight();
		}
		// Height-limited case, scaling so the image fills the map height: with imgW 1000, original
		// 2000x1000, map 1200x800 and zoom 1, scaledHeight is 500, scale is 1.6, offsetX is
		// -(1600-1200)/2 = -200 and offsetY is 0.
		if (MapSizeHelper.isHeightLimited(map, SourceType.IMAGE, imageKind)) {
			double scaledHeight = ((double) imgW * oriHeight / oriWidth);
			double scale = curScale * (map.getHeight() / scaledHeight);
			offsetX = -1 * ((int) (imgW * scale - map.getWidth())) / 2;
			offsetY = -1 * ((int) (scaledHeight * scale - map.getHeight())) / 2;
			// Subtracting the map's pan offset moves every view the opposite way to the pan.
			int left = offsetX - (int) centerX;
			int right = (int) (left + imgW * scale);
			int top = offsetY - (int) centerY;
			int bottom = (int) (top + scale * imgH);
			primaryView.layout(left, top, right, bottom);
			// Side views are laid out only when they hold a bitmap; each is one scaled image width
			// wide and sits MapConfig.defaultCount pixels away from the center view, sharing its
			// top and bottom.
			if (leftBitmap != null) {
				leftView.layout(
						(int) (left - MapConfig.defaultCount - scale * imgW),
						top, left - MapConfig.defaultCount, bottom);
				leftView.bringToFront();
			}
			if (rightBitmap != null) {
				rightView.layout(right + MapConfig.defaultCount, top,
						(int) (right + MapConfig.defaultCount + scale * imgW),
						bottom);
				rightView.bringToFront();
			}
		} else if (!MapSizeHelper.isHeightLimited(map, SourceType.IMAGE, imageKind)) {
			// Width-limited case: the scale makes the image fill the map width, e.g. map width
			// 1080, imgW 540 and zoom 2 give a scale of 4, and the height comes from the original
			// aspect ratio.
			double scale = curScale * ((double) map.getWidth() / imgW);
			offsetX = -1 * ((int) (imgW * scale - map.getWidth())) / 2;
			offsetY = -1 * ((int) (scale * imgH * oriHeight / oriWidth - map
					.getHeight())) / 2;
			int top = offsetY - (int) centerY;
			int bottom = (int) (top + scale * imgH);
			int left = offsetX - (int) centerX;
			int right = (int) (left + scale * imgW);
			primaryView.layout(left, top, right, bottom);
			if (leftBitmap != null) {
				leftView.layout(
						(int) (left - MapConfig.defaultCount - scale * imgW),
						top, left - MapConfig.defaultCount, bottom);
				leftView.bringToFront();
			}
			if (rightBitmap != null) {
				rightView.layout(right + MapConfig.defaultCount, top,
						(int) (right + MapConfig.defaultCount + scale * imgW),
						bottom);
				rightView.bringToFront();
			}
		}
	}

	/**
	 * Holds the value from the last updateLayout call, and 0 before the first one.
	 */
	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}
}
