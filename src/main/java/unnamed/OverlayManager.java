/*
 * Keeps TileMarker tiles for a DMIOnline view and positions each tile's ImageView on screen.
 * layoutItems attaches views that are not yet attached, skips tiles whose level or guid differs
 * from the view's current level and url, and places the rest using row, column, tile part size,
 * the difference between the tile's level and the top zoom level, and the view's saved and current
 * offsets. clearItems detaches the views and empties the list.
 */
package unnamed;

import android.graphics.Color;
import android.widget.ImageView;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

import java.util.ArrayList;

public class OverlayManager {
	private ArrayList items;
	private DMIOnline dmiView;

	public OverlayManager(DMIOnline view) {
		items = new ArrayList();
		dmiView = view;
	}
	
	public void addItem(TileMarker marker) {
		items.add(marker);
		// postInvalidate only asks for a redraw, so markers can be added from a thread other than
		// the UI thread.
		dmiView.postInvalidate();
	}

	public TileMarker getItem(int i) {
		return (TileMarker) items.get(i);
	}
 
	public void clearItems() {
		int c = items.size();
		for (int i = 0; i < c; i++) {
			TileMarker marker = (TileMarker) items.get(i);
			ImageView view = marker.getView();
			if (view.getParent() == dmiView)
				dmiView.removeView(view);
		}
		items.clear();
	}

	public void layoutItems() {
		double scrollX = dmiView.getSavedX();
		double scrollY = dmiView.getSavedY();
		double zoom = dmiView.getZoom();
		int currentLevel=dmiView.getCurrentLevel();
		int height = 0, width = 0;
		int partWidth = MapConfig.imagePixPart.getWidth();
		int partHeight = MapConfig.imagePixPart.getHeight();

		String imageType = dmiView.getMapTypeValue();
		// The full image size depends on the map type; for any other type width and height stay 0.
		if (imageType == ImageKind.NORMAL) {
			width = MapConfig.imagePixOri.getWidth();
			height = MapConfig.imagePixOri.getHeight();
		} else if (imageType == ImageKind.COMPARE) {
			width = MapConfig.imageComparaPixOri.getWidth();
			height = MapConfig.imageComparaPixOri.getHeight();
		}
		int maxLevel = MapSizeHelper.getZoomLevel(dmiView.getMapTypeValue());
		
		int c = items.size();
		for (int i = 0; i < c; i++) {
			TileMarker marker = getItem(i);
			// Views are attached even for markers skipped below, so skipped tiles stay in the view
			// with their last bounds.
			if (marker.getView().getParent() != dmiView) {
				marker.getView().setBackgroundColor(Color.TRANSPARENT); 
				dmiView.addView(marker.getView());
			}

			int level=marker.getLevel();
			if (currentLevel != level) {			  
				continue;
			}
			
			int column=marker.getColumn();
            int row=marker.getRow();
            // If getUrl throws, the error is printed and the marker is laid out anyway.
            try {
            	if(!(marker.getGuid().equals(dmiView.getUrl())))
            	  continue;
            	}
            catch (TrueMapException err) {
        		err.printStackTrace();
        	}
            
			int cLeft = 0, cTop = 0, cRight = 0, cBottom = 0;

			double oriScrollX = dmiView.getOffsetX();
			double oriScrollY = dmiView.getOffsetY();

			if (MapSizeHelper.isHeightLimited(dmiView, SourceType.ONLINE,
					imageType)) {
				// Each level below maxLevel halves the resolution, so one tile covers more screen.
				// With height 2048, maxLevel 3 and level 1, unit is 4 and orilScale is 512; a view
				// 1024 pixels high gives a factor of 2, so at zoom 1 a tile 256 wide is drawn 512
				// wide and column 2 starts at 1024 - oriScrollX + scrollX.
				int unit = (int) Math.pow(2, maxLevel - level);
				double orilScale =(double) height / unit;
				cLeft = (int) ( column * partWidth
						* (dmiView.getHeight() / orilScale) * zoom
						- oriScrollX + scrollX);
				cTop = (int) ( row * partHeight
						* (dmiView.getHeight() / orilScale) * zoom
						- oriScrollY + scrollY);
				cRight = (int) (cLeft + partWidth
						* zoom * (dmiView.getHeight() / orilScale));
				cBottom = (int) (cTop + partHeight
						* zoom * (dmiView.getHeight() / orilScale));
				marker.getView().layout(cLeft, cTop, cRight, cBottom);
			} else if (!MapSizeHelper.isHeightLimited(dmiView,
					SourceType.ONLINE, imageType)) {
				int unit = (int) Math.pow(2, maxLevel - level);
				double orilScale = (double) width / unit;
			    cLeft = (int) ( column * partWidth
						* (dmiView.getWidth() / orilScale) * zoom
						- oriScrollX + scrollX);
				cTop = (int) ( row * partHeight
						* (dmiView.getWidth() / orilScale) * zoom
						- oriScrollY + scrollY);
				cRight = (int) (cLeft + partWidth
						* zoom * (dmiView.getWidth() / orilScale));
				cBottom = (int) (cTop + partHeight
						* zoom * (dmiView.getWidth() / orilScale));
				marker.getView().layout(cLeft, cTop, cRight, cBottom);
			}
		}

	}
}
