/*
 * Plain data holder for one fetched image: its raw bytes, URL, station id, camera index, grid row
 * and column, and name, exposed through getters and setters.
 */
package unnamed;

public class ImageInfo {
	private byte[] data;// 返回的图片数据
	private String url; // 图片url
	private String stationId;

	private int cameraIndex;
	private int row, column; // 位图信息

	private String name; // 图片名称
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public int getCameraIndex() {
		return cameraIndex;
	}

	public void setCameraIndex(int cameraIndex) {
		this.cameraIndex = cameraIndex;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override 
	public String toString() {
		 // Omits the image bytes and name, so the text stays short whatever the data size.
		 return "url:" + this.url + "|stationId:" + this.stationId
		            + "|cameraIndex:" + this.cameraIndex + "|row:" + this.row
		            + "|column:" + column ;
	}
}
