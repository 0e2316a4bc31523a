/*
 * Holds one Bitmap together with its width and height, which are cached on each setBitmap call.
 * The constructor taking a bitmap, copy, clone and rotate all go through setBitmap, which stores
 * the result of Bitmap.createBitmap over the full bounds of the source.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ManagedBitmap {
    private Bitmap bitmap;
    private int width;
    private int height;

    public ManagedBitmap() {
        clearBitmap();
    }

    public ManagedBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    @Override
    public Object clone() {
        return copy();
    }

    public static ManagedBitmap wrap(Bitmap bitmap) {
        return new ManagedBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, this.width, this.height);
    }

    public void allocate(Vector2i v) {
        clearBitmap();
        setBitmap(Bitmap.createBitmap(null, 0, 0, v.x, v.y));
    }

    public int getWidth2() {
        return this.width;
    }

    public int getHeight2() {
        return this.height;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Bitmap peekBitmap() {
        return this.bitmap;
    }

    public ManagedBitmap copy() {
        return wrap(getBitmap());
    }

    // Only multiples of 90 degrees are applied; other angles leave the bitmap unchanged.
    public ManagedBitmap rotate(int i) {
        // -90 and 270 also pass, since their remainder is 0; the rotated result replaces the held
        // bitmap and refreshes the cached size, so a 90-degree turn swaps width and height.
        if (i % 90 == 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(i);
            Bitmap bitmap = Bitmap.createBitmap(getBitmap(), 0, 0, getBitmap().getWidth(), getBitmap().getHeight(), matrix, true);
            clearBitmap();
            setBitmap(bitmap);
        }
        return this;
    }

    @Override
    protected void finalize() throws Throwable {
        clearBitmap();
        super.finalize();
    }

    /**
     * Only drops the reference: it neither recycles the bitmap nor resets the cached width and
     * height.
     */
    protected void clearBitmap() {
        this.bitmap = null;
    }
}
