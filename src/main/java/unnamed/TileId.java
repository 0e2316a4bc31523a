/*
 * Plain holder for a tile's key, file name and zoom.
 */
package unnamed;

public class TileId {
	String key;
	String name;
	int zoom;

	public String getName() {
		return this.name;
	}

	public int getZoom() {
		return this.zoom;
	}

}
