/*
 * Holds the inputs of an identify request (a geometry, the map extent, image size and DPI, a layer
 * selection and output flags) and serializes them into the query parameters the identify endpoint
 * expects. IdentifyTask calls validate once at construction and generateRequestParams each time it
 * executes. The setters only assign references, so changes made after construction still reach
 * later requests. Defaults send JSON format, a tolerance of 5 pixels, geometry without Z or M
 * values, and all layers.
 */
package com.esri.core.internal.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

/**
 * The input parameters used by the IdentifyTask to identify a location and
 * return a set of identifying attribute values.
 * 
 * @see IdentifyTask#executeIdentify()
 */
public class IdentifyParameters extends TaskParameters {

	/**
	 * Layers not specified. All layers are queried.
	 */
	public final static int LAYERS_ALL = 0;

	/**
	 * Layers not specified. Only the layers that are currently visible will be
	 * queried.
	 */
	public final static int LAYERS_VISIBLE = 1;

	/**
	 * Layers not specified. Top most layer is queried.
	 */
	public final static int LAYERS_TOP = 2;

	private static final long serialVersionUID = 1L;
	/**
	 * Request parameter names used as keys by generateRequestParams.
	 */
	private static final String TOLERANCE = "tolerance";
	private static final String MAP_EXTENT = "mapExtent";
	private static final String SR = "sr";
	private static final String GEOMETRY = "geometry";
	private static final String GEOMETRY_TYPE = "geometryType";
	private static final String RETURN_GEOMETRY = "returnGeometry";
	private static final String LAYER_DEFS = "layerDefs";
	private static final String RETURN_Z = "returnZ";
	private static final String RETURN_M = "returnM";
	String gdbVersion;

	/**
	 * Sent as the f parameter; nothing in this class changes it from json, the format
	 * executeIdentify parses.
	 */
	String format = "json";
	/**
	 * Expected to be LAYERS_ALL, LAYERS_VISIBLE or LAYERS_TOP; any other value falls back to all
	 * in generateRequestParams.
	 */
	int layerOption = 0;

	/**
	 * Width, height and dpi start at 0, which validate rejects, so all three must be set to
	 * positive values before IdentifyTask accepts these parameters.
	 */
	int width = 0;
	int height = 0;
	int dpi = 0;
	int tolerance = 5;
	boolean returnGeometry = true;
	/**
	 * Sent only when greater than 0.
	 */
	double maxAllowableOffset = 0;
	boolean returnZ = false;
	boolean returnM = false;
	/**
	 * Each entry becomes one string field of the layerDefs JSON object; a null or empty map sends
	 * nothing.
	 */
	HashMap<String, String> layerDefs = new HashMap<String, String>();

	Geometry geometry;
	Envelope mapExtent;
	/**
	 * Null or empty means no ids are appended to the layers value.
	 */
	int[] layerIds;

	/**
	 * Used to write the geometry and extent JSON and, when its ID is positive, as the sr
	 * parameter; may be null.
	 */
	SpatialReference spatialReference;

	public IdentifyParameters() {
	}

	/**
	 * Sets the fields validate checks plus layer ids and spatial reference; tolerance, flags and
	 * layer option keep their defaults.
	 */
	public IdentifyParameters(Geometry input, Envelope mapExtent,
			SpatialReference sr, int[] layerIds, int mapWidth, int mapHeight,
			int dpi) {
		this.geometry = input;
		this.mapExtent = mapExtent;
		this.layerIds = layerIds;
		this.width = mapWidth;
		this.height = mapHeight;
		this.dpi = dpi;
		this.spatialReference = sr;
	}

	/**
	 * Returns the X,Y location(s) on the screen to be identified.
	 * 
	 * @see #setGeometry(Geometry)
	 * 
	 * @return The input geometry value .
	 */
	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * Returns the extent of the current map view.
	 * 
	 * @see #setMapExtent(Envelope)
	 */
	public Envelope getMapExtent() {
		return mapExtent;
	}

	/**
	 * Returns layers to be considered for the identify request. A comma
	 * separated list of layer ids. Upon set, identify will ignore the default
	 * value
	 * 
	 * @see #setLayerIds(int[])
	 * 
	 * @return Identify layer ids.
	 */
	public int[] getLayerIds() {
		return layerIds;
	}

	/**
	 * Returns the width of the map view to be considered.
	 * 
	 * @see #setWidth(int)
	 * 
	 * @return The map view width in pixels.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns the height of the map view to be considered.
	 * 
	 * @see #setHeight(int)
	 * 
	 * @return The map view height in pixels.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Returns the dots per inch of the map view to be considered.
	 * 
	 * @see #setDpi(int)
	 * 
	 * @return The map view dots per inch.
	 */
	public int getDpi() {
		return dpi;
	}

	/**
	 * Returns the layer option that defines how the layers should be identified
	 * <ul>
	 * <li>{@link #LAYERS_ALL}</li>
	 * <li>{@link #LAYERS_TOP}</li>
	 * <li>{@link #LAYERS_VISIBLE}</li>
	 * </ul>
	 * 
	 * @see #setLayerOption(int)
	 * 
	 * @return The identify layer option.
	 */
	public int getLayerOption() {
		return layerOption;
	}

	/**
	 * Returns the tolerance in pixels around the identify geometry.
	 * 
	 * @see #setTolerance(int)
	 * 
	 * @return The identify tolerance in pixels.
	 */
	public int getTolerance() {
		return tolerance;
	}

	/**
	 * Returns whether the resulting feature set includes geometry data for all
	 * features.
	 * 
	 * @see #setReturnGeometry(boolean)
	 * 
	 * @return The whether returning result with geometry.
	 */
	public boolean isReturnGeometry() {
		return returnGeometry;
	}

	/**
	 * Returns the definition expression to filter the layers during identify.
	 * 
	 * @see #setLayerDefs(HashMap)
	 */
	public HashMap<String, String> getLayerDefs() {
		return layerDefs;
	}

	/**
	 * Set the definition expression to filter the layers during identify.
	 * 
	 * @param layerDefs
	 */
	public void setLayerDefs(HashMap<String, String> layerDefs) {
		this.layerDefs = layerDefs;
	}

	/**
	 * Set whether the resulting feature set includes geometry data for all
	 * features.
	 */
	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	/**
	 * Set the layer options that defines how the layers should be identified
	 * <ul>
	 * <li>{@link #LAYERS_ALL}</li>
	 * <li>{@link #LAYERS_TOP}</li>
	 * <li>{@link #LAYERS_VISIBLE}</li>
	 * </ul>
	 */
	public void setLayerOption(int layerOption) {
		this.layerOption = layerOption;
	}

	/**
	 * Set the tolerance in pixels around the identify geometry.
	 */
	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Set the X,Y location(s) on the screen to be identified.
	 */
	public void setGeometry(Geometry input) {
		this.geometry = input;
	}

	/**
	 * Set the extent of the current map view.
	 */
	public void setMapExtent(Envelope mapExtent) {
		this.mapExtent = mapExtent;
	}

	/**
	 * Set layers to be considered for the identify request. A comma separated
	 * list of layer ids. Upon set, identify will ignore the default value.
	 */
	public void setLayerIds(int[] layerIds) {
		this.layerIds = layerIds;
	}

	/**
	 * Set the width of the map view to be considered.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Set the height of the map view to be considered.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Set the dots per inch of the map view to be considered.
	 */
	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	/***
	 * Validates that a geometry, an extent and positive image dimensions are set.
	 */
	@Override
	public boolean validate() {

		// Throws on the first missing value instead of returning false, so a true result means
		// geometry and extent are non-null and all three image values are positive;
		// generateRequestParams depends on the non-null geometry.
		if (getGeometry() == null) {
			throw new EsriServiceException(
					"A geometry must be provided to the identify task.");
		}

		if (getMapExtent() == null) {
			throw new EsriServiceException(
					"An extent must be provided to the identify task.");
		}

		if (getHeight() <= 0 || getWidth() <= 0 || getDpi() <= 0) {
			throw new EsriServiceException(
					"Height, width and Dot-per-inch (DPI) values must be greater than 0.");
		}
		return true;
	}

	/***
	 * Get the spatialReference of the map view.
	 * 
	 * @return The spatialReference of the map view.
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/***
	 * Get the maximum allowable polygon offset
	 * 
	 * @return double
	 */
	public double getMaxAllowableOffset() {
		return maxAllowableOffset;
	}

	/**
	 * Set the maximum allowable polygon offset
	 * 
	 * @param maxAllowableOffset
	 */
	public void setMaxAllowableOffset(double maxAllowableOffset) {
		this.maxAllowableOffset = maxAllowableOffset;
	}

	/**
	 * Sets the spatialReference of the map view.
	 * 
	 * @param spatialReference
	 *            The spatialReference of the map view.
	 */
	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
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
	 * Sets the returnZ property. The default is false. If true, Z values will
	 * be included in the results if the features have them. Note that 3D
	 * geometries are always returned with Z values whether or not this parameter is
	 * true.
	 * 
	 * @param returnZ
	 *            true or false
	 */
	public void setReturnZ(boolean returnZ) {
		this.returnZ = returnZ;
	}

	/**
	 * Gets the returnM property.
	 * 
	 * @return The returnM property.
	 */
	public boolean isReturnM() {
		return returnM;
	}

	/**
	 * Sets the returnM property. The default is false. If true, M values will
	 * be included in the results if the features have them. Note that 3D
	 * geometries are always returned with M values whether or not this parameter is
	 * true.
	 * 
	 * @param returnM
	 *            true or false
	 */
	public void setReturnM(boolean returnM) {
		this.returnM = returnM;
	}

	/**
	 * Returns the geodatabase version.
	 * 
	 * @return the geodatabase version
	 */
	public String getGdbVersion() {
		return gdbVersion;
	}

	/**
	 * Sets the geodatabase version.
	 * @param gdbVersion
	 */
	public void setGdbVersion(String gdbVersion) {
		this.gdbVersion = gdbVersion;
	}
	
	/**
	 * Generate the request parameters for the identify task.
	 */
	@Override
	public Map<String, String> generateRequestParams() {
		// A LinkedHashMap keeps the parameters in the order they are put below.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("f", format);

		// Put layers
		String layers = "all";
		// An unrecognized option leaves the initial value all.
		switch (getLayerOption()) {
		case LAYERS_ALL:
			layers = "all";
			break;
		case LAYERS_VISIBLE:
			layers = "visible";
			break;
		case LAYERS_TOP:
			layers = "top";
			break;
		}

		int[] layerIds = getLayerIds();
		// Example: option LAYERS_VISIBLE with ids {2, 5}. Arrays.toString gives [2, 5], removing
		// spaces gives [2,5], dropping the brackets gives 2,5, and the value becomes visible:2,5.
		if (layerIds != null && layerIds.length > 0) {
			String layerIDs = Arrays.toString(layerIds).replaceAll(" ", "");
			layers = String.format("%1$s:%2$s", layers, layerIDs.substring(1,
					layerIDs.length() - 1));
		}

		params.put("layers", layers);
		// Reads geometry directly, so a null geometry fails here; validate prevents that on the
		// IdentifyTask path.
		params.put(GEOMETRY_TYPE, JsonUtil.getGeometryTypeName(geometry.getType()));

		// Both conversions share one try, so if the geometry conversion throws, neither geometry
		// nor mapExtent is added and the request is built without them; the exception is only
		// printed.
		try {
			params.put(GEOMETRY, GeometryEngine.geometryToJson(spatialReference,
					geometry));
			params.put(MAP_EXTENT, GeometryEngine.geometryToJson(
					spatialReference, getMapExtent()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null spatial reference, or an ID of 0 or below, leaves sr out of the request.
		if (spatialReference != null && spatialReference.getID() > 0)
			params.put(SR, Integer.toString(spatialReference.getID()));

		params.put(TOLERANCE, Integer.toString(getTolerance()));
		// Example: 800 by 600 pixels at 96 dpi gives imageDisplay 800,600,96.
		params
				.put("imageDisplay", String.format("%1$d,%2$d,%3$d", getWidth(),
						getHeight(), getDpi()));

		// Example: an entry with key 3 and value POP > 1000 becomes {"3":"POP > 1000"}; field
		// order follows HashMap iteration, and a serialization failure is printed with layerDefs
		// left out.
		if (layerDefs != null && layerDefs.size() > 0) {
			StringWriter out = new StringWriter();
			try {
				JsonGenerator generator = JsonUtil.createJsonGenerator(out);
				generator.writeStartObject();
				for (String key : layerDefs.keySet()) {
					generator.writeStringField(key, layerDefs.get(key));
				}
				generator.writeEndObject();
				generator.close();
				params.put(LAYER_DEFS, out.toString());
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		params.put(RETURN_GEOMETRY, Boolean.toString(isReturnGeometry()));

		if (maxAllowableOffset > 0)
			params.put("maxAllowableOffset", Double
					.toString(maxAllowableOffset));

		// Putting an existing key again replaces its value in place, so returnGeometry keeps its
		// earlier position in the map.
		params.put(RETURN_GEOMETRY, Boolean.toString(returnGeometry));
		params.put(RETURN_Z, Boolean.toString(returnZ));
		params.put(RETURN_M, Boolean.toString(returnM));
		
		// An empty version string is treated like null and not sent.
		if(gdbVersion != null && gdbVersion.length() > 0) {
			params.put("gdbVersion", gdbVersion);
		}
		
		return params;
	}
}
