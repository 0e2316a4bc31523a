/*
 * Maps longitude 0–360 and latitude 0–180 onto tiles of a 5120×2560 image cut into 256-pixel
 * tiles. levelLayout and boundsAtMode give each level's tile counts, leftover pixels and
 * normalized tile edges, and indexAt turns a degree position into a grid index by scanning those
 * edges. tilesCoveringLevel uses that per-level grid, while tilesCovering uses a fixed 45°×30°
 * sector scheme through tileAt; both first split a longitude range that wraps past 0 or 360.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TileMath {

	public static final int[] IMAGE_SIZE = new int[] { 5120, 2560 };
	public static final int[] TILE_SIZE = new int[] { 256, 256 };
	public static final int[] THUMB_SIZE = new int[] { 128, 128 };

	// mode = 0 // LNG // longitude
	// mode = 1 // LAT // latitude
	
	public static int indexAt(int[] gridSize, float position, int mode) {

		// Edges come from boundsAt, which uses the loader's current mode; gridSize only bounds the
		// loop (gridSize[0] in mode 0, gridSize[1] in mode 1). Edges are scaled to degrees, ×360
		// across and ×180 down, and the first tile whose inclusive range holds the position wins,
		// so a shared edge goes to the lower index; no match returns -1. With 20 columns of 18°,
		// longitude 40 returns 2.
		int columns = gridSize[1];
		int rows = gridSize[0];

		int index = -1;

		if (mode == 0) {
			float[] bounds = null;

			for (int i = 0; i < rows; i++) {
				
				bounds = boundsAt(0, i);
				
				float left = bounds[0] * 360;
				float right = bounds[1] * 360;
				
				if (position >= left && position <= right) {
					index = i;
					break;
				}
			}

		} else {
			
			for (int i = 0; i < columns; i++) {
				float[] bounds = boundsAt(i, 0);
			
				float top =  180 * bounds[2];
				float bottom = 180 * bounds [3] ;
			
			
				 
				// Latitude is flipped so that larger values map to upper rows: with 10 rows of
				// 18°, position 100 becomes 80 and lands in row 4 (72–90).
				if ((180 - position) >= top && (180 - position) <= bottom) {
					
					index = i;
					break;
				}
			}

		}

		return index;
	}

	
	/**
	 * Fixed lookup from a sector (see sectorOf) and a column (see columnOf) to a tile. Sectors 0–1
	 * map to tileX 5 and sectors 4–5 to tileX 4, with listed columns choosing tileY 0–3 and
	 * unlisted ones falling back to tileY 0. Sectors 2–3 use column/2 as tileX and column parity
	 * for tileY, so sector 3 column 5 gives (2,1) and sector 2 column 5 gives (2,3). A sector
	 * above 5 or below -1 gives null.
	 */
	public static TileIndex tileAt(int sector, int column) {
		
		int tileX = 0;
		int tileY = 0;
		
   
		int cat = sector / 2; // this is to create 3 groups 0,1,2
        int col = column / 2; // this is to create 4 groups with
                              // values 0,1,2,3
        if (cat == 0){// sector ONE and TWO
        	if ((sector == 0) && (column == 2 || column == 0 || column == 7)) {
        		tileX = 5; 
        		tileY = 0;
        	} else if ((sector == 0) && (column == 3 || column == 5 || column == 6)) {
        		tileX = 5;
        		tileY = 1;
        	} else if ((sector == 1) && (column == 2 || column == 1 || column == 7)) {
        		tileX = 5;
        		tileY = 2;
        	} else if ((sector == 1) && (column == 3 || column == 4 || column == 6)) {
        		tileX = 5;
        		tileY = 3;
       		} else {
       			tileX = 5;
       			tileY = 0;
       		}
        	
        } else if (cat == 2) {
			
			if ((sector == 4) && (column == 2 || column == 0 || column == 7)) {
				tileX = 4;
				tileY = 2;
			} else if ((sector == 4) && (column == 3 || column == 5 || column == 6)) {
				tileX = 4;
				tileY = 3;
			} else if ((sector == 5) && (column == 2 || column == 1 || column == 7)) {
				tileX = 4;
				tileY = 0;
			} else if ((sector == 5) && (column == 3 || column == 4 || column == 6)) {
				tileX = 4;
				tileY = 1;
			} else {
				tileX = 4;
				tileY = 0;
			}
			
		} else if (cat == 1) {
			// SECTOR THREE and FOUR
			
			if (sector == 3) {
				if (column == 0 || column == 2 || column == 4 || column == 6) {
					tileX = col;
					tileY = 0;
				} else if (column == 1 || column == 3 || column == 5
						|| column == 7) {
					tileX = col;
					tileY = 1;
				} else {
					tileX = col;
					tileY = 0;
				}
			} else if (sector == 2) {
				if (column == 0 || column == 2 || column == 4 || column == 6) {
					tileX = col;
					tileY = 2;
				} else if (column == 1 || column == 3 || column == 5
						|| column == 7) {
					tileX = col;
					tileY = 3;
				} else {
					tileX = col;
					tileY = 0;
				}

			} else {
				tileX = col;
				tileY = 0;
			}

			
		} else {
			return null;
		}
		
		return new TileIndex(tileX, tileY);

	}
	
	/**
	 * Takes {startLon, endLon, startLat, endLat} in degrees. Every column×sector pair from
	 * columnOf and sectorOf goes through tileAt, and non-null results are added in order, so the
	 * same tile can appear more than once: sector 0 with column 0 or column 2 both give (5,0).
	 */
	public static List tilesCovering(float[] bounds) {
		
		List coveringTiles = new ArrayList();

		List refinedBounds = new ArrayList();

		// A wrapping range is cut into two in-range pieces: {-30, 20} becomes 330–360 and 0–20,
		// and {340, 380} becomes 0–20 and 340–360.
		if (bounds[0] < 0) {
			float[] bounds1 = new float[] { (bounds[0] + 360), 360, bounds[2],
					bounds[3] };
			float[] bounds2 = new float[] { 0, bounds[1], bounds[2], bounds[3] };
			refinedBounds.add(bounds1);
			refinedBounds.add(bounds2);
		} else if (bounds[0] >= 0 && bounds[1] <= 360) {
			float[] bounds1 = new float[] { bounds[0], bounds[1], bounds[2],
					bounds[3] };
			refinedBounds.add(bounds1);
		} else if (bounds[1] > 360) {
			float[] bounds1 = new float[] { 0, bounds[1] - 360, bounds[2],
					bounds[3] };
			float[] bounds2 = new float[] { bounds[0], 360, bounds[2],
					bounds[3] };
			refinedBounds.add(bounds1);
			refinedBounds.add(bounds2);
		}

		
		
		Integer startIndex = 0;
		Integer endIndex = 0;
		Integer startMode = 0;
		Integer endMode = 0;

		TileIndex tile = null;

		for (int i = 0; i < refinedBounds.size(); i++) {

			startIndex = columnOf(((float[]) refinedBounds.get(i))[0]);
			endIndex = columnOf(((float[]) refinedBounds.get(i))[1]);
			startMode = sectorOf(((float[]) refinedBounds.get(i))[2]);
			endMode = sectorOf(((float[]) refinedBounds.get(i))[3]);
			
			
			
			
			while (startIndex <= endIndex) {
				for (Integer j = startMode; j <= endMode; j++) {
					tile = tileAt(j, startIndex);
					
					if(tile != null){
					coveringTiles.add(tile);
					}
					
				}

				startIndex += 1;
			}

		}
		return coveringTiles;
		

	}
	
	
	
	/**
	 * Truncates the angle to an int, then divides by 45: 44 gives 0, 90 gives 2, 359 gives 7 and
	 * exactly 360 gives 8.
	 */
	public static int columnOf(float angule) {
		int column = ((int) angule)/45;
				return column;
		}
	
	
	/**
	 * Six 30° bands with an exclusive upper bound, except 180, which stays in band 5; values below
	 * 0 or above 180 fall back to 0.
	 */
	public static int sectorOf(float angule) {
	
	
	int sec = 0;
	if (angule >= 0 && angule < 30) {
		sec = 0;
	} else if (angule >= 30 && angule < 60) {
		sec = 1;
	} else if (angule >= 60 && angule < 90) {
		sec = 2;
	} else if (angule >= 90 && angule < 120) {
		sec = 3;
	} else if (angule >= 120 && angule < 150) {
		sec = 4;
	} else if (angule >= 150 && angule <= 180) {
		sec = 5;
	}

	return sec;
	}
	
	// return normalized coordinate
	public static float normalizedY(int position) {

		// Pixel offset to a fraction of the 256-pixel tile, so 128 gives 0.5; normalizedX works
		// the same way.
		int source = TileMath.TILE_SIZE[1];
		return (float) position / source;

	}

	// return normalized coordinate
	public static float normalizedX(int position) {

		int source = TileMath.TILE_SIZE[0];
		return (float) position / source;

	}

	// calculate bounds for given tile
	public static float[] boundsAt(int row, int column) {

		// get current mode
		int mode = FileTileLoader.getMode();

		return TileMath.boundsAtMode(row, column, mode);

	}

	// calculate normalized bounds { left, right, top, bottom } for given tile and mode
	public static float[] boundsAtMode(int row, int column, int mode) {

		// Mode 5 is the finest level (scale 1), and each lower mode halves the viewport. Leftover
		// pixels shift the edges so the partial tile sits at the top-left, and the last row and
		// column are forced to end at 1. For mode 2 the scale is 8 and the viewport 640×320, and
		// leftovers of 128 and 64 give offsets of 0.2 and 0.2. Columns then span -0.2 to 0.2, 0.2
		// to 0.6 and 0.6 to 1.0, and rows span -0.2 to 0.6 and 0.6 to 1.0.
		int level = 5 - mode;

		int scale = (int) Math.pow(2.0D, level);

		int viewportWidth = TileMath.IMAGE_SIZE[0] / scale;
		int viewportHeight = TileMath.IMAGE_SIZE[1] / scale;

		int[] levelOffset = TileMath.levelLayout(mode);

		int rows = levelOffset[1];
		int columns = levelOffset[0];

		int excessHeight = levelOffset[2];
		int excessWidth = levelOffset[3];

		float offsetTop = (float) excessHeight / viewportHeight;
		float offsetLeft = (float) excessWidth / viewportWidth;

		float top = (float) (TileMath.TILE_SIZE[1] * row) / viewportHeight - offsetTop;
		float bottom = (float) (TileMath.TILE_SIZE[1] * (row + 1)) / viewportHeight - offsetTop;
		if (row == rows - 1)
			bottom = 1.0F;

		float left = (float) (TileMath.TILE_SIZE[0] * column) / viewportWidth - offsetLeft;
		float right = (float) (TileMath.TILE_SIZE[0] * (column + 1)) / viewportWidth - offsetLeft;
		if (column == columns - 1)
			right = 1.0F;

		float[] bounds = new float[] { left, right, top, bottom };

		return bounds;

	}

	// HELPER FUNCTION , calculates grid layout for given level
	public static int[] levelLayout(int level) {

		// Returns {columns, rows, excessHeight, excessWidth}, with height before width in the last
		// two slots; counts round up when a remainder is left. At level 2 the scale is 8:
		// 5120/2048 gives 2 columns with 640 % 256 = 128 left over, so 3 columns, and 2560/2048
		// gives 1 row with 64 left over, so 2 rows. The result is {3, 2, 64, 128}, and level 5
		// gives {20, 10, 0, 0}.
		int scale = (int) Math.pow(2.0D, 5 - level);

		int tiles = 0;
		int remainder = 0;

		tiles = TileMath.IMAGE_SIZE[0] / (TileMath.TILE_SIZE[0] * scale);
		remainder = TileMath.IMAGE_SIZE[0] / scale % TileMath.TILE_SIZE[0];
		int horizontalTiles = remainder > 0 ? tiles + 1 : tiles;
		int excessWidth = remainder;

		tiles = TileMath.IMAGE_SIZE[1] / (TileMath.TILE_SIZE[1] * scale);
		remainder = TileMath.IMAGE_SIZE[1] / scale % TileMath.TILE_SIZE[1];
		int verticalTiles = remainder > 0 ? tiles + 1 : tiles;
		int excessHeight = remainder;

		return new int[] { horizontalTiles, verticalTiles, excessHeight,
				excessWidth };

	}

	// returns list of tiles covering the given bounds
	public static List tilesCoveringLevel(int[] gridSize, float[] bounds) {

		// Indices come from indexAt, and every column×row pair is added as TileIndex(column, row)
		// without filtering.
		List coveringTiles = new ArrayList();
		List refinedBounds = new ArrayList();

		// normalize bounds if necessary
		if (bounds[0] < 0) {
			float[] bounds1 = new float[] { (bounds[0] + 360), 360, bounds[2],
					bounds[3] };
			float[] bounds2 = new float[] { 0, bounds[1], bounds[2], bounds[3] };
			refinedBounds.add(bounds1);
			refinedBounds.add(bounds2);
		} else if (bounds[0] >= 0 && bounds[1] <= 360) {
			float[] bounds1 = new float[] { bounds[0], bounds[1], bounds[2],
					bounds[3] };
			refinedBounds.add(bounds1);
		} else if (bounds[1] > 360) {
			float[] bounds1 = new float[] { 0, bounds[1] - 360, bounds[2],
					bounds[3] };
			float[] bounds2 = new float[] { bounds[0], 360, bounds[2],
					bounds[3] };
			refinedBounds.add(bounds1);
			refinedBounds.add(bounds2);
		}

		Integer startIndex = 0;
		Integer endIndex = 0;
		Integer startMode = 0;
		Integer endMode = 0;

		for (int i = 0; i < refinedBounds.size(); i++) {

			startIndex = indexAt(gridSize, ((float[]) refinedBounds.get(i))[0],
					0);
			endIndex = indexAt(gridSize, ((float[]) refinedBounds.get(i))[1], 0);
			// bounds[3] gives the start row and bounds[2] the end row, because the flipped
			// latitude in indexAt maps the larger value to the smaller row.
			startMode = indexAt(gridSize,
					((float[]) refinedBounds.get(i))[3], 1);
			endMode = indexAt(gridSize, ((float[]) refinedBounds.get(i))[2], 1);

			while (startIndex <= endIndex) {
				for (Integer j = startMode; j <= endMode; j++) {
					coveringTiles.add(new TileIndex(startIndex,
							j));
				}

				startIndex += 1;
			}

		}
		return coveringTiles;
	}

	// returns grid dimentions for specified level
	public static int[] gridSizeForLevel(int level) {

		// Square grid with 2^level tiles per side, so level 3 gives {8, 8}.
		int scale = (int) Math.pow(2.0D, level);
		return new int[] { scale, scale };

	}

}
