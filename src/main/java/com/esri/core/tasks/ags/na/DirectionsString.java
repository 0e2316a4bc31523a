/*
 * Immutable pairing of a DirectionsStringType with its text: both fields are private, set once in
 * the constructor and never changed, and equals and hashCode use both.
 */
package com.esri.core.tasks.ags.na;

/**
 * @exclude
 * Specifies the format of text-based driving directions
 */
@Deprecated
public final class DirectionsString {

	private DirectionsStringType type;
	private String value;

	/**
	 * Creates a DirectionString instance.
	 * @param aType
	 *            The direction type.
	 * @param aString
	 *            The direction string.
	 */
	public DirectionsString(DirectionsStringType aType, String aString) {
		type = aType;
		value = aString;
	}

	/**
	 * Gets the direction type.
	 * @return The direction type.
	 */
	public DirectionsStringType getType() {
		return type;
	}

	/**
	 * Gets the direction string 
	 * @return The direction string.
	 */
	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The enum's hashCode is identity-based, so hash values can differ between runs, though
		// equal objects still agree within one run.
		result = prime * result + ((type == null) ? 0 : type.hashCode());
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
		DirectionsString other = (DirectionsString) obj;
		// Identity comparison is enough here because enum constants are singletons.
		if (type != other.type)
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
		return "DirectionsString [type=" + type + ", value=" + value + "]";
	}	
}
