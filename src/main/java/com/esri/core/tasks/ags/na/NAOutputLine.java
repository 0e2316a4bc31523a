package com.esri.core.tasks.ags.na;

/**
 * Defines the line geometry returned with the response. Possible values are: <br>
 * 
 * NONE no line geometry is returned <br>
 * STRAIGHT straight lines connecting the stops in the route are returned <br>
 * TRUE_SHAPE the true shape of the route is returned <br>
 * TRUE_SHAPE_WITH_MEASURE the true shape of the route is returned with measures.
 * Measures are hidden in the m values of the vertices of the returned route
 * geometry.
 */
@Deprecated
public enum NAOutputLine {
	/**
	 * no line geometry is returned
	 */
	NONE("esriNAOutputLineNone"),
	/**
	 * straight lines connecting the stops in the route are returned
	 */
	STRAIGHT("esriNAOutputLineStraight"),
	/**
	 * the true shape of the route is returned
	 */
	TRUE_SHAPE("esriNAOutputLineTrueShape"),
	/**
	 * the true shape of the route is returned with measures. Measures are
	 * hidden in the m values of the vertices of the returned route geometry.
	 */
	TRUE_SHAPE_WITH_MEASURE("esriNAOutputLineTrueShapeWithMeasure"),
	/**
	 * Server will use defined defaults 
	 */
	SERVER_DEFAULT("default");

	String mType;

	NAOutputLine(String type) {
		mType = type;
	}

	@Override
	public String toString() {
		return mType;
	}

	/**
	 * Gets the NAOutputLine type enum based on given string.
	 * @param type
	 * @return NAOutputLine enum, otherwise null
	 */
	public static NAOutputLine get(String type) {
		for (NAOutputLine value : NAOutputLine.values()) {
			if (value.mType.equals(type))
				return value;
		}

		return null;
	}
}
