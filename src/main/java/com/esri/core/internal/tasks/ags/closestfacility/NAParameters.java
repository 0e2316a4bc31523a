/*
 * Base for network analysis parameter sets. It holds barriers, attribute parameter values,
 * impedance and restriction settings, output flags and spatial reference, and turns them into the
 * common part of a request map. Subclasses such as ClosestFacilityParameters call
 * buildBaseRequestParams first and add their own keys, and reuse parseStringArray and
 * parseDoubleArray when reading service descriptions. Fields are protected so a subclass's
 * fromJson can assign them directly.
 */
package com.esri.core.internal.tasks.ags.closestfacility;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.tasks.ags.na.AttributeParameterValue;
import com.esri.core.tasks.ags.na.NAFeatures;
import com.esri.core.tasks.ags.na.NAOutputLine;
import com.esri.core.tasks.ags.na.UTurnRestriction;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A base class for network analysis parameters consisting of all the common parameters shared by different analysis
 * tasks in Network Analyst extension of ArcGIS Server.
 * 
 * */

public abstract class NAParameters extends TaskParameters implements com.esri.core.internal.tasks.ags.e.c {
    private static final long serialVersionUID = 1L;

    /**
     * Point barriers are sent under the key barriers, while polyline and polygon barriers use
     * their own names; each is omitted when null.
     */
    protected NAFeatures pointBarriers= null;
    protected NAFeatures polylineBarriers= null;
    protected NAFeatures polygonBarriers= null;
    /**
     * Null omits the parameter; null entries inside the array are skipped during serialization.
     */
    protected AttributeParameterValue[] attributeParameterValues= null;
    protected boolean returnBarriers= false;
    protected boolean returnPolylineBarriers= false;
    protected boolean returnPolygonBarriers= false;
    /**
     * Only its numeric ID is sent, as outSR.
     */
    protected SpatialReference outSpatialReference= null;
    protected NAOutputLine outputLineType= NAOutputLine.SERVER_DEFAULT;
    protected String[] accumulateAttributeNames= null;
    protected String impedanceAttributeName= null;
    protected String[] restrictionAttributeNames= null;
    /**
     * Sent only when not SERVER_DEFAULT.
     */
    protected UTurnRestriction restrictUTurns= UTurnRestriction.SERVER_DEFAULT;
    /**
     * Boxed so null leaves useHierarchy out of the request.
     */
    protected Boolean useHierarchy= null;
    /**
     * Null omits the precision, but outputGeometryPrecisionUnits is sent regardless, starting at
     * UNKNOWN.
     */
    protected Double outputGeometryPrecision= null;
    protected Unit.EsriUnit outputGeometryPrecisionUnits= Unit.EsriUnit.UNKNOWN;
    protected boolean returnZ= false;


    /**
     * An instance of NAFeatures object that defines the point barriers used in the analysis.
     * 
     * @return point barriers used in the analysis.
     */
    public NAFeatures getPointBarriers() {
		return pointBarriers;
	}
    
    /**
     * An instance of NAFeatures object that defines the point barriers used in the analysis.
     * 
     * @param pointBarriers The point barriers used in the analysis.
     */
	public void setPointBarriers(NAFeatures pointBarriers) {
		this.pointBarriers = pointBarriers;
	}
	
	 /**
     * An instance of NAFeatures object that defines the polyline barriers used in the analysis.
     * 
     * @return NAFeatures used in the analysis.
     */
    public NAFeatures getPolylineBarriers() {
		return polylineBarriers;
	}
    
    /**
     * An instance of NAFeatures object that defines polyline barriers used in the analysis.
     * 
     * @param polylineBarriers NAFeatures used in the analysis.
     */
	public void setPolylineBarriers(NAFeatures polylineBarriers) {
		this.polylineBarriers = polylineBarriers;
	}
	
	 /**
     * An instance of NAFeatures object that defines the polygon barriers used in the analysis.
     * 
     * @return NAFeatures used in the analysis.
     */
	public NAFeatures getPolygonBarriers() {
		return polygonBarriers;
	}
	
	 /**
     * An instance of NAFeatures object that defines polygon barriers used in the analysis.
     * 
     * @param polygonBarriers NAFeatures used in the analysis.
     */
	public void setPolygonBarriers(NAFeatures polygonBarriers) {
		this.polygonBarriers = polygonBarriers;
	}
	
	  /**
     * Get the array of AttributeParameterValue objects that specify values for parameters in the dynamic restrictions being used in the analysis.
     * 
     * @return the array of AttributeParameterValue objects.
     */
	public AttributeParameterValue[] getAttributeParameterValues() {
		return attributeParameterValues;
	}
	
	 /**
     * Set the array of AttributeParameterValue objects that specify values for parameters in the dynamic restrictions being used in the analysis.
     * 
     * @param attributeParameterValues The array of AttributeParameterValue objects.
     */
	public void setAttributeParameterValues(
			AttributeParameterValue[] attributeParameterValues) {
		this.attributeParameterValues = attributeParameterValues;
	}
	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the barriers should be output.</p>
     * @return true or false.
     */
	public boolean isReturnBarriers() {
		return returnBarriers;
	}
	
	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the barriers should be output.</p>
     * @param returnBarriers The value to set. The default value is false.
     */
	public void setReturnBarriers(boolean returnBarriers) {
		this.returnBarriers = returnBarriers;
	}
	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the polyline barriers should be output.</p>
     * @return true or false.
     */
	public boolean isReturnPolylineBarriers() {
		return returnPolylineBarriers;
	}
	
	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the polyline barriers should be output.</p>
     * @param returnPolylineBarriers  The value to set. The default value is false.
     */
	public void setReturnPolylineBarriers(boolean returnPolylineBarriers) {
		this.returnPolylineBarriers = returnPolylineBarriers;
	}
	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the polygon barriers should be output.</p>
     * @return true or false.
     */
	public boolean isReturnPolygonBarriers() {
		return returnPolygonBarriers;
	}
	
	/**
     * Domain: true | false
     * <p>Default value is false.</p>
     * <p>Specifies whether the polygon barriers should be output.</p>
     * @param returnPolygonBarriers The value to set. The default value is false.
     */
	public void setReturnPolygonBarriers(boolean returnPolygonBarriers) {
		this.returnPolygonBarriers = returnPolygonBarriers;
	}
	/**
     * Gets the spatial reference of the solve result features.
     * 
     * @return outSpatialReference The spatial reference value.
     */
	public SpatialReference getOutSpatialReference() {
		return outSpatialReference;
	}
	/**
     * Sets the spatial reference of the solve result features.
     * 
     * @param outSpatialReference The spatial reference value.
     */
	public void setOutSpatialReference(SpatialReference outSpatialReference) {
		this.outSpatialReference = outSpatialReference;
	}
	 /**
     * Get the output geometry for the returned route objects.
     * 
     * @return outputLineType restriction type.
     */
	public NAOutputLine getOutputLineType() {
		return outputLineType;
	}
	
	/**
     * Set the output geometry for the returned route objects.
     * 
     * @param outputLineType restriction type.
     */
	public void setOutputLineType(NAOutputLine outputLineType) {
		this.outputLineType = outputLineType;
	}
	/**
     * gets the cost attributes to be accumulated.
     * 
     * @return array of accumulate attribute names selected.
     */
	public String[] getAccumulateAttributeNames() {
		return accumulateAttributeNames;
	}
    /**
     * sets the cost attributes to be accumulated.
     * 
     * @param accumulateAttributeNames array of accumulate attribute names selected.
     */
	public void setAccumulateAttributeNames(String[] accumulateAttributeNames) {
		this.accumulateAttributeNames = accumulateAttributeNames;
	}
	/**
     * Get the cost attribute to be used as impedance.
     * 
     * @return The impedance attribute name selected.
     */
	public String getImpedanceAttributeName() {
		return impedanceAttributeName;
	}
    /**
     * Set the cost attribute to be used as impedance.
     * 
     * @param impedanceAttributeName The impedance attribute name to select.
     */
	public void setImpedanceAttributeName(String impedanceAttributeName) {
		this.impedanceAttributeName = impedanceAttributeName;
	}
	 /**
     * List of restrictions.
     * Values that can be used with this parameter are based on the network dataset used by the service.
     * 
     * @return The restriction attribute names selected.
     */
	public String[] getRestrictionAttributeNames() {
		return restrictionAttributeNames;
	}
    /**
     * List of restrictions.
     * Values that can be used with this parameter are based on the network dataset used by the service.
     *
     * @param restrictionAttributeNames The restriction attribute names to select.
     */
	public void setRestrictionAttributeNames(String[] restrictionAttributeNames) {
		this.restrictionAttributeNames = restrictionAttributeNames;
	}

    /**
     * Specify how U-Turns should be handled at junctions.
     *
     * @return The u turn restriction rule.
     */
	public UTurnRestriction getRestrictUTurns() {
		return restrictUTurns;
	}

    /**
     * Specify how U-Turns should be handled at junctions.
     *
     * @param restrictUTurns The u turn restriction rule.
     */
	public void setRestrictUTurns(UTurnRestriction restrictUTurns) {
		this.restrictUTurns = restrictUTurns;
	}

    /**
     * Specifies whether to use the route solver hierarchy.
     * @return true or false.
     */
	public Boolean getUseHierarchy() {
		return useHierarchy;
	}

    /**
     * Specifies whether to use the route solver hierarchy.
     * @param useHierarchy The value to set. If null, the server default is used.
     */
	public void setUseHierarchy(Boolean useHierarchy) {
		this.useHierarchy = useHierarchy;
	}

    /**
     * The precision of the output geometry after generalization.
     *
     * @return The output geometry precision.
     */
	public Double getOutputGeometryPrecision() {
		return outputGeometryPrecision;
	}

    /**
     * The precision of the output geometry after generalization.
     *
     * @param outputGeometryPrecision The output geometry precision.
     */
	public void setOutputGeometryPrecision(Double outputGeometryPrecision) {
		this.outputGeometryPrecision = outputGeometryPrecision;
	}

    /**
     * Specify the units for outputGeometryPrecision. If outputGeometryPrecision is not specified, output geometry is not generalized and this parameter is ignored.
     *
     * @return outputGeometryPrecisionUnits.
     */
	public Unit.EsriUnit getOutputGeometryPrecisionUnits() {
		return outputGeometryPrecisionUnits;
	}

    /**
     * Specify the units for outputGeometryPrecision. If outputGeometryPrecision is not specified, output geometry is not generalized and this parameter is ignored.
     *
     * @param outputGeometryPrecisionUnits Precision units.
     */
	public void setOutputGeometryPrecisionUnits(
			Unit.EsriUnit outputGeometryPrecisionUnits) {
		this.outputGeometryPrecisionUnits = outputGeometryPrecisionUnits;
	}
	/**
     * Gets the returnZ property.
     *
     * @return The returnZ property.
     */
	public boolean isReturnZ() {
		return returnZ;
	}

    /**
     * Sets the returnZ property. The default is false. If true, Z values will be included in the results if the features hav
     * them. Note that 3D geometries are always returned with Z values whether or not this parameter is true.
     *
     * @param returnZ true or false.
     */
	public void setReturnZ(boolean returnZ) {
		this.returnZ = returnZ;
	}
	
    /**
     * Builds an insertion-ordered map of the shared parameters: the three barrier return flags,
     * precision units and returnZ are always present, other entries only when set. Subclasses put
     * their own entries into the returned map afterwards, so their keys follow these.
     */
    protected Map<String,String> buildBaseRequestParams() throws Exception{
        Map<String,String> params = new LinkedHashMap<String, String>();

        if (pointBarriers != null)
            params.put("barriers", pointBarriers.toJson());

        if (polylineBarriers != null)
            params.put("polylineBarriers", polylineBarriers.toJson());

        if (polygonBarriers != null)
            params.put("polygonBarriers", polygonBarriers.toJson());

        // Written by hand as a JSON array of objects with attributeName, parameterName and value.
        // Example: one entry with attribute A, parameter P and value 10 gives
        // [{"attributeName":"A","parameterName":"P","value":"10"}]; an empty array, or one holding
        // only nulls, still sends [].
        if (attributeParameterValues != null){
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jGenerator = JsonUtil.createJsonGenerator(stringWriter);

            jGenerator.writeStartArray();
            for (AttributeParameterValue attrParamValue : attributeParameterValues){
                if(attrParamValue==null){
                    continue;
                }
                jGenerator.writeStartObject();
                jGenerator.writeStringField("attributeName",attrParamValue.getAttributeName());
                jGenerator.writeStringField("parameterName",attrParamValue.getParameterName());
                jGenerator.writeStringField("value", attrParamValue.getValue());
                jGenerator.writeEndObject();

            }
            jGenerator.writeEndArray();

            // Closing the generator flushes its output into the StringWriter, so the text is read
            // only after this call.
            jGenerator.close();

            params.put("attributeParameterValues", stringWriter.toString());
        }
        params.put("returnBarriers", Boolean.toString(returnBarriers));

        params.put("returnPolylineBarriers", Boolean.toString(returnPolylineBarriers));

        params.put("returnPolygonBarriers", Boolean.toString(returnPolygonBarriers));

        // Any non-null spatial reference is sent, whatever its ID; only null omits outSR.
        if (outSpatialReference != null)
            params.put("outSR",Integer.toString(outSpatialReference.getID()));

        // Names are joined with a comma separator; an empty array is treated like null.
        if ((accumulateAttributeNames!=null) && (accumulateAttributeNames.length>0))
            params.put("accumulateAttributeNames",StringUtil.join(accumulateAttributeNames, ","));

        if ((impedanceAttributeName!=null) && (impedanceAttributeName.length()>0))
            params.put("impedanceAttributeName", impedanceAttributeName);

        if ((restrictionAttributeNames!=null) && (restrictionAttributeNames.length>0))
            params.put("restrictionAttributeNames",StringUtil.join(restrictionAttributeNames, ","));

        if (restrictUTurns!=null && restrictUTurns!=UTurnRestriction.SERVER_DEFAULT)
            params.put("restrictUTurns",restrictUTurns.toString());

        if (useHierarchy!=null)
            params.put("useHierarchy",useHierarchy.toString());

        if (outputGeometryPrecision!=null)
            params.put("outputGeometryPrecision", outputGeometryPrecision.toString());

        // Always sent as the enum's toString text, even when outputGeometryPrecision is null.
        params.put("outputGeometryPrecisionUnits", outputGeometryPrecisionUnits.toString());

        params.put("returnZ", Boolean.toString(returnZ));

        return params;
    }

    /**
     * Expects the parser on the value token. For START_ARRAY it collects each element's text and
     * leaves the parser on END_ARRAY; any other token is not consumed and yields null. An empty
     * array also yields null, so callers cannot tell [] from a missing value. Example: ["a","b"]
     * gives a two-element array.
     */
    public static String[] parseStringArray(JsonParser jParser) throws Exception{
        String[] strValues=null;

        ArrayList<String> valList = new ArrayList<String>();
        if (jParser.getCurrentToken() == JsonToken.START_ARRAY) {
            while (jParser.nextToken() != JsonToken.END_ARRAY){
                // getText returns numbers and booleans as text too, so [1,true] becomes
                // {"1","true"}.
                valList.add(jParser.getText());
            }
        }
        strValues = (valList.isEmpty())?null:valList.toArray(new String[valList.size()]);

        return strValues;
    }

    /**
     * Same contract as parseStringArray, but each element is read with getDoubleValue, so an
     * integer element such as 5 becomes 5.0.
     */
    public static Double[] parseDoubleArray(JsonParser jParser) throws Exception{
        Double[] numValues=null;

        ArrayList<Double> valList = new ArrayList<Double>();
        if (jParser.getCurrentToken() == JsonToken.START_ARRAY) {
            while (jParser.nextToken() != JsonToken.END_ARRAY){
                valList.add(Double.valueOf(jParser.getDoubleValue()));
            }
        }
        numValues = (valList.isEmpty())?null:valList.toArray(new Double[valList.size()]);

        return numValues;
    }

	@Override
	public boolean validate() {
		// No field is required at this level, so unlike IdentifyParameters.validate nothing is
		// rejected before a request map is built.
		return true;
	}
}
