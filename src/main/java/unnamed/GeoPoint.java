/*
 * Holds a point's x and y as doubles, readable only through getters.
 */
package unnamed;

public class GeoPoint {

	private double x;
	private double y;
	
	/**
	 * 获取X坐标
	 */
	public double getX(){
		return x;
	}
	/**
	 * 获取Y坐标
	 */
	public double getY(){
		return y;
	}
}
