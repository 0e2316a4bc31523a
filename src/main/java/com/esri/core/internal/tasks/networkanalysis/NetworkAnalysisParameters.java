/*
 * Holds the settings shared by network analysis solves (barriers, attribute parameters, output
 * geometry options, and the impedance and restriction attributes) and turns them into request
 * parameters for subclasses. A subclass calls getBaseRequestParams first and appends its own
 * entries to the returned map. Its fromJson can use parseStringArray and parseDoubleArray to read
 * JSON arrays positioned at the current token. Optional values are sent only when set, while the
 * return flags, returnZ and the precision units are always sent. The fields are protected so that
 * subclass parsers can assign them directly.
 */
package com.esri.core.internal.tasks.networkanalysis;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit.EsriUnit;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.internal.util.TextUtil;
import com.esri.core.tasks.ags.na.AttributeParameterValue;
import com.esri.core.tasks.ags.na.NAFeatures;
import com.esri.core.tasks.ags.na.NAOutputLine;
import com.esri.core.tasks.ags.na.UTurnRestriction;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class NetworkAnalysisParameters extends TaskParameters
{
	private static final long serialVersionUID = 1L;

	/**
	 * Three barrier sets, each sent under its own key through NAFeatures.toJson when non-null.
	 */
	protected NAFeatures barriers;
	protected NAFeatures polylineBarriers;
	protected NAFeatures polygonBarriers;

	protected AttributeParameterValue[] attributeParameterValues;

	/**
	 * Sent on every call as "true" or "false", and false by default.
	 */
	protected boolean returnBarriers;
	protected boolean returnPolylineBarriers;
	protected boolean returnPolygonBarriers;

	/**
	 * Only its ID reaches the request, under the key outSR.
	 */
	protected SpatialReference outputSpatialReference;

	protected NAOutputLine outputLineType;

	protected String[] accumulateAttributeNames;

	protected String impedanceAttributeName;
	protected String[] restrictionAttributeNames;
	protected UTurnRestriction restrictUTurns;
	/**
	 * Boxed so that null leaves the key out of the request, while false is still sent as "false".
	 */
	protected Boolean useHierarchy;

	/**
	 * A null precision is left out, but the units are sent regardless.
	 */
	protected Double outputGeometryPrecision;
	protected EsriUnit outputGeometryPrecisionUnits;

	protected boolean returnZ;

	public NetworkAnalysisParameters()
	{
		barriers = polylineBarriers = polygonBarriers = null;

		attributeParameterValues = null;

		returnBarriers = false;
		returnPolylineBarriers = false;
		returnPolygonBarriers = false;

		outputSpatialReference = null;

		outputLineType = null;

		accumulateAttributeNames = null;

		impedanceAttributeName = null;
		restrictionAttributeNames = null;
		restrictUTurns = null;
		useHierarchy = null;

		outputGeometryPrecision = null;
		// UNKNOWN is still sent as outputGeometryPrecisionUnits, because that key has no null
		// check.
		outputGeometryPrecisionUnits = EsriUnit.UNKNOWN;
		returnZ = false;
	}

	public NAFeatures getBarriers()
	{
		return barriers;
	}

	public void setBarriers(NAFeatures barriers)
	{
		this.barriers = barriers;
	}

	public NAFeatures getPolylineBarriers()
	{
		return polylineBarriers;
	}

	public void setPolylineBarriers(NAFeatures polylineBarriers)
	{
		this.polylineBarriers = polylineBarriers;
	}

	public NAFeatures getPolygonBarriers()
	{
		return polygonBarriers;
	}

	public void setPolygonBarriers(NAFeatures polygonBarriers)
	{
		this.polygonBarriers = polygonBarriers;
	}

	public AttributeParameterValue[] getAttributeParameterValues()
	{
		return attributeParameterValues;
	}

	public void setAttributeParameterValues(AttributeParameterValue[] attributeParameterValues)
	{
		this.attributeParameterValues = attributeParameterValues;
	}

	public boolean isReturnBarriers()
	{
		return returnBarriers;
	}

	public void setReturnBarriers(boolean returnBarriers)
	{
		this.returnBarriers = returnBarriers;
	}

	public boolean isReturnPolylineBarriers()
	{
		return returnPolylineBarriers;
	}

	public void setReturnPolylineBarriers(boolean returnPolylineBarriers)
	{
		this.returnPolylineBarriers = returnPolylineBarriers;
	}

	public boolean isReturnPolygonBarriers()
	{
		return returnPolygonBarriers;
	}

	public void setReturnPolygonBarriers(boolean returnPolygonBarriers)
	{
		this.returnPolygonBarriers = returnPolygonBarriers;
	}

	public SpatialReference getOutputSpatialReference()
	{
		return outputSpatialReference;
	}

	public void setOutputSpatialReference(SpatialReference outputSpatialReference)
	{
		this.outputSpatialReference = outputSpatialReference;
	}

	public NAOutputLine getOutputLineType()
	{
		return outputLineType;
	}

	public void setOutputLineType(NAOutputLine outputLineType)
	{
		this.outputLineType = outputLineType;
	}

	public String[] getAccumulateAttributeNames()
	{
		return accumulateAttributeNames;
	}

	public void setAccumulateAttributeNames(String[] accumulateAttributeNames)
	{
		this.accumulateAttributeNames = accumulateAttributeNames;
	}

	public String getImpedanceAttributeName()
	{
		return impedanceAttributeName;
	}

	public void setImpedanceAttributeName(String impedanceAttributeName)
	{
		this.impedanceAttributeName = impedanceAttributeName;
	}

	public String[] getRestrictionAttributeNames()
	{
		return restrictionAttributeNames;
	}

	public void setRestrictionAttributeNames(String[] restrictionAttributeNames)
	{
		this.restrictionAttributeNames = restrictionAttributeNames;
	}

	public UTurnRestriction getRestrictUTurns()
	{
		return restrictUTurns;
	}

	public void setRestrictUTurns(UTurnRestriction restrictUTurns)
	{

		this.restrictUTurns = restrictUTurns;
	}

	public Boolean getUseHierarchy()
	{
		return useHierarchy;
	}

	public void setUseHierarchy(Boolean useHierarchy)
	{
		this.useHierarchy = useHierarchy;
	}

	public Double getOutputGeometryPrecision()
	{
		return outputGeometryPrecision;
	}

	public void setOutputGeometryPrecision(Double outputGeometryPrecision)
	{
		this.outputGeometryPrecision = outputGeometryPrecision;
	}

	public EsriUnit getOutputGeometryPrecisionUnits()
	{
		return outputGeometryPrecisionUnits;
	}

	public void setOutputGeometryPrecisionUnits(EsriUnit outputGeometryPrecisionUnit)
	{
		this.outputGeometryPrecisionUnits = outputGeometryPrecisionUnit;
	}

	public boolean isReturnZ()
	{
		return returnZ;
	}

	public void setReturnZ(boolean returnZ)
	{
		this.returnZ = returnZ;
	}

	/**
	 * Accepts every combination of settings; nothing is checked before the request is built.
	 */
	@Override
	public boolean validate()
	{
		return true;
	}

	/**
	 * Builds a new insertion-ordered map on each call, so two calls give two independent maps and
	 * a subclass may add to the returned one freely.
	 */
	protected Map<String, String> getBaseRequestParams() throws Exception
	{
		Map<String, String> params = new LinkedHashMap<String, String>();

		if (barriers != null)
			params.put("barriers", barriers.toJson());

		if (polylineBarriers != null)
			params.put("polylineBarriers", polylineBarriers.toJson());

		if (polygonBarriers != null)
			params.put("polygonBarriers", polygonBarriers.toJson());

		// Written by hand as a JSON array of objects holding attributeName, parameterName and
		// value. Null elements are skipped, so an array that holds only nulls sends "[]".
		if (attributeParameterValues != null)
		{
			StringWriter outWriter = new StringWriter();
			JsonGenerator gen = JsonUtil.createJsonGenerator(outWriter);
			gen.writeStartArray();

			for (AttributeParameterValue obj : attributeParameterValues)
			{
				if (obj != null)
				{
					gen.writeStartObject();
					gen.writeStringField("attributeName", obj.getAttributeName());
					gen.writeStringField("parameterName", obj.getParameterName());
					gen.writeStringField("value", obj.getValue());
					gen.writeEndObject();
				}
			}

			gen.writeEndArray();
			// Closing the generator flushes its buffered output into the writer before toString
			// reads it.
			gen.close();

			params.put("attributeParameterValues", outWriter.toString());
		}

		params.put("returnBarriers", Boolean.toString(returnBarriers));
		params.put("returnPolylineBarriers", Boolean.toString(returnPolylineBarriers));
		params.put("returnPolygonBarriers", Boolean.toString(returnPolygonBarriers));

		// Only getID is sent, so a reference with ID 4326 becomes outSR=4326.
		if (outputSpatialReference != null)
			params.put("outSR", Integer.toString(outputSpatialReference.getID()));

		// A zero-length array is left out like null; otherwise the names are joined with commas,
		// so {"Miles","Minutes"} becomes "Miles,Minutes".
		if (accumulateAttributeNames != null && accumulateAttributeNames.length > 0)
			params.put("accumulateAttributeNames", TextUtil.join(accumulateAttributeNames, ","));

		if (impedanceAttributeName != null && impedanceAttributeName.length() > 0)
			params.put("impedanceAttributeName", impedanceAttributeName);

		if (restrictionAttributeNames != null && restrictionAttributeNames.length > 0)
			params.put("restrictionAttributeNames", TextUtil.join(restrictionAttributeNames, ","));

		if (restrictUTurns != null)
			params.put("restrictUTurns", restrictUTurns.toString());

		if (useHierarchy != null)
			params.put("useHierarchy", useHierarchy.toString());

		if (outputGeometryPrecision != null)
			params.put("outputGeometryPrecision", outputGeometryPrecision.toString());

		params.put("outputGeometryPrecisionUnits", outputGeometryPrecisionUnits.toString());

		params.put("returnZ", Boolean.toString(returnZ));

		return params;
	}

	/**
	 * Expects the parser to sit on the value token. An array's elements are read with getText up
	 * to the closing bracket, which leaves the parser on END_ARRAY. Any other token is not
	 * consumed and gives null, as does an empty array.
	 */
	public static String[] parseStringArray(JsonParser jp) throws Exception
	{
		String[] result = null;

		List<String> stringList = new ArrayList<String>();

		if (jp.getCurrentToken() == JsonToken.START_ARRAY)
		{
			while (jp.nextToken() != JsonToken.END_ARRAY)
			{
				stringList.add(jp.getText());
			}
		}

		result = stringList.isEmpty() ? null : stringList.toArray(new String[stringList.size()]);

		return result;
	}

	/**
	 * Works like parseStringArray but reads each element with getDoubleValue, so [1, 2.5] gives
	 * {1.0, 2.5}.
	 */
	public static Double[] parseDoubleArray(JsonParser jp) throws Exception
	{
		Double[] result = null;

		List<Double> doubleList = new ArrayList<Double>();

		if (jp.getCurrentToken() == JsonToken.START_ARRAY)
		{
			while (jp.nextToken() != JsonToken.END_ARRAY)
			{
				doubleList.add(jp.getDoubleValue());
			}
		}

		result = doubleList.isEmpty() ? null : doubleList.toArray(new Double[doubleList.size()]);

		return result;
	}
}
