/*
 * Base type whose copy() returns a shallow clone of the same runtime class.
 */
package unnamed;

/**
 * 向量基类，copy()返回同类型的副本
 */
public class Vector2 implements Cloneable {

	public Vector2 copy() {
		try {
			return (Vector2) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
