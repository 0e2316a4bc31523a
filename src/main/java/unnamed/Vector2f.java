/*
 * Mutable float x, y pair defaulting to (0, 0), with of as a static factory.
 */
package unnamed;

public class Vector2f extends Vector2 {
    public float x;
    public float y;

    public Vector2f() {
        this(0.0f, 0.0f);
    }

    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static Vector2f of(float x, float y) {
        return new Vector2f(x, y);
    }
}
