/*
 * Parses one reverse-geocode JSON response into a map of address part names to their text, plus a
 * Point kept in the inherited location field. fromJson walks the object's top-level keys. It fills
 * addressFields from the nested "address" object, converts "location" through GeometryEngine, and
 * skips any other key along with its children. toString, hashCode and equals combine addressFields
 * with the location state held by the base class.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.internal.util.JsonParserUtil;
import com.esri.core.io.EsriServiceException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * <pre>
 *
 * Convenience class to collect the results of a reverse geocode operation (geocode from point to address).
 * A reverse geocode result holds a map of the decomposed address fields and a Point
 * for the location.
 *
 * The location is inherited from the base class LocatorResult.
 *
 * </pre>
 */
@Deprecated
public class LocatorReverseGeocodeResult extends LocatorResult {

	/**
	 * Describes the location's address parts and their values, e.g. Neighborhood->Aaa, City->LA etc.
	 */
	HashMap<String, String> addressFields = new HashMap<String, String>();

	public LocatorReverseGeocodeResult() {
	}

	/**
	 * Returns the stored map itself, so a caller's changes show up in this result and in its
	 * equals and hashCode.
	 */
	public Map<String, String> getAddressFields() {
		return addressFields;
	}
	
	/**
	 * @param jParser parsed geocode result
	 * @return LocatorReverseGeocodeResult
	 * @throws Exception
	 */
	public static LocatorReverseGeocodeResult fromJson(JsonParser jParser)
			throws Exception {
		LocatorReverseGeocodeResult ret = new LocatorReverseGeocodeResult();

		// A closed parser yields an empty result, with no address fields and no location, instead
		// of an exception.
		if (jParser.isClosed())
			return ret;

		if (!JsonParserUtil.isObjectStart(jParser))
			throw new EsriServiceException("This response cannot be parsed.");

		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String name = jParser.getCurrentName();
			// Moves from the key to its value, so each branch below starts on the value's first
			// token.
			jParser.nextToken();

			if ("address".equals(name)) {
				// Address values are read with getText, so numbers are stored as their text;
				// {"City":"LA"} adds City->LA to the map.
				while (jParser.nextToken() != JsonToken.END_OBJECT) {
					String fname = jParser.getCurrentName();
					jParser.nextToken();
					ret.addressFields.put(fname, jParser.getText());
				}
			} else if ("location".equals(name)) {
				ret.location = (Point) GeometryEngine.jsonToGeometry(jParser).getGeometry();
			} else {
				// Skips a nested object or array whole, so the loop's next token is the following
				// key; a scalar value needs no skipping.
				jParser.skipChildren();
				continue;
			}
		}

		return ret;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LocatorReverseGeocodeResult [addressFields=");
		sb.append(addressFields);
		sb.append(", location=[");
		// With no location the output ends in "location=[]]".
		if(this.location != null)
			sb.append(this.location.getX() + ", " + this.location.getY());
		sb.append("]]");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Folds this map's hash onto the base hash as 31 * base + map hash, with 0 for a null map.
		result = prime * result
				+ ((addressFields == null) ? 0 : addressFields.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocatorReverseGeocodeResult other = (LocatorReverseGeocodeResult) obj;
		if (addressFields == null) {
			if (other.addressFields != null)
				return false;
		} else if (!addressFields.equals(other.addressFields))
			return false;
		return true;
	}

}
