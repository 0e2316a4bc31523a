/*
 * Mutable holder for one tile source: URL, server, local path, minimum and maximum level, and a
 * file name prefix. MapConfig's init methods fill one per source, and VisionStateHandler installs
 * one as MapDataService.service. The setters accept any value without checks.
 */
package unnamed;

public class TileConfig {
	private String url;
	private String server;
	private int maxLevel;
	private String path;
	private int minLevel;
	private String namePrefix;
	
	public String getUrl() {
		return this.url;
	}
	
	public void setUrl(String s) {
		this.url = s;
	}
	
	public int getMaxLevel() {
		return this.maxLevel;
	}
	
	public void setMaxLevel(int i) {
		this.maxLevel = i;
	}
	
	public int getMinLevel() {
		return this.minLevel;
	}
	
	public void setMinLevel(int i) {
		this.minLevel = i;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public void setPath(String s) {
		this.path = s;
	}
	
	public String getNamePrefix() {
		return this.namePrefix;
	}
	
	public void setNamePrefix(String s) {
		this.namePrefix = s;
	}
	
	public String getServer() {
		return this.server;
	}
	
	public void setServer(String s) {
		this.server = s;
	}
}
