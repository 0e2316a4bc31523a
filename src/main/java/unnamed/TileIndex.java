/*
 * Mutable column and row pair; it has no equals, so callers compare tileX and tileY directly.
 */
package unnamed;

public class TileIndex {
	public int tileX;
	public int tileY;
	
	public TileIndex(int x, int y){
		this.tileX = x;
		this.tileY = y;
	}
}
