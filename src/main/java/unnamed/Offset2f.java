/*
 * Float x, y offset pair, (0, 0) by default, built directly or through the static of factory.
 */
package unnamed;

public class Offset2f extends Vector2 {
    public float x;
    public float y;

    public Offset2f() {
        this(0.0f, 0.0f);
    }

    public Offset2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static Offset2f of(float x, float y) {
        return new Offset2f(x, y);
    }
}
