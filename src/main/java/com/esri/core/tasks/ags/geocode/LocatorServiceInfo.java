/*
 * Holds the metadata of a geocoding service, read once from its JSON description by fromJson and
 * then exposed through getters that return the stored lists and map themselves. fromJson walks the
 * top-level keys. The three field arrays are filled element by element through
 * LocatorFieldInfo.fromJson, singleLineAddressField and spatialReference are parsed from their
 * nested values, locatorProperties becomes a string map, and any other key is skipped. A key
 * absent from the JSON leaves its default: empty lists and map, and null for the single-line
 * field, description and spatial reference.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonParserUtil;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * 
 * <pre>
 * GeocodeServiceInfo describes the metadata of a geocoding service resource.
 * The metadata that is returned from the server includes the following attributes:
 *  
 * addressFields [LocatorFieldInfo] List of the address fields available for use when searching for input address parts.
 * singleLineAddressField [LocatorFieldInfo] The single input field that is advertised for the service, if any.
 * candidateFields [LocatorFieldInfo] List of the candidate address fields.
 * intersectionCandidateFields [LocatorFieldInfo] List of the candidate fields, if any, that are relevant to intersection locators.
 * locatorProperties [Attribute value string] Service configuration information.
 * ServiceDescription [String] The service's short description.
 * spatialReference [SpatialReference] The spatial reference in which the coordinates are returned from the geocoding service.
 * 
 * </pre>
 */
@Deprecated
public class LocatorServiceInfo {
	
	  /**
	   * The lists and the map start empty and are never reassigned, so callers can iterate them
	   * even when the service omits the key.
	   */
	  private List<LocatorFieldInfo> addressFields = new ArrayList<LocatorFieldInfo>();
	  private List<LocatorFieldInfo> candidateFields = new ArrayList<LocatorFieldInfo>();
	  private List<LocatorFieldInfo> intersectionCandidateFields = new ArrayList<LocatorFieldInfo>();
	  /**
	   * Stays null when the JSON has no singleLineAddressField key.
	   */
	  private LocatorFieldInfo singleLineAddressField = null;
	  private Map<String, String> locatorProperties = new HashMap<String, String>();
	  private String serviceDescription;
	  private SpatialReference spatialReference;
	  
	  public LocatorServiceInfo() {
	  }
	  
	  /**
	   * @return A human readable description of the geocode resource.
	   */
	  public String getServiceDescription() {
		  return serviceDescription;
	  }
	  
	  /**
	   * @return The list of address fields that can be used to locate an address as defined by the geocode resource.
	   */
	  public List<LocatorFieldInfo> getAddressFields() {
		  // Returns the stored list itself, so additions by the caller change this object.
		  return addressFields;
	  }
	  
	  /**
	   * @return If the geocoding resource supports single line addresses, this property describes the field that can be used to input a single line address.
	   */
	  public LocatorFieldInfo getSingleLineAddressField() {
		  return singleLineAddressField;
	  }
	  /**
	   * @return List of address fields that are of interest to the user and available to the candidate addresses for display purposes.
	   */
	  public List<LocatorFieldInfo> getCandidateFields() {
		return candidateFields;
	  }
	  /**
	   * @return If the geocoding resource is an intersection locator then this property describes the address fields that can be used for display purposes by the candidate addresses.
	   */
	  public List<LocatorFieldInfo> getIntersectionCandidateFields() {
		  return intersectionCandidateFields;
	  }
	  
	  /**
	   * @return The spatial reference in which the coordinates are returned from the geocoding service.
	   */
	  public SpatialReference getSpatialReference() {
		  return spatialReference;
	  }
	  
	  /**
	   * @return The geocode service may define some additional properties.
	   */
	  public Map<String,String> getLocatorProperties() {
		return locatorProperties;
	  }
	  
	  public static LocatorServiceInfo fromJson(JsonParser jParser)
			throws Exception {
		
		// The parser must be at the start of an object; otherwise parsing stops with
		// EsriServiceException before any field is read.
		if (!JsonParserUtil.isObjectStart(jParser))
			throw new EsriServiceException("This response cannot be parsed.");	
					        
		LocatorServiceInfo serviceInfo = new LocatorServiceInfo();

		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String name = jParser.getCurrentName();
			// After this step the parser is on the value, a START_ARRAY for the field lists, so an
			// inner loop's first nextToken lands on the first element or, for an empty array, on
			// END_ARRAY and the list stays empty.
			jParser.nextToken();

			if ("addressFields".equals(name)) {
				while (jParser.nextToken() != JsonToken.END_ARRAY) {
					// Each LocatorFieldInfo.fromJson call must leave the parser on the last token
					// of its element, so the next nextToken reaches the following element or the
					// closing bracket; an array of three objects yields three list entries in the
					// same order.
					serviceInfo.addressFields.add(LocatorFieldInfo.fromJson(jParser));
				}
			} else if ("singleLineAddressField".equals(name)) {
				serviceInfo.singleLineAddressField = LocatorFieldInfo.fromJson(jParser);
			} else if ("candidateFields".equals(name)) {
				while (jParser.nextToken() != JsonToken.END_ARRAY) {
					serviceInfo.candidateFields.add(LocatorFieldInfo.fromJson(jParser));
				}
			} else if ("intersectionCandidateFields".equals(name)) {
				while (jParser.nextToken() != JsonToken.END_ARRAY) {
					serviceInfo.intersectionCandidateFields.add(LocatorFieldInfo.fromJson(jParser));
				}
			} else if ("serviceDescription".equals(name)) {
				serviceInfo.serviceDescription = jParser.getText();
			} else if ("spatialReference".equals(name)) {
				serviceInfo.spatialReference = SpatialReference.fromJson(jParser);

			} else if ("locatorProperties".equals(name)) {
				// Every property value is stored with getText, so numeric or boolean values are
				// kept as their string form; a repeated name keeps the last value put.
				while (jParser.nextToken() != JsonToken.END_OBJECT) {
					String attributeName = jParser.getCurrentName();
					jParser.nextToken();
					String attributeValue = jParser.getText();
					serviceInfo.locatorProperties.put(attributeName, attributeValue);
				}
			} else {
				// Unknown keys are skipped together with their subtree, so names inside nested
				// objects are never taken for top-level keys.
				jParser.skipChildren();
				continue;
			}
		}
			
		return serviceInfo;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The label reads GeocodeServiceInfo, not this class's name, so text searches over this
		// output must use that label.
		sb.append("GeocodeServiceInfo [addressFields=");
		sb.append(addressFields);
		sb.append(", candidateFields=");
		sb.append(candidateFields);
		sb.append(", intersectionCandidateFields=");
		sb.append(intersectionCandidateFields);
		sb.append(", locatorProperties=");
		sb.append(locatorProperties);
		sb.append(", serviceDescription=");
		sb.append(serviceDescription);
		sb.append(", spatialReference=");
		sb.append(spatialReference);
		sb.append("]");
		return sb.toString();
	}
	
}
