/*
 * Computes where a tile of the online map sits on screen and whether it touches the visible area.
 * computeTileBounds picks the full image size for the map's type, scales the tile size from the
 * current level and zoom, centres the image in the view and subtracts the pan offset.
 * intersectsOrContains then tests the resulting Rect against the visible one.
 */
package unnamed;

import android.graphics.Rect;

import com.qualelin.TV.TrueVision.DMIOnline;

public class TileBoundsUtil {

	/**
	 * 检查是否在可见瓦片范围内
	 */
	public static boolean intersectsOrContains(Rect mapVisibleRect ,Rect r){
		
		// Tiles that only share an edge with the visible rect fail both tests and count as not
		// visible.
		boolean intersects = Rect.intersects(mapVisibleRect, r);
		boolean contains = mapVisibleRect.contains(r);
		return intersects || contains;
	}

	/**
	 * 计算瓦片范围
	 */
	public static Rect computeTileBounds(DMIOnline map,int y,int x) {

		double curScale =map.getZoom();// 获取当前缩放系数
		int curZomeLevel = map.getCurrentLevel();// 获取当前级别
		int pixele_X = 0, pixele_Y = 0;
		// px and py are one tile's size in pixels; pixele_X and pixele_Y are the full image size
		// for the map's type and stay 0 for any other type.
		int px=MapConfig.imagePixPart.getWidth();
		int py=MapConfig.imagePixPart.getHeight();
		String sourctType = map.getMapTypeValue();
		if(sourctType == ImageKind.ORIGINAL){
			pixele_X =MapConfig.imagePixOri.getWidth();
			pixele_Y = MapConfig.imagePixOri.getHeight();
		}else if(sourctType == ImageKind.COMPARE){
			pixele_X = MapConfig.imageComparaPixOri.getWidth();
			pixele_Y = MapConfig.imageComparaPixOri.getHeight();
		}
		double mapOffsetX = map.getOffsetX();// 图像相对控件X坐标偏移量
		double mapOffsetY = map.getOffsetY();// 图像相对控件Y坐标偏移量
		
		int left = 0, right = 0, top = 0, bottom = 0;
		int imgMaxLevel = MapSizeHelper.getZoomLevel(sourctType);
		if(MapSizeHelper.isHeightLimited(map, SourceType.ONLINE,sourctType)){
			double c = (double) px * pixele_Y;
			// imgFitWidth is the tile width scaled by the full image's height-to-width ratio.
			double imgFitWidth = c / pixele_X;
			double move_ScaleY = map.getHeight() / imgFitWidth * curScale;// 图像适应高，拉伸为控件高并乘以当前缩放系数的比例
			// The (int) cast truncates before the value is negated and halved.
			double curImageOffsetY = (int) (imgFitWidth * move_ScaleY - map.getHeight()) * (-1) / 2;// 图像适应高时，y轴默认居中显示时距离y轴坐标原点0偏移量
			double curImageOffsetX = (int) (px * move_ScaleY - map.getWidth()) * (-1) / 2;/* 图像适应高时，x轴方向左偏移量位负数，所以取负值的绝对值 */
			// For example, maximum level 5 and current level 3 give 2^2 = 4, so at this level the
			// full image is a quarter of its full pixel size.
			int divisor = (int) Math.pow(2, imgMaxLevel - curZomeLevel);// 计算除数
			double o_RowLen = (double) pixele_Y / divisor;// 计算除的瓦片h
			double scalemove = map.getHeight() / o_RowLen;// 计算除之后的图像尺寸和屏幕尺寸的比值
			// Screen pixels per tile pixel: zoom times the ratio of view size to the image size at
			// this level.
			double tile_ScaleAll = curScale * scalemove;
			// Tile x starts x tile widths into the image, then shifts by the pan offset and the
			// centring offset.
			left = (int) (px * x * tile_ScaleAll -mapOffsetX + curImageOffsetX);// 瓦片压盖地图左上角所在坐标X
			right = (int) (left + (px * tile_ScaleAll));// 瓦片右下角所在坐标X
			top = (int) (py * y * tile_ScaleAll - mapOffsetY + curImageOffsetY);// 瓦片压盖地图左上角所在坐标Y
			bottom = (int) (top + (py * tile_ScaleAll));// 瓦片右下角所在坐标Y
		}else if(!MapSizeHelper.isHeightLimited(map, SourceType.ONLINE,sourctType)){
			int divisor = (int) Math.pow(2, imgMaxLevel - curZomeLevel);// 计算除数
			double move_ScaleX = map.getWidth() / (double) px * curScale;// 图像适应宽，拉伸为控件宽并乘以当前缩放系数的比例
			double scaledImageHeight = move_ScaleX * py * pixele_Y / pixele_X;// 用户当前缩放比例下的高
			double curImageOffsetY = (int) (scaledImageHeight - map.getHeight()) * (-1) / 2;/* 图像适应宽时，y轴适应控件方式居中显示时距离y轴坐标原点0偏移量 */
			double curImageOffsetX = (int) (px * move_ScaleX - map.getWidth()) * (-1) / 2;/* 图像适应宽时，x轴方向左偏移量位负数，所以取负值的绝对值 */
			// For example, view width 1000, px 256, pixele_X 4096, divisor 4 and zoom 1 give a
			// scale of 1000/1024, a tile about 250 wide and curImageOffsetX 0, so tile x=2 starts
			// at 500 - offsetX.
			double scalemove = map.getWidth() / ((double) pixele_X / divisor);// 计算除之后的图像尺寸和屏幕尺寸的比值
			double tile_ScaleAll = curScale * scalemove;// 瓦片屏幕缩放比例
			left = (int) (px * x * tile_ScaleAll -mapOffsetX + curImageOffsetX);// 瓦片压盖地图左上角所在坐标X
			right = (int) (left + px * tile_ScaleAll);// 瓦片右下角所在坐标X
			top = (int) (py * y * tile_ScaleAll - mapOffsetY + curImageOffsetY);// 瓦片压盖地图左上角所在坐标Y
			bottom = (int) (top + py * tile_ScaleAll);// 瓦片右下角所在坐标Y
		}
		Rect titleBounds1 = new Rect(left, top, right, bottom);
		return titleBounds1;
	}

}
