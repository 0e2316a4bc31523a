/*
 * Verbose logging under the tag ImageCache, switched on or off by a static flag.
 */
package unnamed;

import android.util.Log;

public class ImageCacheLog {
    private static String TAG = "ImageCache";
    /**
     * While false, logVerbose does nothing.
     */
    private static boolean DEBUG_ENABLED = false;

    public static void logVerbose(String message) {
        if (DEBUG_ENABLED) {
            Log.v(TAG, message);
        }
    }

}
