/*
 * Names the distance units an NA service can report and pairs each one with its service string;
 * toString gives that string and get converts it back. The set is wider than DirectionsLengthUnit
 * and adds UNKNOWN, whose string does not follow the others' pattern, so the two enums cannot
 * stand in for each other.
 */
package com.esri.core.tasks.ags.na;

/** 
 * Specifies the unit for the feature length attribute with NA service.
*/
@Deprecated
public enum NADistanceUnit {
    /**
     * Unit of measure is Unknown.
     */
    UNKNOWN("esriUnknownUnits"),
    /**
     * Unit of measure is Centimeters.
     */
    CENTIMETERS("esriNAUCentimeters"),
    /**
     * Unit of measure is Decimal Degrees.
     */
    DECIMAL_DEGREES("esriNAUDecimalDegrees"),
    /**
     * Unit of measure is Decimeters.
     */
    DECIMETERS("esriNAUDecimeters"),
    /**
     * Unit of measure is Feet.
     */
    FEET("esriNAUFeet"),
    /**
     * Unit of measure is Inches.
     */
    INCHES("esriNAUInches"),
    /**
     * Unit of measure is Kilometers.
     */
    KILOMETERS("esriNAUKilometers"),
    /**
     * Unit of measure is Meters.
     */
    METERS("esriNAUMeters"),
    /**
     * Unit of measure is Miles.
     */
    MILES("esriNAUMiles"),
    /**
     * Unit of measure is Millimeters.
     */
    MILLIMETERS("esriNAUMillimeters"),
    /**
     * Unit of measure is Nautical Miles.
     */
    NAUTICAL_MILES("esriNAUNauticalMiles"),
    /**
     * Unit of measure is Points.
     */
    POINTS("esriNAUPoints"),
    /**
     * Unit of measure is Yards.
     */
    YARDS("esriNAUYards"),
    /**
     * Unit of measure is default.
     */
    SERVER_DEFAULT("default");
    
    /**
     * Enum constructors are implicitly private, so only the constants above can exist.
     */
    NADistanceUnit(String type) {
        mType = type;
    }

    @Override
    /**
     * Returns a string with mType.
     */
    public String toString() {
        // Returns mType, so printing a constant shows the service string.
        return mType;
    }
    
    String mType;
    
    /**
     * @exclude
     * @param value
     *            string representation of the value that is compatible with ags
     *            api.
     *            
     * @return corresponding NADistanceUnit
     * 
     */    
    public static NADistanceUnit get(String value) {
        // An exact match over all constants in declaration order; null or unknown input gives
        // null. Because FEET here and DirectionsLengthUnit.FEET share a string, the same text
        // resolves in either enum.
        for (NADistanceUnit t : NADistanceUnit.values()) {
            if (t.mType.equals(value))
                return t;
        }           
        return null;
    }
}
