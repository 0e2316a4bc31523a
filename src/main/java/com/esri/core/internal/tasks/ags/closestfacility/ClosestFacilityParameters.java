/*
 * Extends the shared network analysis parameters with closest-facility inputs: facilities,
 * incidents, directions settings, output flags, cutoff, target count, travel direction and time of
 * day. generateRequestParams starts from NAParameters.buildBaseRequestParams and appends these
 * entries, so the inherited keys always come first in the ordered map. fromJson works the other
 * way, filling inherited and local fields from a service description as read by
 * ClosestFacilityTask.getDefaultParameters. Optional values use null, an empty string or a
 * SERVER_DEFAULT constant to mean nothing is sent and the server decides.
 */
package com.esri.core.internal.tasks.ags.closestfacility;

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
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The parameters used by the ClosestFacilityTask to find the closest facility to a location
 * based on travel time or travel distance.
 * */

public class ClosestFacilityParameters extends NAParameters {
    private static final long serialVersionUID = 1L;

    public ClosestFacilityParameters(){};

    /**
     * fromJson has no branch for facilities or incidents, so parameters read from the service
     * leave both null; when null they are omitted from the request.
     */
    private NAFeatures facilities= null;
    private NAFeatures incidents= null;
    /**
     * Always sent as true or false, never omitted.
     */
    private boolean returnDirections= true;
    private String directionsLanguage= null;
    /**
     * Always sent through toString, unlike the enums below that are skipped at SERVER_DEFAULT.
     */
    private DirectionsOutputType directionsOutputType= DirectionsOutputType.STANDARD;
    private String directionsStyleName= null;
    /**
     * Sent only when it differs from SERVER_DEFAULT.
     */
    private DirectionsLengthUnit directionsLengthUnit= DirectionsLengthUnit.SERVER_DEFAULT;
    private String directionsTimeAttributeName= null;
    /**
     * returnCFRoutes, returnFacilities and returnIncidents are always sent, defaulting to true,
     * false and false.
     */
    private boolean returnCFRoutes= true;
    private boolean returnFacilities= false;
    private boolean returnIncidents= false;
    /**
     * Cutoff and target count are boxed so null can mean omit the parameter, while 0 stays a real
     * value.
     */
    private Double defaultCutoff= null;
    private Integer defaultTargetFacilityCount= null;
    /**
     * SERVER_DEFAULT keeps travelDirection out of the request; fromJson can replace it with
     * whatever NATravelDirection.get returns for the service text.
     */
    private NATravelDirection travelDirection= NATravelDirection.SERVER_DEFAULT;
    /**
     * Boxed; null omits timeOfDay, otherwise the millisecond count is sent as its decimal text.
     */
    private Long timeOfDay= null;
    /**
     * Sent only when not SERVER_DEFAULT.
     */
    private NATimeOfDayUsage timeOfDayUsage= NATimeOfDayUsage.SERVER_DEFAULT;


    /**
     * An instance of NAFeatures object that defines the facilities used in the analysis.
     * 
     * @return NAFeatures used in the analysis.
     */
    public NAFeatures getFacilities() {
		return facilities;
	}
    
    /**
     * An instance of NAFeatures object that defines the facilities used in the analysis.
     * 
     * @param facilities NAFeatures used in the analysis.
     */
	public void setFacilities(NAFeatures facilities) {
		this.facilities = facilities;
	}
	
	 /**
     * An instance of NAFeatures object that defines the incidents used in the analysis.
     * 
     * @return NAFeatures used in the analysis.
     */
	public NAFeatures getIncidents() {
		return incidents;
	}
	
	 /**
     * An instance of NAFeatures object that defines the incidents used in the analysis.
     * 
     * @param incidents NAFeatures used in the analysis.
     */
	public void setIncidents(NAFeatures incidents) {
		this.incidents = incidents;
	}
	
	 /**
     * Domain: true | false
     * <p>Default value is true.</p>
     * <p>Specify whether driving directions should be calculated on the server.</p>
     * 
     * @return true or false
     */
	public boolean isReturnDirections() {
		return returnDirections;
	}
	
	/**
     * Domain: true | false
     * <p>Default value is true.</p>
     * <p>Specify whether driving directions should be calculated on the server.</p>
     * 
     * @param returnDirections The value to set. The default value is true;
     */
	public void setReturnDirections(boolean returnDirections) {
		this.returnDirections = returnDirections;
	}
	/**
     * Value of the locale to use when calculating the driving directions. The value must be a string such as en-US or pt-BR.
     * 
     * @return The Locale value used when requesting driving
     *         directions from the server.
     */
	public String getDirectionsLanguage() {
		return directionsLanguage;
	}
	
	/**
     * Value of the locale to use when calculating the driving directions. The value must be a string such as en-US or pt-BR.
     * 
     * @param directionsLanguage The locale value for server response.
     */
	public void setDirectionsLanguage(String directionsLanguage) {
		this.directionsLanguage = directionsLanguage;
	}
	
	/**
     * How to output the driving directions. If a supported output type is specified, driving directions will be returned as a formatted string including HTML elements in addition to the default string array. Default value is STANDARD.
     * 
     * @return The directionsOutputType value specified.
     */
	public DirectionsOutputType getDirectionsOutputType() {
		return directionsOutputType;
	}

	/**
     * How to output the driving directions. If a supported output type is specified, driving directions will be returned as a formatted string including HTML elements in addition to the default string array. Default value is STANDARD.
     * 
     * @param directionsOutputType DirectionsOutputType value specified.
     */
	public void setDirectionsOutputType(DirectionsOutputType directionsOutputType) {
		this.directionsOutputType = directionsOutputType;
	}
	
	/**
     * Defines the formatting information for the driving directions and is only valid if the directions output type is specified.
     * 
     * @return The directionsStyleName value used when requesting driving
     *         directions from the server.
     */
	public String getDirectionsStyleName() {
		return directionsStyleName;
	}
	
	/**
     * Defines the formatting information for the driving directions and is only valid if the directions output type is specified.
     * 
     * @param directionsStyleName directionsStyleName Value to use when requesting driving directions from the server.
     */
	public void setDirectionsStyleName(String directionsStyleName) {
		this.directionsStyleName = directionsStyleName;
	}
	
	/**
     * Get linear distance measurement unit used in driving directions.
     * 
     * @return The directionsLengthUnit value used when requesting
     *         driving directions from the server.
     */
	public DirectionsLengthUnit getDirectionsLengthUnit() {
		return directionsLengthUnit;
	}
	/**
     * Set linear distance measurement unit used in driving directions.
     * 
     * @param directionsLengthUnit DirectionsLengthUnit to use when requesting driving directions from the server.
     */
	public void setDirectionsLengthUnit(DirectionsLengthUnit directionsLengthUnit) {
		this.directionsLengthUnit = directionsLengthUnit;
	}
	/**
     * Specify the attribute to be used for calculating travel time when calculating driving directions.
     * 
     * @return The attribute name for calculating drive time.
     */
	public String getDirectionsTimeAttributeName() {
		return directionsTimeAttributeName;
	}
	
	/**
     * Specify the attribute to be used for calculating travel time when calculating driving directions.
     * 
     * @param directionsTimeAttributeName The attribute name for calculating drive time.
     */
	public void setDirectionsTimeAttributeName(String directionsTimeAttributeName) {
		this.directionsTimeAttributeName = directionsTimeAttributeName;
	}
	
	/**
     * Domain: true | false
     * <p>Default value is true.</p>
     * <p>Specifies whether the routes should be output.</p>
     * @return true or false
     */
	public boolean isReturnCFRoutes() {
		return returnCFRoutes;
	}
	
	/**
     * Domain: true | false
     * <p>Default value is true.</p>
     * <p>Specifies whether the routes should be output.</p>
     * @param returnCFRoutes The value to set. The default value is true
     */
	public void setReturnCFRoutes(boolean returnCFRoutes) {
		this.returnCFRoutes = returnCFRoutes;
	}
	
	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the facilities should be output.</p>
     * @return true or false
     */
	public boolean isReturnFacilities() {
		return returnFacilities;
	}
	
	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the facilities should be output.</p>
     * @param returnFacilities The value to set. The default value is false
     */
	public void setReturnFacilities(boolean returnFacilities) {
		this.returnFacilities = returnFacilities;
	}

   	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the incidents should be output.</p>
     * @return true or false
     */
	public boolean isReturnIncidents() {
		return returnIncidents;
	}
	
	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the incidents should be output.</p>
     * @param returnIncidents The value to set. The default value is false
     */
	public void setReturnIncidents(boolean returnIncidents) {
		this.returnIncidents = returnIncidents;
	}

	
	/**
     * Specify the travel time or distance cutoff values within which to find facilities. The value for the cutoff in the units of the impedance attribute of the network analysis layer, for example minutes.
     * 
     * @return The cutoff value.
     */
	public Double getDefaultCutoff() {
		return defaultCutoff;
	}

	/**
     * Specify the travel time or distance cutoff values within which to find facilities. The value for the cutoff in the units of the impedance attribute of the network analysis layer, for example minutes.
     * 
     *@param  defaultCutoff The value for the cutoff in the units of the impedance attribute of the network analysis layer, for example minutes.
     */
	public void setDefaultCutoff(Double defaultCutoff) {
		this.defaultCutoff = defaultCutoff;
	}

	/**
     * Specify how many closest facilities to find from each incident. Value must be a nonnegative integer.
     * 
     * @return The number of facilities to find.
     */
	public Integer getDefaultTargetFacilityCount() {
		return defaultTargetFacilityCount;
	}

	/**
     * Specify how many closest facilities to find from each incident. Value must be a nonnegative integer.
     * 
     * @param defaultTargetFacilityCount The number of facilities to find.
     */
	public void setDefaultTargetFacilityCount(Integer defaultTargetFacilityCount) {
		this.defaultTargetFacilityCount = defaultTargetFacilityCount;
	}

	/**
     * Choose whether the routes should be calculated FROM each facility TO each incident or vice versa. Default value is SERVER_DEFAULT.
     * 
     * @return The travel direction value.
     */
	public NATravelDirection getTravelDirection() {
		return travelDirection;
	}

	/**
     * Choose whether the routes should be calculated FROM each facility TO each incident or vice versa. Default value is SERVER_DEFAULT.
     * 
     * @param travelDirection The travel direction value to set. Default is NATravelDirection.SERVER_DEFAULT.
     */
	public void setTravelDirection(NATravelDirection travelDirection) {
		this.travelDirection = travelDirection;
	}

	/**
     * Specify the time of day to use when calculating closest facilities. Defined as milliseconds since midnight, January 1, 1970 UTC.
     * 
     * @return time of day in milliseconds since midnight, January 1, 1970 UTC.
     */
	public Long getTimeOfDay() {
		return timeOfDay;
	}

	/**
     * Specify the time of day to use when calculating closest facilities. Defined as milliseconds since midnight, January 1, 1970 UTC.
     * 
     * @param timeOfDay time of day in milliseconds since midnight, January 1, 1970 UTC.
     */
	public void setTimeOfDay(Long timeOfDay) {
		this.timeOfDay = timeOfDay;
	}

	/**
     *  Specify whether the time of day value represents the time the trip begins or the time the trip ends.
     * 
     * @return The value for how the travel times are applied on the network.
     */
	public NATimeOfDayUsage getTimeOfDayUsage() {
		return timeOfDayUsage;
	}

	/**
     *  Specify whether the time of day value represents the time the trip begins or the time the trip ends.
     * 
     * @param timeOfDayUsage How the travel times are applied on the network.
     */
	public void setTimeOfDayUsage(NATimeOfDayUsage timeOfDayUsage) {
		this.timeOfDayUsage = timeOfDayUsage;
	}
	
    @Override
    public Map<String, String> generateRequestParams() throws Exception{
        // The base map is a LinkedHashMap built by NAParameters, so entries added here come after
        // the barrier, attribute and output settings.
        Map<String,String> params = buildBaseRequestParams();

        // Facilities and incidents are sent as JSON from NAFeatures.toJson; a null set leaves the
        // key out rather than sending an empty value.
        if (facilities!=null)
            params.put("facilities", facilities.toJson());

        if (incidents!=null)
        	params.put("incidents", incidents.toJson());
        
        params.put("returnDirections", Boolean.toString(returnDirections));

        // Language, style name and time attribute share one rule: null and empty strings are both
        // left out.
        if ((directionsLanguage != null) && (directionsLanguage.length() > 0))
        	params.put("directionsLanguage",directionsLanguage);

        params.put("directionsOutputType", directionsOutputType.toString());

        if ((directionsStyleName != null) && (directionsStyleName.length() > 0))
        	params.put("directionsStyleName",directionsStyleName);
        
        // Example: SERVER_DEFAULT adds nothing, while any other constant adds its toString text
        // under directionsLengthUnit.
        if (directionsLengthUnit != null && directionsLengthUnit != DirectionsLengthUnit.SERVER_DEFAULT)
            params.put("directionsLengthUnit",directionsLengthUnit.toString());

        if ((directionsTimeAttributeName != null) && (directionsTimeAttributeName.length() > 0))
        	params.put("directionsTimeAttributeName",directionsTimeAttributeName);
        
        params.put("returnCFRoutes",Boolean.toString(returnCFRoutes));

        params.put("returnFacilities",Boolean.toString(returnFacilities));

        params.put("returnIncidents",Boolean.toString(returnIncidents));

        // Example: a cutoff of 15.0 is sent as 15.0 and a target count of 3 as 3; null skips
        // either key.
        if (defaultCutoff!=null)
            params.put("defaultCutoff", defaultCutoff.toString());

        if (defaultTargetFacilityCount != null)
        	params.put("defaultTargetFacilityCount", defaultTargetFacilityCount.toString());

        if (travelDirection!=null && travelDirection!=NATravelDirection.SERVER_DEFAULT)
            params.put("travelDirection",travelDirection.toString());

        if (timeOfDay!=null)
            params.put("timeOfDay",timeOfDay.toString());

        if (timeOfDayUsage!=null && timeOfDayUsage!=NATimeOfDayUsage.SERVER_DEFAULT)
            params.put("timeOfDayUsage",timeOfDayUsage.toString());

        return params;
    }

    /**
     * Builds parameters from a service description object, returning null without reading further
     * when the parser is not at a valid object start. It walks the top-level fields, moving to
     * each value before dispatching on the field name, and ends with the parser on the closing
     * END_OBJECT. Description names differ from request names: impedance fills
     * impedanceAttributeName, facilityCount fills defaultTargetFacilityCount, and
     * directionsLengthUnits fills directionsLengthUnit.
     */
    public static ClosestFacilityParameters fromJson(JsonParser jParser) throws Exception{
        ClosestFacilityParameters gpResult = null;

        if (JsonUtil.isValidObjectStart(jParser)){
            // A fresh instance starts from the field defaults, so any field absent from the
            // description keeps its default, such as returnDirections true.
            gpResult = new ClosestFacilityParameters();
            while (jParser.nextToken() != JsonToken.END_OBJECT) {
                String attribName = jParser.getCurrentName();
                // Moves from the field name to its value, so each branch sees the value token as
                // current.
                jParser.nextToken();
                if ("impedance".equals(attribName)) {
                    // In every branch an explicit JSON null sets the field to null, replacing any
                    // non-null default such as SERVER_DEFAULT.
                    gpResult.impedanceAttributeName = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:jParser.getText();
                }else if ("restrictions".equals(attribName)) {
                    // parseStringArray also returns null for an empty array, so [] and null both
                    // leave the field null.
                    gpResult.restrictionAttributeNames = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:parseStringArray(jParser);
                }else if ("restrictUTurns".equals(attribName)) {
                    gpResult.restrictUTurns = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:UTurnRestriction.get(jParser.getText());
                }else if ("accumulateAttributeNames".equals(attribName)) {
                    gpResult.accumulateAttributeNames = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:parseStringArray(jParser);
                }else if ("attributeParameterValues".equals(attribName)) {
                    if(jParser.getCurrentToken()==JsonToken.VALUE_NULL){
                    	gpResult.attributeParameterValues=null;
                    } else {
                        ArrayList<AttributeParameterValue> attrParamList = new ArrayList<AttributeParameterValue>();
                        // Elements are read only when the value is an array, one
                        // AttributeParameterValue.fromJson call per element.
                        if(jParser.getCurrentToken()==JsonToken.START_ARRAY){
                            while (jParser.nextToken() != JsonToken.END_ARRAY){
                                attrParamList.add(AttributeParameterValue.fromJson(jParser));
                            }
                        }
                        AttributeParameterValue[] attrParamArray = new AttributeParameterValue[attrParamList.size()];
                        // An empty list maps to null rather than an empty array, so
                        // buildBaseRequestParams later omits attributeParameterValues entirely.
                        gpResult.attributeParameterValues = (attrParamList.isEmpty())?null:attrParamList.toArray(attrParamArray);
                    }
                }else if ("outputSpatialReference".equals(attribName)) {
                    gpResult.outSpatialReference = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:SpatialReference.fromJson(jParser);
                }else if("defaultCutoffValue".equals(attribName)){
                    // getDoubleValue also accepts integer tokens, so a cutoff of 10 arrives as
                    // 10.0.
                    gpResult.defaultCutoff = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:Double.valueOf(jParser.getDoubleValue());
                }else if("facilityCount".equals(attribName)){
                    gpResult.defaultTargetFacilityCount = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:Integer.valueOf(jParser.getIntValue());
                }else if("travelDirection".equals(attribName)){
                    gpResult.travelDirection = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:NATravelDirection.get(jParser.getText());
                }else if("useHierarchy".equals(attribName)){
                    gpResult.useHierarchy = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:Boolean.valueOf(jParser.getBooleanValue());
                }else if("outputLineType".equals(attribName)){
                    gpResult.outputLineType = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:NAOutputLine.get(jParser.getText());
                }else if("directionsLanguage".equals(attribName)){
                	gpResult.directionsLanguage = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:jParser.getText();
                }else if("directionsLengthUnits".equals(attribName)){
                    gpResult.directionsLengthUnit = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:DirectionsLengthUnit.get(jParser.getText());
                }else if("directionsTimeAttribute".equals(attribName)){
                	gpResult.directionsTimeAttributeName = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:jParser.getText();
                }else if("timeOfDay".equals(attribName)){
                    // getLongValue keeps the full millisecond range that an int could not hold.
                    gpResult.timeOfDay = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:Long.valueOf(jParser.getLongValue());
                }else if("timeOfDayUsage".equals(attribName)){
                    gpResult.timeOfDayUsage = (jParser.getCurrentToken()==JsonToken.VALUE_NULL)?null:NATimeOfDayUsage.get(jParser.getText());
                }else{
                    // Unknown fields are skipped: skipChildren jumps over a nested object or array
                    // and does nothing on a scalar, which keeps the loop aligned on field names.
                    jParser.skipChildren();
                }
            }
        }
        return gpResult;
    }
}
