/*
 * Static angle helpers: clamping into an Offset2f range (x is the lower bound, y the upper),
 * wrapping into one full turn before clamping, and a power-of-two test.
 */
package unnamed;

public class AngleMath {
    public static float clamp(float value, Offset2f range) {
        return Math.max(range.x, Math.min(value, range.y));
    }

    /**
     * A negative lower bound wraps into (-180, 180], otherwise into [0, 360), then clamps; e.g.
     * 270 with range (-180, 180) becomes 90, and -90 with range (0, 360) becomes 270.
     */
    public static float wrapAngle(float value, Offset2f range) {
        if (range.x < 0.0) {
            while (value <= -180.0) {
                value += 360.0;
            }
            while (value > 180.0) {
                value -= 360.0;
            }
        } else {
            while (value < 0.0) {
                value += 360.0;
            }
            while (value >= 360.0) {
                value -= 360.0;
            }
        }
        return clamp(value, range);
    }

    public static float clampInRange(float value, Offset2f range) {
        return clamp(value, range);
    }

    /**
     * Shifts off trailing zero bits, so only a value with a single set bit is left as 1; 0 and
     * negative values return false.
     */
    public static boolean isPowerOfTwo(int value) {
        boolean result = true;
        while (value != 0 && (value & 1) == 0)
            value >>= 1;
        result = value == 1;
        return result;
    }

}
