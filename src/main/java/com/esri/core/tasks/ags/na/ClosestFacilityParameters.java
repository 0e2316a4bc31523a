/*
 * Collects the settings for a closest facility solve by forwarding every getter and setter to an
 * internal closest facility parameters object held in the inherited _params field. The wrapper
 * stores no values of its own, and getParams casts _params on each call, so the internal object is
 * the single source of truth. ClosestFacilityTask either fills _params with service defaults
 * through getDefaultParameters or hands the object to the internal task in solve. Any change made
 * through these setters is therefore exactly what the solve request sees.
 */
package com.esri.core.tasks.ags.na;

/**
 * Contains parameters for the closest facility task.
 * 
 */
@Deprecated
public class ClosestFacilityParameters extends NAParameters {
	/**
	 * Starts from a fresh internal parameters object, so a wrapper built here holds only what that
	 * object's own constructor sets. ClosestFacilityTask.getDefaultParameters replaces it right
	 * after construction with the object returned by the defaults request.
	 */
	public ClosestFacilityParameters() {
		super();
		_params = new com.esri.core.internal.tasks.ags.closestfacility.ClosestFacilityParameters();
	}

	/**
	 * Package-private so that ClosestFacilityTask can pass the internal object straight to the
	 * internal task. The cast assumes _params holds the closest facility type, which both the
	 * constructor and getDefaultParameters ensure; any other object there would make every
	 * accessor throw ClassCastException.
	 */
	com.esri.core.internal.tasks.ags.closestfacility.ClosestFacilityParameters getParams() {
		return (com.esri.core.internal.tasks.ags.closestfacility.ClosestFacilityParameters) _params;
	}
	
	/**
	 * Gets the list of facilities (potential destinations for incidents) to be loaded for the analysis. 
	 * @return list of facilities.
	 */
	public NAFeatures getFacilities() {
		// Nothing is cached in the wrapper; each call reads the current value from the internal
		// object, so a value set after getDefaultParameters is seen at once.
		return getParams().getFacilities();
	}

	/**
	 * Sets the list of facilities to be loaded (potential destinations for incidents).
	 * 
	 * @param aFacilities
	 *            the list of facilities to set.
	 */
	public void setFacilities(NAFeatures aFacilities) {
		// Any NAFeatures implementation is accepted; the wrapper does no null or type check and
		// forwards the reference unchanged.
		getParams().setFacilities(aFacilities);
	}

	/**
	 * Gets the list of incidents to be loaded for the analysis. In NA context,
	 * these are the objects that are assigned to closest facilities.
	 * @return a list of incidents to be loaded for the analysis.
	 */
	public NAFeatures getIncidents() {
		return getParams().getIncidents();
	}

	/**
	 * Sets the list of features to be loaded. In NA context, incidents are
	 * considered the objects that are assigned to closest facilities.
	 * 
	 * @param aIncidents
	 *            the list of incidents to set. In NA context, these are the
	 *            features that are assigned to closest facilities.
	 */
	public void setIncidents(NAFeatures aIncidents) {
		getParams().setIncidents(aIncidents);
	}

	/**
	 * Gets the instruction to return the driving directions. If true, then the
	 * result object will have the collection of directions objects.
	 * @return a flag indicating if the direction are to be returned.
	 */
	public boolean isReturnDirections() {
		// This getter returns a primitive boolean, so unlike the boxed cutoff and count getters it
		// cannot report an unset value; it returns whatever the internal object holds.
		return getParams().isReturnDirections();
	}

	/**
	 * Sets the instruction to return the driving directions. If true, then the
	 * result object will have the collection of directions objects.
	 * @param aIsReturnDirections a flag indicating if the direction are to be returned.
	 */
	public void setReturnDirections(boolean aIsReturnDirections) {
		this.getParams().setReturnDirections(aIsReturnDirections);
	}

	/**
	 * Gets the language to be used when creating directions.
	 * @return the language to be used when creating directions.
	 */
	public String getDirectionsLanguage() {
		return getParams().getDirectionsLanguage();
	}

	/**
	 * Sets the language to be used when creating directions. The language
	 * formats follow the Microsoft Local ID format (such as "en-US" or
	 * "nl-NL").
	 * @param aDirectionsLanguage the language to be used when creating directions.
	 */
	public void setDirectionsLanguage(String aDirectionsLanguage) {
		// The language string is forwarded here without parsing or validation.
		this.getParams().setDirectionsLanguage(aDirectionsLanguage);
	}

	/**
	 * Gets the type of driving directions that will be returned with the
	 * directions with the result object.
	 * @return the type of driving directions that will be returned with the
	 *     {@link ClosestFacilityResult} object .
	 */
	public DirectionsOutputType getDirectionsOutputType() {
		// The returned enum's toString, not name(), gives the string the service expects.
		return getParams().getDirectionsOutputType();
	}

	/**
	 * Sets the type of driving directions that will be returned with the result
	 * object.
	 * @param aDirectionsOutputType the type of driving directions that will be returned with the result
     *     object.
	 */
	public void setDirectionsOutputType(DirectionsOutputType aDirectionsOutputType) {
		this.getParams().setDirectionsOutputType(aDirectionsOutputType);
	}

	/**
	 * Gets the name of the driving directions template. Default names are:
	 * "Comfortable", "NoTimes", "Streets", or "Scripted".
	 * @return the name of the driving directions template.
	 */
	public String getDirectionsStyleName() {
		return getParams().getDirectionsStyleName();
	}

	/**
	 * Sets the name of the driving directions template. Default names are:
	 * "Comfortable", "NoTimes", "Streets", or "Scripted".
	 * @param aDirectionsStyleName the name of the driving directions template.
	 */
	public void setDirectionsStyleName(String aDirectionsStyleName) {
		// Style names are free text; nothing here checks them against the listed templates.
		this.getParams().setDirectionsStyleName(aDirectionsStyleName);
	}

	/**
	 * Gets the unit to use for the driving directions feature length
	 * attributes.
	 * @return the unit type to use for the driving directions feature length
	 * attributes.
	 */
	public DirectionsLengthUnit getDirectionsLengthUnit() {
		return getParams().getDirectionsLengthUnit();
	}

	/**
	 * Sets the unit to use for the driving directions feature length
	 * attributes.
	 * @param aDirectionsLengthUnit the unit type to use for the driving directions feature length
	 * attributes.
	 */
	public void setDirectionsLengthUnit(
			DirectionsLengthUnit aDirectionsLengthUnit) {
		// Takes a DirectionsLengthUnit, not an NADistanceUnit; the two enums share several service
		// strings but are separate types that cannot be swapped.
		this.getParams().setDirectionsLengthUnit(aDirectionsLengthUnit);
	}

	/**
	 * Gets the time attribute used for driving directions calculations, for
	 * example, is travel time expressed as drive time or walk time? If
	 * none is specified, the default time attribute for the associated solve
	 * operation is used by default.
	 * @return the time attribute name used for driving directions calculations.
	 */
	public String getDirectionsTimeAttributeName() {
		return getParams().getDirectionsTimeAttributeName();
	}

	/**
	 * Sets the time attribute used for driving directions calculations, for
	 * example, is travel time expressed as drive time or walk time? If
	 * none is specified, the default time attribute for the associated solve
	 * operation is used by default.
	 * @param aDirectionsTimeAttributeName the time attribute name used for driving directions calculations.
	 */
	public void setDirectionsTimeAttributeName(
			String aDirectionsTimeAttributeName) {
		// A null or empty name is passed through as is; the wrapper does not substitute a default.
		this.getParams().setDirectionsTimeAttributeName(aDirectionsTimeAttributeName);
	}

	/**
	 * Gets the instruction to return the route between facilities and zero or
	 * more incidents.
	 * @return a flag with which routes are to be returned.
	 */
	public boolean isReturnCFRoutes() {
		return getParams().isReturnCFRoutes();
	}

	/**
	 * Sets the instruction to return the route between facilities and zero or
	 * more incidents.
	 * @param aIsReturnCFRoutes a flag with which routes are to be returned.
	 */
	public void setReturnCFRoutes(boolean aIsReturnCFRoutes) {
		// This flag is independent of the directions flag; each one is forwarded to its own field
		// on the internal object.
		this.getParams().setReturnCFRoutes(aIsReturnCFRoutes);
	}

	/**
	 * Gets the instruction to return a copy of the input facilities
	 * with the result object.
	 * @return a flag indicating if the input facilities are to be returned.
	 */
	public boolean isReturnFacilities() {
		return getParams().isReturnFacilities();
	}

	/**
	 * Sets the instruction to return a copy of the input facilities. 
	 * @param aIsReturnFacilities a flag indicating if the input facilities are to be returned.
	 */
	public void setReturnFacilities(boolean aIsReturnFacilities) {
		// These return flags are only stored here; ClosestFacilityResult.getFacilities and
		// getIncidents return null whenever the parsed response had no matching element.
		this.getParams().setReturnFacilities(aIsReturnFacilities);
	}

	/**
	 * Gets the instruction to return a copy of the input incidents with the
	 * result object.
	 * @return a flag indicating if the input incidents are to be returned.
	 */
	public boolean isReturnIncidents() {
		return getParams().isReturnIncidents();
	}

	/**
	 * Sets the instruction to return a copy of the input incidents with the
	 * result object. 
	 * @param aIsReturnIncidents a flag indicating if the input incidents are to be returned.
	 */
	public void setReturnIncidents(boolean aIsReturnIncidents) {
		this.getParams().setReturnIncidents(aIsReturnIncidents);
	}

	/**
	 * Gets the distance value added to the impedance attribute determined by
	 * travel direction.
	 * @return the distance value to be added to the impedance attribute. If it
	 *          returns an empty value there is no cutoff.
	 */
	public Double getDefaultCutoff() {
		// Boxed Double, so null is a legal value distinct from 0.0, and it is handed on unchanged.
		return getParams().getDefaultCutoff();
	}

	/**
	 * Sets the distance value added to the impedance attribute determined by
	 * travel direction.
	 * @param aDefaultImpedanceCutoff the distance value to be added to the impedance attribute. If it
	 *          returns an empty value there is no cutoff.
	 */
	public void setDefaultCutoff(Double aDefaultImpedanceCutoff) {
		this.getParams().setDefaultCutoff(aDefaultImpedanceCutoff);
	}

	/**
	 * Gets the default target facility count.
	 * @return the maximum number of facilities to be returned for each incident.
	 */
	public Integer getDefaultTargetFacilityCount() {
		// Boxed Integer, so null is kept apart from 0. No bound is enforced here, so 0 or a
		// negative count reaches the internal object as given.
		return getParams().getDefaultTargetFacilityCount();
	}

	/**
	 * Sets the default target facility count. 
	 * @param aDefaultTargetFacilityCount the maximum number of facilities to be returned for each incident.
	 */
	public void
			setDefaultTargetFacilityCount(Integer aDefaultTargetFacilityCount) {
		this.getParams()
				.setDefaultTargetFacilityCount(aDefaultTargetFacilityCount);
	}

	/**
	 * Gets the travel direction of the closest facilities analysis.
	 * @return The travel direction of the closest facilities analysis.
	 */
	public NATravelDirection getTravelDirection() {
		return getParams().getTravelDirection();
	}

	/**
	 * Sets the travel direction of the closest facilities analysis. 
	 * @param aTravelDirection The travel direction of the closest facilities analysis.
	 */
	public void setTravelDirection(NATravelDirection aTravelDirection) {
		// Stored as given, including null.
		this.getParams().setTravelDirection(aTravelDirection);
	}

	/**
	 * Gets the &lt;From Facility| To Facility&gt; date and time of day for which
	 * traffic conditions should be considered during this analysis.
	 * @return The &lt;From Facility|To Facility&gt; date and time of day for
	 *         which traffic conditions should be considered during this
	 *         analysis.
	 */
	public Long getTimeOfDay() {
		// Boxed Long; the wrapper treats it as an opaque number and does no date conversion or
		// range check.
		return getParams().getTimeOfDay();
	}

	/**
	 * Sets the &lt;From Facility| To Facility&gt; date and time of day for
	 * which traffic conditions should be considered during this analysis. 
	 * @param aToDate the &lt;From Facility|To Facility&gt; date and time of day for
	 *         which traffic conditions should be considered during this
	 *         analysis.
	 */
	public void setTimeOfDay(Long aToDate) {
		this.getParams().setTimeOfDay(aToDate);
	}

	/**
	 * Gets the time of day value used by this analysis.
	 * @return the time of day value used by this analysis.
	 */
	public NATimeOfDayUsage getTimeOfDayUsage() {
		return getParams().getTimeOfDayUsage();
	}

	/**
	 * Sets the time of day value used by this analysis.
	 * @param aUseFromTime The time of day value used by this analysis.
	 */
	public void setTimeOfDayUsage(NATimeOfDayUsage aUseFromTime) {
		// How the time of day is applied is held separately from the time itself, so setting one
		// does not change the other.
		this.getParams().setTimeOfDayUsage(aUseFromTime);
	}
}
