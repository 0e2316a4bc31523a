/*
 * Holds float x, y and z components plus a weight that the constructors leave at 0; of is a
 * shorthand factory.
 */
package unnamed;

public class Rotation3f extends Vector2 {
    public float weight;
    public float x;
    public float y;
    public float z;

    public Rotation3f() {
        this(0.0f, 0.0f, 0.0f);
    }

    public Rotation3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Rotation3f of(float x, float y, float z) {
        return new Rotation3f(x, y, z);
    }
}
