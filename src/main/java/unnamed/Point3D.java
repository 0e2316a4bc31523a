/*
 * Holds a mutable x, y, z triple of floats behind plain getters and setters; every coordinate
 * starts at zero.
 */
package unnamed;

public class Point3D {
	private float posX;
	private float posY;
	private float posZ;

	public Point3D() {
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public float getPosZ() {
		return posZ;
	}

	public void setPosZ(float posZ) {
		this.posZ = posZ;
	}
}
