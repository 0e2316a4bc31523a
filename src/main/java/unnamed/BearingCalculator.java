/*
 * Returns the compass bearing in degrees from (lon, lat) to (lonDest, latDest), treating the
 * coordinates as a flat plane: 0 is toward increasing latitude, 90 toward increasing longitude,
 * 180 and 270 the opposites, and every result falls in [0, 360).
 */
package unnamed;

public class BearingCalculator
{
  public static double calculateBearing(double lon, double lat, double lonDest, double latDest)
  {
    double dLon = lonDest - lon;
    double dLat = latDest - lat;
    double result;
    // Differences under 0.00001 count as zero; two identical points land in this branch and give
    // 180.
    if (Math.abs(dLon) < 0.00001D) {
      if (latDest > lat) {
        result = 0.0D;
      } else {
        result = 180.0D;
      }
    } else if (Math.abs(dLat) < 0.00001D) {
      if (lonDest > lon) {
        result = 90.0D;
      } else {
        result = 270.0D;
      }
    } else {
      // atan(dLon/dLat) is the angle off the latitude axis, and the added offset picks the
      // quadrant: dLon=1, dLat=1 gives 45, while dLon=1, dLat=-1 gives atan(-1) = -45, plus 180 =
      // 135.
      double ratio = dLon / dLat;
      if ((dLon > 0.00001D) && (dLat > 0.00001D)) {
        result = Math.atan(ratio) * 180.0D / 3.141592653589793D;
      } else if ((dLon > 0.00001D) && (dLat < 0.00001D)) {
        result = Math.atan(ratio) * 180.0D / 3.141592653589793D + 180.0D;
      } else if ((dLon < 0.00001D) && (dLat < 0.00001D)) {
        result = Math.atan(ratio) * 180.0D / 3.141592653589793D + 180.0D;
      } else {
        result = Math.atan(ratio) * 180.0D / 3.141592653589793D + 360.0D;
      }
    }
    return result;
  }
}
