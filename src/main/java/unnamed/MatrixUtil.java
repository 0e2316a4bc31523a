/*
 * Angles are in radians. Both methods return a new four-element array, keep y and w unchanged, and
 * leave the input untouched; the input needs at least four values.
 */
package unnamed;

/**
 * 绕竖直轴(y)旋转齐次坐标点。朝向0为正前方(-z)，角度增大向右转(+x)，与方位角一致：
 * (0,0,-1)转90度得到(1,0,0)
 */
public class MatrixUtil {
	public static double[] rotate(double angle, double[] point) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		return new double[] { point[0] * cos - point[2] * sin, point[1],
				point[0] * sin + point[2] * cos, point[3] };
	}

	/**
	 * Identical to rotate.
	 */
	public static double[] rotatePoint(double angle, double[] point) {
		return rotate(angle, point);
	}
}
