/*
 * Three-component float vector whose storage is in Vector3Base; of is a shorthand constructor.
 */
package unnamed;

public class Vector3f extends Vector3Base {
    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        super(x, y, z);
    }

    public static Vector3f of(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }
}
