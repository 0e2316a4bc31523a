/*
 * Plain mutable record for one station, as filled by the offline and online data sources. Every
 * field has a setter and only part of them a getter. Nothing validates or links the fields, so
 * each value is exactly what was last set or its initial default. StationRepository.queryStation
 * and searchStation hand back a Station with all defaults when the source type matches neither
 * constant. StationRepository.toStationInfo is the shown reader that copies a subset of these
 * fields into a StationInfo.
 */
package unnamed;

import java.util.List;

public class Station
{
    /**
     * StationSearchThread accepts a search result only when this id is not the empty string, and
     * toStationInfo copies it unchanged.
     */
    private String stationId;
    /**
     * Longitude and latitude, in that order, form the Coord of the StationInfo built by
     * toStationInfo.
     */
    private double longitude;
    private double latitude;
    private double altitude;
    private double accuracy;
    private double speed;
    /**
     * Copied as is into the StationInfo yaw by toStationInfo.
     */
    private double yaw;
    private double pitch;
    private double roll;
    /**
     * toStationInfo fills the StationInfo address from description, not from this field.
     */
    private String address;
    private String name;
    private String type;
    /**
     * Like every int field except scale and precision, floor starts at 0.
     */
    private int floor;
    private int weight;
    /**
     * toStationInfo copies count into the StationInfo data type.
     */
    private int count;
    private String remark;
    private String extra;
    private String description;

    /**
     * Starts false, and status starts at 0.
     */
    private boolean valid;
    private int status;

    private String label;
    private String city;
    private String alias;

    /**
     * The only String field with a non-null default; the others start as null until set.
     */
    private String regionCode = "010";
    private int level;
    /**
     * The four fallback values have getters but no setters in this class, so every Station reports
     * 404.0 for each of them.
     */
    private double fallbackAltitude = 404.0;
    private double fallbackLatitude = 404.0;
    private double fallbackLongitude = 404.0;
    private double fallbackYaw = 404.0;
    private int rank;

    private String brand;
    private String model;
    private boolean visible;

    /**
     * All eight flags below start false.
     */
    private boolean enabled;
    private boolean active;
    private boolean locked;
    private boolean ready;
    private boolean online;
    private boolean selected;
    private boolean hidden;
    private boolean primary;

    /**
     * Both start at 0, unlike Marker2, whose distance starts at -0.001.
     */
    private double distance;
    private double bearing;

    private String provider;
    /**
     * Raw Lists, so their elements are unchecked. The setters store the caller's list object
     * itself, so later changes to that list show through getRoutes and getNodes.
     */
    private List routes;
    private List nodes;
    private List candidates;

    /**
     * Both start at 1 rather than 0.
     */
    private int scale = 1;
    private int precision = 1;

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setYaw(double yaw) {
        this.yaw = yaw;
    }

    public double getYaw() {
        return yaw;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public double getPitch() {
        return pitch;
    }

    public void setRoll(double roll) {
        this.roll = roll;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getFloor() {
        return floor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public double getFallbackLatitude() {
        return fallbackLatitude;
    }

    public double getFallbackLongitude() {
        return fallbackLongitude;
    }

    public double getFallbackAltitude() {
        return fallbackAltitude;
    }

    public double getFallbackYaw() {
        return fallbackYaw;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public List getRoutes() {
        return routes;
    }

    public void setRoutes(List list) {
        this.routes = list;
    }

    public List getNodes() {
        return nodes;
    }

    public void setNodes(List list) {
        this.nodes = list;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setCandidates(List candidates) {
        this.candidates = candidates;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}
