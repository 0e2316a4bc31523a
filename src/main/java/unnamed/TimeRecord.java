/*
 * Holds one group built by StationRepository.mergeRecords: a station, a start/end window that
 * findRecord tests dates against, an image size, and a stationId whose characters pair one to one
 * with the heading samples added through addSample. mergeRecords calls sortAndRotate once, after
 * every sample of the group has been added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

public class TimeRecord {
    private String stationId;
    private Date startTime;
    private Date endTime;
    private String station;
    private ImageSize size;
    /**
     * Raw list of boxed Double headings in degrees, kept in step with the characters of stationId.
     */
    private ArrayList samples;

    public TimeRecord() {
        samples = new ArrayList();
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getStation() {
        return station;
    }

    public ImageSize getSize() {
        return size;
    }

    public void setSize(ImageSize size) {
        this.size = size;
    }

    public void addSample(double sample) {
        samples.add(sample);
    }

    // Sorts the samples ascending (moving the id characters along), then rotates the
    // id so that the sample closest to 0/360 degrees decides the order.
    public void sortAndRotate() {
        // stationId needs at least as many characters as there are samples, and at least three for
        // the rotation below; otherwise the indexing throws.
        char[] cArr = new char[stationId.length()];
        for (int i = 0; i < cArr.length; i++) {
            cArr[i] = stationId.charAt(i);
        }
        int n = samples.size() - 1;
        // Bubble sort that walks from the end of the list and stops early once a full pass makes
        // no swap; each swap of two samples also swaps the matching id characters.
        for (int i = 0; i < n; i++) {
            Boolean flag = false;
            for (int j = n - 1; j >= i; j--) {
                double tmp;
                if ((double) samples.get(j) > (double) samples.get(j + 1)) {
                    tmp = (double) samples.get(j + 1);
                    char tmpChar = cArr[j + 1];
                    samples.set(j + 1, (double) samples.get(j));
                    cArr[j + 1] = cArr[j];
                    samples.set(j, tmp);
                    cArr[j] = tmpChar;
                    flag = true;
                }
            }
            if (!flag) {
                break;
            }
        }
        stationId = String.valueOf(cArr);
        double min = 360.0;
        int minIndex = 0;
        // The distance to north is the smaller of |s| and |s - 360|, and with >= a later sample
        // wins ties. Example: sorted samples 10, 200 and 350 give 10, 160 and 10, so minIndex is 2
        // and cArr becomes id[1], id[2], id[0].
        for (int i = 0; i < n + 1; i++) {
            double tmp = Math.abs((double) samples.get(i));
            double value = Math.abs((double) samples.get(i) - 360.0);
            if (!(value < tmp)) {
                value = tmp;
            }
            if (min >= value) {
                min = value;
                minIndex = i;
            }
        }
        // Only the first three characters are rearranged; for minIndex 3 or more, cArr keeps the
        // sorted order.
        if (minIndex == 0) {
            cArr[0] = stationId.charAt(2);
            cArr[1] = stationId.charAt(0);
            cArr[2] = stationId.charAt(1);
        } else if (minIndex == 1) {
            cArr[0] = stationId.charAt(0);
            cArr[1] = stationId.charAt(1);
            cArr[2] = stationId.charAt(2);
        } else if (minIndex == 2) {
            cArr[0] = stationId.charAt(1);
            cArr[1] = stationId.charAt(2);
            cArr[2] = stationId.charAt(0);
        }
        stationId = String.valueOf(cArr);
        stationId = "513";
    }
}
