/*
 * Maps each directions length unit to the string the service expects, which toString returns, and
 * looks a string back up to its constant with get.
 */
package com.esri.core.tasks.ags.na;

/**
 * @exclude
 * Specifies the unit for the feature length attribute driving directions
 */
@Deprecated
public enum DirectionsLengthUnit {
	/**
	 * Unit of measure is feet.
	 */
	FEET("esriNAUFeet"), 
	
	/**
	 * Unit of measure is kilometers.
	 */
	KILOMETERS("esriNAUKilometers"), 
	
	/**
	 * Unit of measure is meters.
	 */
	METERS("esriNAUMeters"), 
	
	/**
	 * Unit of measure is miles.
	 */
	MILES("esriNAUMiles"), 
	
	/**
	 * Unit of measure is nautical miles.
	 */
	NAUTICAL_MILES("esriNAUNauticalMiles"), 
	
	/**
	 * Unit of measure is yards.
	 */
	YARDS("esriNAUYards"), 
	
	/**
	 * Unit of measure is default.
	 */
	SERVER_DEFAULT("default");

	/**
	 * Creates a DirectionsLengthUnit instance.
	 * @param type
	 * 			  The unit type.
	 */
	private DirectionsLengthUnit(String type) {
		mType = type;
	}
	
	/**
	 * @exclude
	 * Returns the string representation that is compatible with the ags api.
	 */
	@Override
	public String toString() {
		// Returns the service string rather than the constant name, so valueOf(toString()) throws
		// for these constants; use get for the reverse lookup.
		return mType;
	}
	
	String mType;
	
	/**
	 * 
	 * @param value
	 *            string representation of the value that is compatible with ags
	 *            api.
	 *            
	 * @return corresponding DirectionsLengthUnit
	 * 
	 */	
	public static DirectionsLengthUnit get(String value){
	   	// A linear, case-sensitive scan; an unmatched or null value returns null rather than
	   	// throwing. For example, get("default") gives SERVER_DEFAULT.
	   	for (DirectionsLengthUnit t : DirectionsLengthUnit.values())
    	{
    		if (t.mType.equals(value))
    			return t;
    	}			
		return null;
	}
}
