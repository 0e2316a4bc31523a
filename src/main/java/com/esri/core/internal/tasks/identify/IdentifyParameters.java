/*
 * Holds the settings of an identify request against a map service and turns them into the form
 * fields the service expects. Callers fill it through the constructor or the setters. IdentifyTask
 * calls validate at construction, and generateRequestParams later reads every field to build an
 * ordered map of string values. By default all layers are identified with a five-pixel tolerance
 * and without z or m values. Width, height and dpi start at 0, which validate rejects, so they
 * must be set.
 */
package com.esri.core.internal.tasks.identify;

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
 * This class defines the parameters for the Identify task.
 * 
 */
public class IdentifyParameters extends TaskParameters {

	private static final String returnZKey = "returnZ";

	private static final String returnMKey = "returnM";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Layer option codes read by generateRequestParams: 0 maps to all, 1 to visible and 2 to top.
	 */
	public static final int layerAll = 0;
	
	public static final int layerVisible = 1;
	
	public static final int layerTop = 2;

	private static final String toleranceKey = "tolerance";

	private static final String mapExtentKey = "mapExtent";

	private static final String spatialReferenceKey = "sr";

	private static final String geometryKey = "geometry";

	private static final String geometryTypeKey = "geometryType";
	
	private static final String returnGeometryKey = "returnGeometry";
	
	private static final String layerDefsKey = "layerDefs";
	
	/**
	 * Sent as gdbVersion only when it is non-null and non-empty.
	 */
	String gdbVersion  ;
	
	/**
	 * Sent as the f parameter; it has no setter, so every request asks for json.
	 */
	String format = "json";

	/**
	 * A value outside the three option codes is not rejected; it falls back to all when the
	 * request is built.
	 */
	int layerOption = layerAll;
	
	int width = 0;
	
	int height = 0;
	
	int dpi = 0;
	
	/**
	 * Screen pixels around the geometry; the default is 5, and it is always sent.
	 */
	int tolerance = 5;
	
	boolean returnGeometry = true;
	
	/**
	 * Only a value above 0.0 is sent, so the default 0.0 leaves maxAllowableOffset out of the
	 * request.
	 */
	double maxAllowableOffset = 0.0;
	
	boolean returnZ = false;

	boolean returnM = false;

	/**
	 * Starts as an empty map, so by default no layerDefs field is sent.
	 */
	HashMap<String, String> layerDefs = new HashMap<String, String>();
  
	Geometry geometry;

	Envelope mapExtent;

	int[] layers;

	SpatialReference spatialReference;

	public IdentifyParameters() {
		// default constructor
	}

	/**
	 * Class defining the parameters to be sent to the Identify service.
	 * 
	 * @param geometry
	 *            input geometry for the Identifying features
	 * @param mapExtent
	 *            the extent of the current map viewing area
	 * @param spatialReference
	 *            input spatial reference for creating input geometry and also
	 *            the output spatial reference for the returned features
	 * @param layers
	 *            if specified, only those layers(by layer Id) will be
	 *            identified.
	 * @param width
	 *            display width of the map image in pixels
	 * @param height
	 *            display height of the map image in pixels
	 * @param dpi
	 *            dot-per-inch value to convert from pixelUnits
	 */
	public IdentifyParameters(Geometry geometry, Envelope mapExtent, SpatialReference spatialReference, int[] layers,
			int width, int height, int dpi) {
		// Stores references as given, including the layers array, so later changes to that array
		// show up in the next generated request.
		this.geometry = geometry;
		this.mapExtent = mapExtent;
		this.layers = layers;
		this.width = width;
		this.height = height;
		this.dpi = dpi;
		this.spatialReference = spatialReference;
	}

	/**
	 * Returns the input geometry for the identify operation.
	 * 
	 * @return the input geometry for the identify operation
	 */
	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * Returns the extent of current map view area.
	 * 
	 * @return the extent of current map view area
	 */
	public Envelope getMapExtent() {
		return mapExtent;
	}

	/**
	 * Returns zero-based layerIds to identify features, only those layers will
	 * be identified
	 * 
	 * @return zero-based layerIds to identify features
	 */
	public int[] getLayers() {
		// Returns the stored array itself, not a copy.
		return layers;
	}

	/**
	 * Returns display width of the image in pixels
	 * 
	 * @return display width of the image in pixels
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns the display height of the resulting map image in pixels
	 * 
	 * @return the display height of the resulting map image in pixels
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Returns dot-per-inch value
	 * 
	 * @return dot-per-inch value
	 */
	public int getDpi() {
		return dpi;
	}

	/**
	 * Returns identify layer option type
	 * 
	 * @return identify layer option type
	 * 
	 */
	public int getLayerOption() {
		return layerOption;
	}

	/**
	 * Returns the number of screen pixels from the specified geometry
	 * 
	 * @return the number of screen pixels from the specified geometry
	 * 
	 */
	public int getTolerance() {
		return tolerance;
	}

	/**
	 * Indicates if the geometry for each result should be returned
	 * 
	 * @return if the geometry for each result should be returned
	 * 
	 */
	public boolean isReturnGeometry() {
		return returnGeometry;
	}

	/**
	 * The layer definitions to apply to the layers specified. The form is of
	 * {'layer id' : 'layer definition'}
	 * 
	 * @return a map consisting of layer id's and their definitions
	 * 
	 */
	public HashMap<String, String> getLayerDefs() {
		// Returns the live map, so entries added through it are serialized by
		// generateRequestParams.
		return layerDefs;
	}
	
	/**
	 * Set the layer definitions as a map of layer id's keys with their
	 * definitions.
	 * 
	 * @param layerDefs
	 *            map of id's and definitions
	 */
	public void setLayerDefs(final HashMap<String, String> layerDefs) {
		// Replaces the map reference; null is accepted, and generateRequestParams then sends no
		// layerDefs.
		this.layerDefs = layerDefs;
	}

	/**
	 * Set whether to return geometry for each result
	 * 
	 * @param returnGeometry
	 *            returnGeometry of result
	 */
	public void setReturnGeometry(final boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	/**
	 * Sets identify layerOption type
	 * 
	 * @param layerOption
	 *            layerOption type
	 */
	public void setLayerOption(final int layerOption) {
		this.layerOption = layerOption;
	}

	/**
	 * Sets tolerance in Screen pixels from the specified geometry
	 * 
	 * @param tolerance
	 *            identify tolerance in screen pixels
	 */
	public void setTolerance(final int tolerance) {
		this.tolerance = tolerance;
	}


	/**
	 * Sets the input geometry for the identify.
	 * 
	 * @param geometry
	 *            the input geometry for the identify
	 */
	public void setGeometry(final Geometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * Sets the mapExtent of the current view area.
	 * 
	 * @param mapExtent
	 *            the extent of the current view area
	 */
	public void setMapExtent(final Envelope mapExtent) {
		this.mapExtent = mapExtent;
	}

	/**
	 * Sets the layer id's to be identified
	 * 
	 * @param layers
	 *            layer id's to be identified
	 */
	public void setLayers(final int[] layers) {
		this.layers = layers;
	}

	/**
	 * Sets the display width in pixels
	 * 
	 * @param width
	 *            in pixels
	 */
	public void setWidth(final int width) {
		this.width = width;
	}

	/**
	 * Sets the display height in pixels
	 * 
	 * @param height
	 *            in pixels
	 */
	public void setHeight(final int height) {
		this.height = height;
	}

	/**
	 * Sets the DPI value
	 * 
	 * @param dpi
	 *            dot-per-inch value
	 */
	public void setDpi(final int dpi) {
		this.dpi = dpi;
	}

	/**
	 * Validates the input geometry, mapExtent parameters and height/width and dpi image parameters.
	 * 
	 * @return true when all parameters are valid; an exception is thrown when one of them is invalid or missing.
	 */
	@Override
	public boolean validate() {
		// The checks run in order and throw on the first failure, so false is never returned.
		// generateRequestParams relies on the non-null geometry checked here.
		if (getGeometry() == null) {
			throw new EsriServiceException("A geometry must be provided to the identify task.");
		} else if (getMapExtent() == null) {
			throw new EsriServiceException("An extent must be provided to the identify task.");
		} else if (getHeight() <= 0 || getWidth() <= 0 || getDpi() <= 0) {
			throw new EsriServiceException("Height, width and Dot-per-inch (DPI) values must be greater than 0.");
		}
		return true;
	}

	/**
	 * Returns the spatial reference to be used for the returned features and
	 * input geometry if undefined
	 * 
	 * @return spatial reference to be used for the returned features and input
	 *         geometry if undefined
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/**
	 * Returns the maximum allowable offset.
	 * 
	 * @return the maximum allowable offset.
	 */
	public double getMaxAllowableOffset() {
		return maxAllowableOffset;
	}

	public void setMaxAllowableOffset(double maxAllowableOffset) {
		this.maxAllowableOffset = maxAllowableOffset;
	}

	/**
	 * Sets the spatial reference to be used for the identify.
	 * 
	 * @param spatialReference
	 *            spatial reference
	 */
	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/**
	 * Should m-values of result geometry be returned.
	 * @return true for returning m-values
	 */
	public boolean isReturnM() {
		return returnM;
	}

    public void setReturnZ(final boolean z) {
        returnZ = z;
    }

    public boolean isReturnZ()
    {
        return returnZ;
    }

    public void setReturnM(final boolean m) {
        returnM = m;
    }

    /**
     * Value of selected geodatabaseVersion
     * @return geodatabaseVersion
     */
    public String getGdbVersion() {
        return gdbVersion;
    }

    /**
     * An empty string behaves like null: no gdbVersion is sent.
     */
    public void setGdbVersion(String gdbVersion) {
        this.gdbVersion = gdbVersion;
    }

    /**
	 * Generates the URI parameters for Identify task execution.
	 * 
	 * @return Map object containing the task specific parameters
	 * 
	 */	
	@Override
	public Map<String, String> generateRequestParams() {
		// LinkedHashMap keeps the fields in the order they are put, so f always comes first.
		Map<String, String> requestParams = new LinkedHashMap<String, String>();
		requestParams.put("f", format);
		String val = "all";
		// An unknown option code matches no case and leaves val at all.
		switch (getLayerOption()) {
		case IdentifyParameters.layerAll:
			val = "all";
			break;
		case IdentifyParameters.layerTop:
			val = "top";
			break;
		case IdentifyParameters.layerVisible:
			val = "visible";
			break;
		}
		int[] layers = getLayers();
		// With layers {0, 3} and the visible option, Arrays.toString gives [0, 3]. Spaces and
		// brackets are removed, and the layers field becomes visible:0,3.
		if (layers != null && layers.length > 0) {
			// expect input to be layerId numbers
			String out = Arrays.toString(layers).replaceAll(" ", "");
			//strip off the brackets
			out = out.substring(1, out.length() - 1);
			
			requestParams.put("layers", String.format("%1$s:%2$s", val, out));
		} else {
			// A null or empty array sends only the option word, such as all.
			requestParams.put("layers", val);
		}
		
		// This line dereferences geometry directly, so it relies on validate having passed; a null
		// geometry throws a NullPointerException here.
		requestParams.put(geometryTypeKey, JsonUtil.geometryTypeName(this.geometry.getType()));

		// If a conversion throws, building stops with an EsriServiceException, so no request is
		// built without its geometry or mapExtent.
		try {
			requestParams.put(geometryKey, GeometryEngine.geometryToJson(spatialReference, this.geometry));
			requestParams.put(mapExtentKey, GeometryEngine.geometryToJson(spatialReference, getMapExtent()));
		} catch (Exception ex) {
			throw new EsriServiceException("The geometry or extent could not be converted for the identify task: " + ex.getMessage());
		}
		// A null reference, or an ID of 0 or less, leaves sr out.
		if (spatialReference != null && spatialReference.getID() > 0) {
			requestParams.put(spatialReferenceKey, Integer.toString(spatialReference.getID()));
		}
		
		requestParams.put(toleranceKey, Integer.toString(getTolerance()));
		// The values are joined in width,height,dpi order; 800, 600 and 96 give 800,600,96.
		requestParams.put("imageDisplay", String.format("%1$d,%2$d,%3$d", getWidth(), getHeight(), getDpi()));

		// Serialized as one JSON object string such as {"0":"POP > 1000"}. Key order follows
		// HashMap iteration, not the order entries were added. On a generation error the field is
		// left out.
		if (layerDefs != null && layerDefs.size() > 0) {
			StringWriter sw = new StringWriter();
			try {
				JsonGenerator jsonGenerator = JsonUtil.createGenerator(sw);
				jsonGenerator.writeStartObject();
				for (String key : layerDefs.keySet()) {
					jsonGenerator.writeStringField(key, layerDefs.get(key));
				}
				jsonGenerator.writeEndObject();
				jsonGenerator.close();			
				
				requestParams.put(layerDefsKey, sw.toString());
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		requestParams.put(returnGeometryKey, Boolean.toString(isReturnGeometry()));
		
		if (maxAllowableOffset > 0.0) {
			requestParams.put("maxAllowableOffset", Double.toString(maxAllowableOffset));
		}	

		requestParams.put(returnGeometryKey, Boolean.toString(returnGeometry));
		// returnZ and returnM are always sent, as true or false.
		requestParams.put(returnZKey, Boolean.toString(returnZ));
		requestParams.put(returnMKey, Boolean.toString(returnM));
		
		if (gdbVersion != null && gdbVersion.length() > 0) {
			requestParams.put("gdbVersion", gdbVersion);
		}

		// A new map is built on every call, so callers may change it without affecting this
		// object.
		return requestParams;
	}
}
