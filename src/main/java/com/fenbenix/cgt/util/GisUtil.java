package com.fenbenix.cgt.util;

import java.io.IOException;

import org.json.JSONException;

/**
 * Gis 工具
 */
public abstract class GisUtil {

    public abstract void queryFeature(String queryString) throws IOException, JSONException;
    /**
     * Calculates the x coordinate where the horizontal line y = pY crosses the line through (x1, y1) and (x2, y2).
     *
     * @return x coordinate of the crossing
     */
    private static double getX(double pY, double x1, double y1, double x2, double y2) {
            double pX = ((x1 - x2) * pY + (x2 * y1 - x1 * y2)) / (y1 - y2);
            return pX;
    }

    /**
     * Ray casting test. The polygon is closed: its last point repeats the first.
     * A point lying on an edge counts as inside.
     */
    public static boolean isPointInPolygon(PointD point, PointD[] polygon) {
        double pX = point.x;
        double pY = point.y;
        int n = polygon.length - 1;
        double x1, y1, x2, y2, pX_tmp;

        int count = 0;
        for (int i = 0; i < n; i++) {
            PointD first = polygon[i];
            x1 = first.x;
            y1 = first.y;
            PointD secord = polygon[i + 1];
            x2 = secord.x;
            y2 = secord.y;
            if (y1 == y2) {
                if (pY == y1) {
                    if (((x1 <= x2 && pX >= x1 && pX <= x2)
                            || (x1 >= x2 && pX <= x1 && pX >= x2))) {
                        count = -1;
                        break;
                    }
                }
            } else {
                    pX_tmp = getX(pY, x1, y1, x2, y2);
                    if (pX_tmp == pX &&
                            ((y1 < y2 && pY >= y1 && pY <= y2) ||
                              y1 > y2 && pY <= y1 && pY >= y2)) {
                            count=-1;
                            break;
                    } else if (pX_tmp <= pX) {
                            continue;
                    } else if (x1 != x2
                            && (pX_tmp < Math.min(x1, x2)
                            || pX_tmp > Math.max(x1, x2))) {
                            continue;
                    }

                    if ((y1 < y2 && pY >= y1 && pY < y2)
                            || (y1 > y2 && pY < y1 && pY >= y2)) {
                            count++;
                    }
            }
        }

        return (count & 1) == 1;

    }

}
