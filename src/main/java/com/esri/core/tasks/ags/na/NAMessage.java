package com.esri.core.tasks.ags.na;

import com.esri.core.internal.util.c;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Type and description pair describing a message returned by the service.
 */
@Deprecated
public class NAMessage {
	private int type;
	private String description;

	/**
	 * Default constructor of the class
	 */
	public NAMessage() {
		description = null;
	}

	/**
	 * Constructs message with type and description
	 * @param type
	 * @param description
	 */
	public NAMessage(int type, String description) {
		this.type = type;
		this.description = description;
	}

	/**
	 * Return the message type
	 * 
	 * @return type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Return the text description of the message
	 * @return description string
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Constructs the NAMessage from json object.
	 * @param jsonParser
	 * @return new instance of NAMessage, or null if the parser is not at an object
	 * @throws Exception e
	 */
	public static NAMessage fromJson(JsonParser jsonParser) throws Exception {
		if (!c.c(jsonParser))
			return null;

		NAMessage result = new NAMessage();
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

			String name = jsonParser.getCurrentName();
			jsonParser.nextToken();
			if ("type".equals(name)) {
				result.type = jsonParser.getIntValue();
			} else if ("description".equals(name)) {
				result.description = jsonParser.getText();

			} else { // unknown field, skip
				jsonParser.skipChildren();
			}
		}

		return result;
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        result = prime * result + type;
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
		NAMessage other = (NAMessage) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "NAMessage [type=" + type + ", description=" + description + "]";
	}

	
}
