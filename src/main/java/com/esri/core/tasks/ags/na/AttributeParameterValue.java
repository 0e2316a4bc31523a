/*
 * Holds one network attribute parameter setting as three strings: attribute name, parameter name
 * and value. An instance can be filled by the constructor, by the setters, or from a JSON object
 * read with a Jackson parser. fromJson walks the object's fields, copies the three known ones and
 * skips anything else, so the parser ends on the object's closing brace. equals and hashCode
 * compare all three strings and treat null as a value of its own, so two instances match only when
 * every field is equal or null on both sides.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.internal.util.JsonUtil;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Defines a value for a parameter for a network attribute. Used to specify
 * custom attribute values for the network analysis solve operations.
 * Attributes have parameters associated with them. For example, a cost
 * attribute has a "CostPerUnitTime" and a "CostPerUnitDistance" pair of
 * parameters that may be set to custom values.
 * 
 */
@Deprecated
public class AttributeParameterValue {
	/**
	 * All three fields start null and stay null unless set; nothing here validates or trims them.
	 */
	private String attributeName;
	private String parameterName;
	private String value;

	/**
	 * Creates an AttributeParameterValue object with null attribute name,
	 * parameter name and parameter value.
	 */
	public AttributeParameterValue() {
	}
	
	/**
	 * Copies the three arguments as given, nulls included.
	 */
	public AttributeParameterValue(String aAttributeName, String aParameterName, String aParamterValue) {
	    attributeName = aAttributeName;
	    parameterName = aParameterName;
	    value = aParamterValue;
	}
	
	/**
	 * Gets the network attribute name.
	 * @return the network attribute name.
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Sets the network attribute name.
	 * @param aAttributeName The name of the network attribute.
	 */
	public void setAttributeName(String aAttributeName) {
		this.attributeName = aAttributeName;
	}

	/**
	 * Gets the parameter name.
	 * @return the parameter name.
	 */
	public String getParameterName() {
		return parameterName;
	}

	/**
	 * Sets the parameter name.
	 * @param aParamterName The parameter name.
	 */
	public void setParamterName(String aParamterName) {
		this.parameterName = aParamterName;
	}

	/**
	 * Gets the parameter value.
	 * @return the parameter value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the parameter value.
	 * @param aParamterValue The parameter value.
	 */
	public void setValue(String aParamterValue) {
		this.value = aParamterValue;
	}
	
	/**
	 * @exclude
	 * 
	 * Parses the attribute parameter value parameters from the json.
	 * 
	 * @param jsonParser The parser from which to read the values.
	 * @return An instance of AttributeParameterValue with the values read from the JSON.
	 * @throws Exception
	 * 
	 */
	public static AttributeParameterValue fromJson(JsonParser jsonParser) throws Exception {
		AttributeParameterValue aparamval = null;
	    // When JsonUtil.isObjectStart rejects the parser's position, no fields are read and null
	    // is returned, so callers must handle a null result.
	    if (JsonUtil.isObjectStart(jsonParser))
	    {
	    	aparamval = new AttributeParameterValue();
	    	// Each pass starts on a field name, and the loop stops at the object's END_OBJECT,
	    	// which is where the parser is left.
	    	while (jsonParser.nextToken() != JsonToken.END_OBJECT)
	    	{
	    		String attribute = jsonParser.getCurrentName();

	            // Moves from the field name onto its value so that getText below reads the value,
	            // not the name.
	            jsonParser.nextToken();

	            if ("attributeName".equals(attribute))
	            {
	            	aparamval.attributeName = jsonParser.getText();	       
	            }
	            else if ("parameterName".equals(attribute))
	            {
	            	aparamval.parameterName = jsonParser.getText();	       
	            }
	            else if ("value".equals(attribute))
	            {
	            	// getText returns the token's text, so a numeric JSON value such as 5 is
	            	// stored as the string "5".
	            	aparamval.value = jsonParser.getText();	       
	            }	            
	            else
	            {
	                // Unknown fields are skipped whole: for an object or array value skipChildren
	                // jumps to its matching end, and for a scalar it does nothing, so the next
	                // nextToken lands on the next field name. For example,
	                // {"attributeName":"Time","extra":{"a":1},"value":"2"} fills attributeName and
	                // value and leaves parameterName null.
	                jsonParser.skipChildren();
	            }		
	    	}
	    }
		return aparamval;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field contributes 0, which matches equals treating two nulls as equal, so equal
		// objects always hash alike.
		result = prime * result + ((attributeName == null) ? 0 : attributeName.hashCode());
		result = prime * result + ((parameterName == null) ? 0 : parameterName.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a plain
		// AttributeParameterValue, even with the same three strings.
		if (getClass() != obj.getClass())
			return false;
		AttributeParameterValue other = (AttributeParameterValue) obj;
		if (attributeName == null) {
			if (other.attributeName != null)
				return false;
		} else if (!attributeName.equals(other.attributeName))
			return false;
		if (parameterName == null) {
			if (other.parameterName != null)
				return false;
		} else if (!parameterName.equals(other.parameterName))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

}
