package com.esri.core.tasks.ags.na;

/**
 * Defines the polygon geometry returned with the response. 
 */
@Deprecated
public enum NAOutputPolygon {

	/**
	 * no polygon geometry is returned
	 */
	NONE("esriNAOutputPolygonNone"), 
	/**
	 * simplified polygons are returned
	 */
	SIMPLIFIED("esriNAOutputPolygonSimplified"), 
	/**
	 * detailed polygons are returned
	 */	
	DETAILED("esriNAOutputPolygonDetailed"), 
	/**
	 * Server will use predefined defaults
	 */
	SERVER_DEFAULT("default");

	String mType;

	NAOutputPolygon(String type) {
		mType = type;
	}

    @Override
	public String toString() {
		return mType;
	}

	/**
	 * Gets the NAOutputPolygon type enum based on given string.
	 * @param type
	 * @return NAOutputPolygon type, otherwise null
	 */
	public static NAOutputPolygon get(String type) {
		for (NAOutputPolygon value : NAOutputPolygon.values()) {
			if (value.mType.equals(type))
				return value;
		}

		return null;
	}
}
