package unnamed;

/**
 * 兴趣点对象
 */
public class ArrowPoint {
	/**
	 * 兴趣点名称
	 */
	private String name;
	/**
	 * 经度
	 */
	private double lng;
	/**
	 * 纬度
	 */
	private double lat;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 半径
	 */
	private double radius;
	/**
	 * 图标类别
	 */
	private String category;
	/**
	 * 朝向
	 */
	private double yaw;
	/**
	 * 相对当前站点的方向：forward、back、left、right
	 */
	private String direction;
	/**
	 * 获取兴趣点名称
	 */
	public String getName() {
		return name;
	}
	/**
	 * 设置兴趣点名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 获取兴趣点经度
	 */
	public double getLng() {
		return lng;
	}
	/**
	 * 设置兴趣点经度
	 * @param lng
	 */
	public void setLng(double lng) {
		this.lng = lng;
	}
	/**
	 * 获取兴趣点纬度
	 */
	public double getLat() {
		return lat;
	}
	/**
	 * 设置兴趣点纬度
	 * @param lat
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}
	/**
	 * 获取兴趣点地址
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * 设置兴趣点地址
	 * @param address
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * 获取兴趣点半径
	 */
	public double getRadius() {
		return radius;
	}
	/**
	 * 设置兴趣点半径
	 * @param radius
	 */
	public void setRadius(double radius) {
		this.radius = radius;
	}
	/**
	 * 获取兴趣点图标资源类别
	 */
	public String getCategory() {
		return category;
	}
	/**
	 * 设置兴趣点图标类别
	 * @param category
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * 设置朝向
	 * @param yaw
	 */
	public void setYaw(double yaw) {
		this.yaw = yaw;
	}
	/**
	 * 获取相对当前站点的方向
	 */
	public String getDirection() {
		return direction;
	}
	/**
	 * 设置相对当前站点的方向
	 * @param direction
	 */
	public void setDirection(String direction) {
		this.direction = direction;
	}
	
}
