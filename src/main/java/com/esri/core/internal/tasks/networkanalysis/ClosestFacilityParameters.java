/*
 * Holds the inputs of a closest-facility solve on top of the shared network analysis settings, and
 * converts them in both directions. generateRequestParams flattens them into string request
 * parameters, and fromJson builds an instance from a service description. The request map starts
 * with the base class's entries, so the keys set here follow the shared ones in the map's order.
 * Optional values are left out when null, empty or SERVER_DEFAULT, which leaves the choice to the
 * service, while the boolean flags and the directions output type are always sent. fromJson fills
 * only the keys it recognises and leaves every other field at its constructor default.
 */
package com.esri.core.internal.tasks.networkanalysis;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.tasks.ags.na.AttributeParameterValue;
import com.esri.core.tasks.ags.na.DirectionsLengthUnit;
import com.esri.core.tasks.ags.na.DirectionsOutputType;
import com.esri.core.tasks.ags.na.NAFeatures;
import com.esri.core.tasks.ags.na.NAOutputLine;
import com.esri.core.tasks.ags.na.NATimeOfDayUsage;
import com.esri.core.tasks.ags.na.NATravelDirection;
import com.esri.core.tasks.ags.na.UTurnRestriction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ClosestFacilityParameters extends NetworkAnalysisParameters
{
	private static final long serialVersionUID = 1L;

	/**
	 * Facility and incident features, each serialized with its own toJson and sent only when set.
	 */
	private NAFeatures facilities;
	private NAFeatures incidents;

	private boolean returnDirections;
	private String directionsLanguage;
	private DirectionsOutputType directionsOutputType;
	private String directionsStyleName;
	private DirectionsLengthUnit directionsLengthUnit;
	private String directionsTimeAttributeName;

	private boolean returnCFRoutes;
	private boolean returnFacilities;
	private boolean returnIncidents;

	/**
	 * Boxed so that null leaves the key out of the request entirely.
	 */
	private Double defaultCutoff;
	private Integer defaultTargetFacilityCount;

	private NATravelDirection travelDirection;
	/**
	 * Boxed for the same reason, and sent with Long.toString as whatever number is stored, with no
	 * conversion applied.
	 */
	private Long timeOfDay;
	private NATimeOfDayUsage timeOfDayUsage;

	/**
	 * The defaults ask for directions in the STANDARD output type and for routes, but not for
	 * facilities or incidents. Travel direction and time-of-day usage start at SERVER_DEFAULT,
	 * which generateRequestParams treats as "omit".
	 */
	public ClosestFacilityParameters()
	{
		facilities = null;
		incidents = null;

		returnDirections = true;
		directionsLanguage = null;
		directionsOutputType = DirectionsOutputType.STANDARD;
		directionsStyleName = null;
		directionsLengthUnit = null;
		directionsTimeAttributeName = null;

		returnCFRoutes = true;
		returnFacilities = false;
		returnIncidents = false;

		defaultCutoff = null;
		defaultTargetFacilityCount = null;

		travelDirection = NATravelDirection.SERVER_DEFAULT;
		timeOfDay = null;
		timeOfDayUsage = NATimeOfDayUsage.SERVER_DEFAULT;
	}

	public NAFeatures getFacilities()
	{
		return facilities;
	}

	public void setFacilities(NAFeatures facilities)
	{
		this.facilities = facilities;
	}

	public NAFeatures getIncidents()
	{
		return incidents;
	}

	public void setIncidents(NAFeatures incidents)
	{
		this.incidents = incidents;
	}

	public boolean isReturnDirections()
	{
		return returnDirections;
	}

	public void setReturnDirections(boolean returnDirections)
	{
		this.returnDirections = returnDirections;
	}

	public String getDirectionsLanguage()
	{
		return directionsLanguage;
	}

	public void setDirectionsLanguage(String directionsLanguage)
	{
		this.directionsLanguage = directionsLanguage;
	}

	public DirectionsOutputType getDirectionsOutputType()
	{
		return directionsOutputType;
	}

	public void setDirectionsOutputType(DirectionsOutputType directionsOutputType)
	{
		this.directionsOutputType = directionsOutputType;
	}

	public String getDirectionsStyleName()
	{
		return directionsStyleName;
	}

	public void setDirectionsStyleName(String directionsStyleName)
	{
		this.directionsStyleName = directionsStyleName;
	}

	public DirectionsLengthUnit getDirectionsLengthUnit()
	{
		return directionsLengthUnit;
	}

	public void setDirectionsLengthUnit(DirectionsLengthUnit directionsLengthUnit)
	{
		this.directionsLengthUnit = directionsLengthUnit;
	}

	public String getDirectionsTimeAttributeName()
	{
		return directionsTimeAttributeName;
	}

	public void setDirectionsTimeAttributeName(String directionsTimeAttributeName)
	{
		this.directionsTimeAttributeName = directionsTimeAttributeName;
	}

	public boolean isReturnCFRoutes()
	{
		return returnCFRoutes;
	}

	/**
	 * Stores into returnCFRoutes, which is sent under the key returnCFRoutes.
	 */
	public void setReturnCFRoutes(boolean returnRoutes)
	{
		returnCFRoutes = returnRoutes;
	}

	public boolean isReturnFacilities()
	{
		return returnFacilities;
	}

	public void setReturnFacilities(boolean returnFacilities)
	{
		this.returnFacilities = returnFacilities;
	}

	public boolean isReturnIncidents()
	{
		return returnIncidents;
	}

	public void setReturnIncidents(boolean returnIncidents)
	{
		this.returnIncidents = returnIncidents;
	}

	public Double getDefaultCutoff()
	{
		return defaultCutoff;
	}

	public void setDefaultCutoff(Double defaultCutoff)
	{
		this.defaultCutoff = defaultCutoff;
	}

	public Integer getDefaultTargetFacilityCount()
	{
		return defaultTargetFacilityCount;
	}

	public void setDefaultTargetFacilityCount(Integer defaultTargetFacilityCount)
	{
		this.defaultTargetFacilityCount = defaultTargetFacilityCount;
	}

	public NATravelDirection getTravelDirection()
	{
		return travelDirection;
	}

	public void setTravelDirection(NATravelDirection travelDirection)
	{
		this.travelDirection = travelDirection;
	}

	public Long getTimeOfDay()
	{
		return timeOfDay;
	}

	public void setTimeOfDay(Long timeOfDay)
	{
		this.timeOfDay = timeOfDay;
	}

	public NATimeOfDayUsage getTimeOfDayUsage()
	{
		return timeOfDayUsage;
	}

	public void setTimeOfDayUsage(NATimeOfDayUsage timeOfDayUsage)
	{
		this.timeOfDayUsage = timeOfDayUsage;
	}

	@Override
	public Map<String, String> generateRequestParams() throws Exception
	{
		// Starts from the shared parameters in an insertion-ordered map, so the entries below are
		// appended after them.
		Map<String, String> params = getBaseRequestParams();

		if (facilities != null)
			params.put("facilities", facilities.toJson());

		if (incidents != null)
			params.put("incidents", incidents.toJson());

		params.put("returnDirections", Boolean.toString(returnDirections));
		// An empty string is treated like null, so a directionsLanguage of "" sends nothing rather
		// than an empty value.
		if (directionsLanguage != null && directionsLanguage.length() > 0)
			params.put("directionsLanguage", directionsLanguage);

		// Sent on every call, unlike the optional directions settings around it.
		params.put("directionsOutputType", directionsOutputType.toString());
		if (directionsStyleName != null && directionsStyleName.length() > 0)
			params.put("directionsStyleName", directionsStyleName);

		if (directionsLengthUnit != null)
			params.put("directionsLengthUnit", directionsLengthUnit.toString());

		if (directionsTimeAttributeName != null && directionsTimeAttributeName.length() > 0)
			params.put("directionsTimeAttributeName", directionsTimeAttributeName);

		// The three return flags are always sent as "true" or "false"; with the constructor
		// defaults they are true, false and false.
		params.put("returnCFRoutes", Boolean.toString(returnCFRoutes));
		params.put("returnFacilities", Boolean.toString(returnFacilities));
		params.put("returnIncidents", Boolean.toString(returnIncidents));

		// Double.toString gives the decimal form, so a cutoff of 15.0 is sent as "15.0".
		if (defaultCutoff != null)
			params.put("defaultCutoff", defaultCutoff.toString());

		if (defaultTargetFacilityCount != null)
			params.put("defaultTargetFacilityCount", defaultTargetFacilityCount.toString());

		// SERVER_DEFAULT works as the omit marker: with the constructor defaults, neither
		// travelDirection nor timeOfDayUsage appears in the request.
		if (travelDirection != null && travelDirection != NATravelDirection.SERVER_DEFAULT)
			params.put("travelDirection", travelDirection.toString());

		if (timeOfDay != null)
			params.put("timeOfDay", timeOfDay.toString());

		if (timeOfDayUsage != null && timeOfDayUsage != NATimeOfDayUsage.SERVER_DEFAULT)
			params.put("timeOfDayUsage", timeOfDayUsage.toString());

		return params;
	}

	/**
	 * Reads a service description object into a new instance. When JsonUtil.isObjectStart reports
	 * false, the method builds nothing and returns null.
	 */
	public static ClosestFacilityParameters fromJson(JsonParser parser) throws Exception
	{
		ClosestFacilityParameters serviceDesc = null;
		if (JsonUtil.isObjectStart(parser))
		{
			serviceDesc = new ClosestFacilityParameters();
			// Each pass reads one field name, steps onto its value, and then either stores the
			// value or skips it with skipChildren, so the loop ends on the object's closing brace.
			while (parser.nextToken() != JsonToken.END_OBJECT)
			{
				String field = parser.getCurrentName();

				parser.nextToken(); // move to value

				// Several service keys differ from the field names: defaultCutoffValue fills
				// defaultCutoff, facilityCount fills defaultTargetFacilityCount,
				// directionsLengthUnits fills directionsLengthUnit, and directionsTimeAttribute
				// fills directionsTimeAttributeName. In every branch, including the enum ones, an
				// explicit JSON null stores null and replaces the constructor default.
				if ("impedance".equals(field))
					serviceDesc.impedanceAttributeName = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
				else if ("restrictions".equals(field))
					serviceDesc.restrictionAttributeNames = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parseStringArray(parser);
				else if ("restrictUTurns".equals(field))
					serviceDesc.restrictUTurns = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : UTurnRestriction.get(parser
							.getText());
				else if ("accumulateAttributeNames".equals(field))
					serviceDesc.accumulateAttributeNames = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parseStringArray(parser);
				else if ("attributeParameterValues".equals(field))
				{
					// A JSON null clears the array; any other value is collected below.
					if (parser.getCurrentToken() == JsonToken.VALUE_NULL)
						serviceDesc.attributeParameterValues = null;

					else
					{
						List<AttributeParameterValue> attrParamValuesList = new ArrayList<AttributeParameterValue>();

						// A value that is not an array adds nothing, so it ends up as null, just
						// like an empty array.
						if (parser.getCurrentToken() == JsonToken.START_ARRAY)
						{
							while (parser.nextToken() != JsonToken.END_ARRAY)
							{
								// Each element is parsed by AttributeParameterValue.fromJson,
								// starting from that element's current token.
								attrParamValuesList.add(AttributeParameterValue.fromJson(parser));
							}
						}

						// An empty list yields null rather than a zero-length array, so [] and a
						// missing key leave the field in the same state.
						AttributeParameterValue[] _aParamValues = new AttributeParameterValue[attrParamValuesList.size()];
						serviceDesc.attributeParameterValues = attrParamValuesList.isEmpty() ? null : (AttributeParameterValue[])attrParamValuesList
								.toArray(_aParamValues);

					}
				}
				else if ("outputSpatialReference".equals(field))
					serviceDesc.outputSpatialReference = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : SpatialReference
							.fromJson(parser);
				else if ("defaultCutoffValue".equals(field))
					serviceDesc.defaultCutoff = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getDoubleValue();

				else if ("facilityCount".equals(field))
					serviceDesc.defaultTargetFacilityCount = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getIntValue();

				else if ("travelDirection".equals(field))
					serviceDesc.travelDirection = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NATravelDirection.get(parser.getText());

				else if ("useHierarchy".equals(field))
					serviceDesc.useHierarchy = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getBooleanValue();

				else if ("outputLineType".equals(field))
					serviceDesc.outputLineType = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NAOutputLine.get(parser.getText());

				else if ("directionsLanguage".equals(field))
					serviceDesc.directionsLanguage = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();

				else if ("directionsLengthUnits".equals(field))
					serviceDesc.directionsLengthUnit = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : DirectionsLengthUnit
							.get(parser.getText());

				else if ("directionsTimeAttribute".equals(field))
					serviceDesc.directionsTimeAttributeName = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();

				else if ("timeOfDay".equals(field))
					serviceDesc.timeOfDay = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getLongValue();

				else if ("timeOfDayUsage".equals(field))
					serviceDesc.timeOfDayUsage = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : NATimeOfDayUsage.get(parser
							.getText());

				else
					parser.skipChildren();
			}
		}

		// Null only when the input did not start with an object.
		return serviceDesc;
	}
}
