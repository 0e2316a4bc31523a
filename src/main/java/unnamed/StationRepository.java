/*
 * Static gateway between the worker threads and the two data back ends: most lookups use
 * MapDataApi for SourceType.OFFLINE or MapDataFacade for SourceType.ONLINE. For any other source
 * type they return a default: a null bitmap, a blank Station or an empty list. The class also
 * builds the per-station time records. mergeRecords turns the raw CameraInfo list into
 * TimeRecords, which DataLoadThread stores in MapConfig.cameraNos. findRecord, findSize,
 * queryPoint and queryPointAlt later search that shared list by the date and station parsed from
 * an id. No state is held here apart from MapConfig.
 */
package unnamed;

import android.graphics.Bitmap;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.Station.Coord;
import com.qualelin.TV.Station.StationInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StationRepository {
    public static Bitmap loadBitmap(String imageId, int sourceType) throws TrueMapException {
        Bitmap bitmap = null;
        if (sourceType == SourceType.OFFLINE) {
            bitmap = MapDataApi.getBitmapByImageId(imageId);
        } else if (sourceType == SourceType.ONLINE) {
            // Whole-image online requests reuse the tile call with x, y and z all set to 0.
            bitmap = MapDataFacade.getTileBitmap(imageId, 0, 0, 0);
        }
        return bitmap;
    }

    public static Bitmap[] loadBitmaps(String imageId) throws TrueMapException {
        return MapDataFacade.getSplitTileBitmaps(imageId);
    }

    public static Bitmap loadBitmapTile(String imageId, int x, int y, int z, int sourceType) throws TrueMapException {
        Bitmap bitmap = null;
        if (sourceType == SourceType.OFFLINE) {
            bitmap = MapDataApi.getBitmapByImageId(imageId);
        } else if (sourceType == SourceType.ONLINE) {
            bitmap = MapDataFacade.getTileBitmap(imageId, x, y, z);
        }
        return bitmap;
    }

    public static Station queryStation(String stationId, int sourceType) throws TrueMapException {
        // This blank Station is returned only when sourceType matches neither constant; otherwise
        // it is replaced by whatever the back end returns.
        Station station = new Station();
        if (sourceType == SourceType.OFFLINE) {
            station = MapDataApi.getStationInfoById(stationId);
        } else if (sourceType == SourceType.ONLINE) {
            station = MapDataFacade.getStationInfoById(stationId);
        }
        return station;
    }

    public static Station searchStation(double longitude, double latitude, double radius, int searchLevel, int sourceType) throws TrueMapException {
        Station station = new Station();
        if (sourceType == SourceType.OFFLINE) {
            station = MapDataApi.getStationInfoByLonLat(longitude, latitude, radius, searchLevel);
        } else if (sourceType == SourceType.ONLINE) {
            station = MapDataFacade.getStationInfoByLonLat(longitude, latitude, radius, searchLevel);
        }
        return station;
    }

    public static String formatDisplayText(String imageId) throws TrueMapException {
        return StationJsonParser.getStationIdByImageId(imageId);
    }

    public static String convertParam(String time, String string) throws TrueMapException {
        return StationJsonParser.getImageId(time, string);
    }

    /**
     * A null station yields null rather than an empty StationInfo. The node flag is always set to
     * false.
     */
    public static StationInfo toStationInfo(Station station) {
        StationInfo info = new StationInfo();
        if (station != null) {
            info.setAddress(station.getDescription());
            info.setCoord(new Coord(station.getLongitude(), station.getLatitude()));
            info.setStationId(station.getStationId());
            info.setYaw(station.getYaw());
            info.setNode(false);
            info.setDataType(station.getCount());
        } else {
            info = null;
        }
        return info;
    }

    public static ArrayList listStations(Station station, int sourceType) throws TrueMapException {
        ArrayList list = new ArrayList();
        if (sourceType == SourceType.OFFLINE) {
            list = MapDataApi.getStationNeighbors(station);
        } else if (sourceType == SourceType.ONLINE) {
            list = MapDataFacade.getStationNeighbors(station);
        }
        return list;
    }

    public static String normalizeText(String imageId) {
        return StationJsonParser.getVidByStationId(imageId);
    }

    public static Date parseDate(String imageId) {
        return StationJsonParser.getDateByStationId(imageId);
    }

    public static TimeRecord findRecord(String imageId) {
        // The shared list filled by DataLoadThread must already be set, since size() is called on
        // it directly.
        ArrayList cameraNos = MapConfig.cameraNos;
        TimeRecord defaultRecord = new TimeRecord();
        Date date = parseDate(imageId);
        String station = normalizeText(imageId);
        TimeRecord timeRecord = defaultRecord;
        // Takes the first record whose station matches and whose window strictly contains the
        // date; a date equal to startTime or endTime does not match.
        for (int i = 0; i < cameraNos.size(); i++) {
            TimeRecord candidate = (TimeRecord) cameraNos.get(i);
            Date startTime = candidate.getStartTime();
            Date endTime = candidate.getEndTime();
            boolean bBefore = startTime.before(date);
            boolean bAfter = endTime.after(date);
            if (candidate.getStation().equals(station) && bBefore && bAfter) {
                timeRecord = candidate;
                break;
            }
        }
        // With no match, timeRecord is still the fresh default with a null id, so the fixed
        // fallback id and size are written into that new object and the shared list is left
        // untouched.
        if (timeRecord.getStationId() == null) {
            timeRecord.setStationId("315");
            timeRecord.setSize(new ImageSize("1392*1040"));
        }
        return timeRecord;
    }

    public static ImageSize findSize(String imageId) {
        return findRecord(imageId).getSize();
    }

    public static ArrayList listCachedStations(int sourceType) throws TrueMapException {
        ArrayList stations = new ArrayList();
        if (sourceType == SourceType.OFFLINE) {
            stations = MapDataApi.getAllStations();
        } else if (sourceType == SourceType.ONLINE) {
            stations = MapDataFacade.getAllStations();
        }
        return stations;
    }

    public static String queryPoint(String imageId, String text) throws TrueMapException {
        // The id passed on is that of the record findRecord selects, or the fallback id when none
        // matches.
        return StationJsonParser.getRightCameraId(findRecord(imageId).getStationId(), text);
    }

    public static String queryPointAlt(String imageId, String text) throws TrueMapException {
        return StationJsonParser.getLeftCameraId(findRecord(imageId).getStationId(), text);
    }

    /**
     * Whole days from date2 to date1, truncated toward zero by long division: 30 hours gives 1 and
     * minus 23 hours gives 0. Callers take Math.abs, so any two dates less than 24 hours apart
     * count as the same day.
     */
    private static long daysBetween(Date date1, Date date2) {
        long timeBefore = date2.getTime();
        long timeAfter = date1.getTime();
        return (timeAfter - timeBefore) / 86400000;
    }

    /**
     * Groups raw CameraInfo records by station. A record joins an existing group of the same
     * station whose start time is within 24 hours of the record's date; otherwise it opens a new
     * group. Each group's stationId collects camera digits in arrival order, and its samples
     * collect the matching headings. For example, cameras 3, 1 and 2 of one station on one day
     * give "312" with three samples.
     */
    public static ArrayList mergeRecords(ArrayList textList) {
        ArrayList timeRecList = new ArrayList();
        ArrayList results = new ArrayList();
        for (int i = 0; i < textList.size(); i++) {
            CameraInfo rawRecord = (CameraInfo) textList.get(i);
            String str = rawRecord.getStation();
            Date date = rawRecord.getDate();
            String station = rawRecord.getCameraNo();
            rawRecord.getPitch();
            // Only single-digit camera numbers 1 to 9 are kept; a null or any other camera number
            // skips the record entirely.
            if (station != null && (station.equals("1") || station.equals("2") || station.equals("3") || station.equals("4") || station.equals("5") || station.equals("6") || station.equals("7") || station.equals("8") || station.equals("9"))) {
                boolean bExist = false;
                int j = 0;
                while (true) {
                    if (j >= timeRecList.size()) {
                        break;
                    }

                    TimeRecord timeRecord = (TimeRecord) timeRecList.get(j);
                    if (str.equals(timeRecord.getStation())) {
                        Date date2 = timeRecord.getStartTime();
                        // Compared with the group's start time, which is the first record's date,
                        // not with the most recently added record.
                        long days = Math.abs(daysBetween(date, date2));
                        if (days < 1) {
                            bExist = true;
                            break;
                        }
                    }

                    j += 1;
                }

                if (!bExist) {
                    // New group: the start is this record's date, the end is provisionally the
                    // current time, and the size comes from this first record only.
                    double dYaw = toHeadingDegrees(rawRecord.getYaw());

                    Calendar calendar = Calendar.getInstance();
                    Date date3 = calendar.getTime();
                    ImageSize size = rawRecord.getSize();
                    TimeRecord timeRecord = new TimeRecord();
                    timeRecord.setStartTime(date);
                    timeRecord.setEndTime(date3);
                    timeRecord.setSize(size);
                    timeRecord.setStation(str);
                    timeRecord.addSample(dYaw);
                    timeRecord.setStationId(new StringBuilder(String.valueOf("")).append(station).toString());
                    timeRecList.add(timeRecord);
                } else if (bExist) {
                    // Every matching group is extended, not only the first one found above, so
                    // overlapping groups of one station each receive the digit and heading.
                    j = 0;
                    while (true) {
                        if (j >= timeRecList.size()) {
                            break;
                        }
                        String station1 = ((TimeRecord) timeRecList.get(j)).getStation();
                        Date date2 = ((TimeRecord) timeRecList.get(j)).getStartTime();
                        if (station1.equals(str) && Math.abs(daysBetween(date, date2)) < 1) {
                            String stationId = ((TimeRecord) timeRecList.get(j)).getStationId();
                            stationId = new StringBuilder(String.valueOf(stationId)).append(station).toString();
                            ((TimeRecord) timeRecList.get(j)).setStationId(stationId);
                            double dYaw = toHeadingDegrees(rawRecord.getYaw());
                            ((TimeRecord) timeRecList.get(j)).addSample(dYaw);
                        }

                        j += 1;
                    }
                }
            }
        }

        // Each group's end is trimmed to the earliest start of any group, of any station, that
        // lies strictly after its own start and before its current end. Because the end only
        // shrinks, the final value is that minimum. For example, starts at 08:00, 10:00 and 09:00
        // give the 08:00 group an end of 09:00.
        for (int j = 0; j < timeRecList.size(); j++) {
            TimeRecord timeRecord = (TimeRecord) timeRecList.get(j);
            Date date2 = timeRecord.getEndTime();
            Date date3 = timeRecord.getStartTime();
            // Each group needs at least three camera digits here, since sortAndRotate reads the
            // first three characters of the id.
            timeRecord.sortAndRotate();
            for (int k = 0; k < timeRecList.size(); k++) {
                Date date4 = ((TimeRecord) timeRecList.get(k)).getStartTime();
                boolean bBefore = date4.before(date2);
                boolean bAfter = date4.after(date3);
                if (bAfter && bBefore) {
                    timeRecord.setEndTime(date4);
                    date2 = date4;
                }
            }
            results.add(timeRecord);
        }
        return results;
    }

    // Converts a yaw in radians to degrees, shifted by 90 and wrapped into the 0..360 range.
    private static double toHeadingDegrees(double yaw) {
        // Example: a yaw of 0 gives -90, which is wrapped to 270; a yaw of pi gives 90, which is
        // stepped down to -270 and back up to 90.
        double dYaw = yaw / 3.141592653589793d * 180.0d - 90.0d;
        if (dYaw < 0.0d) {
            for (; dYaw < 0.0d; dYaw += 360.0d) {
            }
            return dYaw;
        }
        // This branch returns values in (0, 360], so exactly 360 degrees comes back as 360, not 0.
        if (dYaw > 0.0d) {
            for (; dYaw > 0.0d; dYaw -= 360.0d) {
            }
            return dYaw + 360.0d;
        }
        return dYaw;
    }
}
