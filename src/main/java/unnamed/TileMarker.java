package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Pairs one ImageView with the guid, zoom level, row and column of the tile it shows;
 * OverlayManager reads these fields to choose which markers to lay out and where to place them.
 */
public class TileMarker {

	private ImageView view;
	private String guid;
	private int level;
	private int column;
	private int row;

	public void showBitmap(Bitmap bitmap) {
		view.setImageBitmap(bitmap);
	}

	public ImageView getView() {
		return view;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getColumn() {
		return this.column;
	}
	
	public void setRow(int row) {
		this.row = row;
	}

	public int getRow() {
		return this.row;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return this.level;
	}

	/**
	 * The view is created once here and reused, and showBitmap only swaps its image.
	 */
	public TileMarker(Context context) {
		this.view = new ImageView(context);   
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return this.guid;
	}

}
