/*
 * Holds one feature found by an identify request, filled by fromJson from a JSON object in the
 * response and read through getters. fromJson reads layerId as an int and reads layerName, value
 * and displayFieldName as text. It turns the attributes object into a name-to-text map, parses
 * geometry through JsonParserUtil and skips every other key. equals, hashCode and toString all use
 * the same six fields.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.JsonParserUtil;
import com.esri.core.io.EsriServiceException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * <pre>
 * 
 * Represents the result of an identify operation on a layer of a map service.
 * 
 * LayerName : The name of the layer.
 * LayerId   : The id of the layer.
 * Value : The value of the identified feature.
 * DisplayFieldName : The name of the field representing the feature. 
 * Geometry : Geometry of the feature.
 * Attributes : the field name - value pairs.
 * 
 * Attribute values are represented in string format.
 * 
 * </pre>
 */
@Deprecated
public class IdentifyResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private so code in this package can set them; a key missing from the JSON leaves 0
	 * for layerId and null for the others.
	 */
	int layerId;
	String layerName;
	String displayFieldName;
	Object value;
	Map<String,Object> attributes;
	Geometry geometry;

	/**
	 * Package-private, so code outside this package gets instances only from fromJson.
	 */
	IdentifyResult() {
	}

	/**
	 * @return the geometry of the identified feature
	 */
	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * @return the layerId
	 */
	public int getLayerId() {
		return layerId;
	}

	/**
	 * @return the layerName
	 */
	public String getLayerName() {
		return layerName;
	}

	/**
	 * @return the layer value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the fieldName of the layer.
	 */
	public String getDisplayFieldName() {
		return displayFieldName;
	}

	/**
	 * @return a map of field names to attribute values.
	 */
	public Map<String, Object> getAttributes() {
		// Null when the JSON had no attributes key; otherwise it is the stored map itself.
		return attributes;
	}

	public static IdentifyResult fromJson(JsonParser jParser) throws Exception {		
		if (!JsonParserUtil.isObjectStart(jParser))
			throw new EsriServiceException("This identify result cannot be parsed.");

		IdentifyResult ret = new IdentifyResult();

		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String name = jParser.getCurrentName();
			jParser.nextToken();

			if ("layerId".equals(name)) {
				// Requires a numeric token; getIntValue on a string value throws instead of
				// converting it.
				ret.layerId = jParser.getIntValue();
			} else if ("layerName".equals(name)) {
				ret.layerName = jParser.getText();
			} else if ("value".equals(name)) {
				// The value is stored as text whatever its JSON type, so a numeric 42 becomes the
				// String "42" and equals only another "42".
				ret.value = jParser.getText();
			} else if ("displayFieldName".equals(name)) {
				ret.displayFieldName = jParser.getText();
			} else if ("attributes".equals(name)) {
				// A new map is built for each attributes key, so a repeated key replaces the
				// earlier map instead of merging into it.
				HashMap<String, Object> attr = new HashMap<String, Object>();
				while (jParser.nextToken() != JsonToken.END_OBJECT) {
					String fieldName = jParser.getCurrentName();
					jParser.nextToken();
					// Every attribute value is taken as text, so the map's Object values are
					// Strings; {"POP":1200} gives POP -> "1200".
					String fieldValue = jParser.getText();
					attr.put(fieldName, fieldValue);
				}
				ret.attributes = attr;
			} else if ("geometry".equals(name)) {
				ret.geometry = JsonParserUtil.parseGeometry(jParser);
			} else {
				// Skipping the children of unknown keys keeps the loop aligned on the next
				// top-level key.
				jParser.skipChildren();
				continue;
			}
		}

		return ret;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the fields with multiplier 31, and each null field adds 0, so hashing never throws
		// on missing values.
		result = prime * result
				+ ((attributes == null) ? 0 : attributes.hashCode());
		result = prime
				* result
				+ ((displayFieldName == null) ? 0 : displayFieldName.hashCode());
		result = prime * result
				+ ((geometry == null) ? 0 : geometry.hashCode());
		result = prime * result + layerId;
		result = prime * result
				+ ((layerName == null) ? 0 : layerName.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IdentifyResult other = (IdentifyResult) obj;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		if (displayFieldName == null) {
			if (other.displayFieldName != null)
				return false;
		} else if (!displayFieldName.equals(other.displayFieldName))
			return false;
		if (geometry == null) {
			if (other.geometry != null)
				return false;
		} else if (!geometry.equals(other.geometry))
			return false;
		// layerId is compared as an int, so a result missing the key and one with layerId 0 match
		// on this field.
		if (layerId != other.layerId)
			return false;
		if (layerName == null) {
			if (other.layerName != null)
				return false;
		} else if (!layerName.equals(other.layerName))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("IdentifyResult [layerId=");
		sb.append(layerId);
		sb.append(", layerName=");
		sb.append(layerName);
		sb.append(", value=");
		sb.append(value);
		sb.append(", displayFieldName=");
		sb.append(displayFieldName);
		sb.append(", attributes=");
		sb.append(attributes);
		sb.append(", geometry=");
		sb.append(geometry);
		sb.append("]");
		return sb.toString();
	}

}
