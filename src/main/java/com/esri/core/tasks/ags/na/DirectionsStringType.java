/*
 * Lists the kinds of text found in driving directions, each tied to the string the service uses
 * for it. toString returns that string and fromString maps it back. This lets the enum round-trip
 * through JSON text without relying on constant names, which valueOf would need.
 */
package com.esri.core.tasks.ags.na;

/**
 * @exclude
 * Enumeration of different types of driving directions in text format.
 */
@Deprecated
public enum DirectionsStringType {
	/**
	 * Driving direction type. A text description for an event, a maneuver, or
	 * additional information. A general direction string.
	 */
	GENERAL("esriDSTGeneral"), 
	
	/**
	 * Driving direction type. Route traversal information Depart.
	 */
	DEPART("esriDSTDepart"), 
	
	/**
	 * Driving direction type. Route traversal information Arrive.
	 */
	ARRIVE("esriDSTArrive"), 
	
	/**
	 * Driving direction type. Route traversal information Length.
	 */
	LENGTH("esriDSTLength"), 
	
	/**
	 * Driving direction type. Route traversal information Time.
	 */
	TIME("esriDSTTime"), 
	
	/**
	 * Driving direction type. Summary of the directions for the route.
	 */
	SUMMARY("esriDSTSummary"), 
	
	/**
	 * Driving direction type. Additional information for Time Window.
	 */
	TIME_WINDOW("esriDSTTimeWindow"), 
	
	/**
	 * Driving direction type. Additional information for Violation Time.
	 */
	VIOLATION_TIME("esriDSTViolationTime"),
	
	
	/**
	 * Driving direction type. Additional information for Wait Time.
	 */
	WAIT_TIME("esriDSTWaitTime"), 
	
	/**
	 * Driving direction type. Additional information for Service Time.
	 */
	SERVICE_TIME("esriDSTServiceTime"), 
	
	/**
	 * Driving direction type. Additional information for Estimated Arrival
	 * Time.
	 */
	ESTIMATED_ARRIVAL_TIME("esriDSTEstimatedArrivalTime"), 
	
	/**
	 * Driving direction type. Cumulative length for the current segment.
	 */
	CUMULATIVE_LENGTH("esriDSTCumulativeLength"),
	
	/**
	 * Driving direction type. Street name.
	 */
	STREET_NAME("esriDSTStreetName"),  
	
	/**
	 * Driving direction type. Alternative street name.
	 */
	ALT_NAME("esriDSTAltName"), 
	
	/**
	 * Driving direction type. The maneuver is a branch onto the street.
	 */
	BRANCH("esriDSTBranch"), 
	
	/**
	 * Driving direction type. The direction of travel.
	 */
	TOWARD("esriDSTToward"), 
	
	/**
	 * Driving direction type. The street being crossed if required.
	 */
	CROSS_STREET("esriDSTCrossStreet"), 
	
	/**
	 * Driving direction type. The exit number associated with the maneuver.
	 */
	EXIT("esriDSTExit");

	/**
	 * Creates a DirectionsStringType instance.
	 * 
	 * @param value the driving directions type.
	 */
	private DirectionsStringType(String value) {
		// The service string is kept in mValue, a package-visible field that fromString reads
		// directly.
		mValue = value;
	}

	/**
	 * @exclude
	 */
	@Override
	public String toString() {
		// Returns the service string, not the constant name; name() still gives names such as
		// STREET_NAME.
		return mValue;
	}
	
	String mValue;
	
	/**
	 * @exclude
	 * 
	 * @param value
	 *            string representation of the value that is compatible with ags
	 *            api.
	 *            
	 * @return corresponding DirectionsStringType
	 * 
	 */	
	public static DirectionsStringType fromString(String value) {
		// Walks the constants in declaration order and returns the first exact, case-sensitive
		// match. Unknown strings and null both return null, so callers parsing direction text must
		// allow for a missing type.
		for (DirectionsStringType t : DirectionsStringType.values()) {
			if (t.mValue.equals(value))
				return t;
		}
		return null;
	}
}
