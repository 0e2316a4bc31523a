/*
 * Holds up to two bitmaps for a tile plus a 6×5 int grid tied to the second bitmap. releaseBitmaps
 * only drops the references, recycleBitmaps also calls recycle() on each bitmap not yet recycled,
 * and recycleSecondBitmap does the same for the second bitmap alone. In all three methods the grid
 * is zeroed only when a second bitmap was held.
 */
package unnamed;

import android.graphics.Bitmap;

public class TileBitmapHolder {

	private Bitmap mainBitmap;
	private Bitmap secondBitmap;
	private int level;
	/**
	 * The 6 and 5 loop bounds in the methods below must match these dimensions.
	 */
	public int[][] grid = new int[6][5];
	
	
	public Bitmap getMainBitmap() {
		return mainBitmap;
	}
	public void setMainBitmap(Bitmap mainBitmap) {
		this.mainBitmap = mainBitmap;
	}
	public Bitmap getSecondBitmap() {
		return secondBitmap;
	}
	public void setSecondBitmap(Bitmap secondBitmap) {
		this.secondBitmap = secondBitmap;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void releaseBitmaps() {
		if (mainBitmap != null) {
			if (!mainBitmap.isRecycled()){
					
			}
			
			mainBitmap = null;
		}
		
		if (secondBitmap != null) {
			if (!secondBitmap.isRecycled()){
	
			}
			
			secondBitmap = null;
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 5; j++) {
					grid[i][j] = 0;
				}
			}
		}
		
	}
	
	public void recycleBitmaps() {
		if (mainBitmap != null) {
			if (!mainBitmap.isRecycled()){
				mainBitmap.recycle();	
			}
			
			mainBitmap = null;
		}
		
		if (secondBitmap != null) {
			if (!secondBitmap.isRecycled()){
				secondBitmap.recycle();
			}
			
			secondBitmap = null;
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 5; j++) {
					grid[i][j] = 0;
				}
			}
		}
		
	}
	
	public void recycleSecondBitmap() {
		if (secondBitmap != null) {
			if (!secondBitmap.isRecycled()){
				secondBitmap.recycle();
			}
			
			secondBitmap = null;
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 5; j++) {
					grid[i][j] = 0;
				}
			}
		}
		
	}
	
	
}
