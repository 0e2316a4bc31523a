/*
 * Derives display parameters from the image sizes in MapConfig: whether an image's aspect ratio
 * makes height the limiting side inside a view, and the first zoom level of a tile pyramid for an
 * image width.
 */
package unnamed;

import android.view.View;

public class MapSizeHelper {
	
	/**
	 * 
	 * 如果图像的高宽比小于地图控件的高宽比，返回true
	 * */
	
	public static boolean isHeightLimited(View view, int imageSource, String imageKind) {
		// Source must be SourceType.offline or online and kind original or comparison, since other
		// combinations leave imageSize null. For example, offline original is 400x300, giving
		// 300/400 = 0.75; a view 1080 wide and 1920 high gives 1.78, so the result is true.
		ImageSize imageSize = null;
		if (imageSource == SourceType.offline) {
			if (imageKind.equals(ImageKind.original)) {
				imageSize = MapConfig.offlineImage;
			} else if (imageKind.equals(ImageKind.comparison)) {
				imageSize = MapConfig.imagePixCompara;
			}
		} else if (imageSource == SourceType.online) {
			if (imageKind.equals(ImageKind.original)) {
				imageSize = MapConfig.imagePixOri;
			} else if (imageKind.equals(ImageKind.comparison)) {
				imageSize = MapConfig.imageComparaPixOri;
			}
		}
		if (((double) imageSize.getHeight() / imageSize.getWidth()) < ((double) view.getHeight() / view.getWidth())) {
			return true;
		}
		return false;

	}
	
	
	/**
	 * 
	 * 根据图像的 原始宽度 和 每一个Tile宽度 
	 * 来决定第一级缩放的级别
	 * */
	
	public static int getZoomLevel(String imageKind) {
		// Finds z with tileWidth*2^z < imageWidth <= tileWidth*2^(z+1) and returns z+1. With
		// 256-wide tiles, 1392 fails at z=0 (512) and z=1 (1024) and passes at z=2 (1024 < 1392 <=
		// 2048), giving 3; 4176 gives 5, and widths up to 512 give 1 through the zoomLevel == 0
		// case.
		int zoomLevel = 0;
		if(ImageKind.original == imageKind){
			while (true) {
				int imageOriWidth = MapConfig.imagePixOri.getWidth();
				double widthFrom = MapConfig.imagePixPart.getWidth() * Math.pow(2, zoomLevel);
				double widthTo = MapConfig.imagePixPart.getWidth() * Math.pow(2, zoomLevel + 1);
				if((widthFrom < imageOriWidth || zoomLevel == 0) && (widthTo >= imageOriWidth)){
					return zoomLevel + 1;
				}
				zoomLevel++;
			}
		}
		else if(ImageKind.comparison == imageKind){
			while (true) {
				int imageOriWidth = MapConfig.imageComparaPixOri.getWidth();
				double widthFrom = MapConfig.imagePixPart.getWidth() * Math.pow(2, zoomLevel);
				double widthTo = MapConfig.imagePixPart.getWidth() * Math.pow(2, zoomLevel + 1);
				if((widthFrom < imageOriWidth || zoomLevel == 0) && (widthTo >= imageOriWidth)){
					return zoomLevel + 1;
				}
				zoomLevel++;
			}
		}
		// Kinds other than original and comparison get level 3.
		return 3;
	}
}
