/*
 * Integer x, y pair, (0, 0) by default, built directly or through the static of factory.
 */
package unnamed;

public class Vector2i extends Vector2 {
    public int x;
    public int y;

    public Vector2i() {
        this(0, 0);
    }

    public Vector2i(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Vector2i of(int x, int y) {
        return new Vector2i(x, y);
    }
}
