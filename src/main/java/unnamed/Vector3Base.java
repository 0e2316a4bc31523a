/*
 * Mutable three-float vector with public fields, zero by default.
 */
package unnamed;

/**
 * 三维向量基类
 */
public class Vector3Base {
	public float x;
	public float y;
	public float z;

	public Vector3Base() {
	}

	public Vector3Base(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
