/*
 * Maps each directions output format to its service string, exposed through toString, and get does
 * the reverse lookup.
 */
package com.esri.core.tasks.ags.na;

/**
 * Specifies the type or format of a set of directions.
 *
 */
@Deprecated
public enum DirectionsOutputType {
	/**
	 * Output will contain the complete directions, events, and geometry.
	 */
	COMPLETE("esriDOTComplete"), 
	
	/**
	 * Output will contain the complete directions and geometry but no events.
	 */
	COMPLETE_NO_EVENTS("esriDOTCompleteNoEvents"), 
	
	/**
	 * Output will contain only the directions list.
	 */
	INSTRUCTIONS_ONLY("esriDOTInstructionsOnly"), 
	
	/**
	 * Output will contain the standard set of directions and geometry.
	 */
	STANDARD("esriDOTStandard"), 
	
	/**
	 * Output will contain a directions summary.
	 */
	SUMMARY_ONLY("esriDOTSummaryOnly");

	/**
	 * Creates a DirectionsOutputType instance.
	 * 
	 * @param type
	 *            the output type.
	 */
	private DirectionsOutputType(String type) {
		mType = type;
	}
	
	/**
	 * @exclude
	 * Returns the string representation that is compatible with the ags api.
	 */
	public String toString() {
		// Because this returns the service string, string concatenation and logging show that
		// string instead of the constant name.
		return mType;
	}
	
	String mType;
	
	/**
	 * @exclude
	 * 
	 * @param value
	 *            string representation of the value that is compatible with ags
	 *            api.
	 *            
	 * @return corresponding DirectionsOutputType
	 * 
	 */	
	public static DirectionsOutputType get(String value){
	   	// Scans all constants with an exact comparison; mType is never null, so a null argument
	   	// matches nothing and returns null, as does any unknown string.
	   	for (DirectionsOutputType t : DirectionsOutputType.values())
    	{
    		if (t.mType.equals(value))
    			return t;
    	}			
		return null;
	}
}
