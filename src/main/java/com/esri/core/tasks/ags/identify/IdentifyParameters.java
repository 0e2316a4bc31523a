/*
 * Wraps an internal identify-parameter object and forwards every getter and setter to it, adding
 * no state of its own. Callers fill it through the constructor or the setters.
 * IdentifyTask.execute then pulls the wrapped object out through the package-private getParams and
 * hands it to the internal task. The layer-mode constants are passed unchanged as the internal
 * layer option, and equality and hashing rest solely on the wrapped object.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <pre>
 * Parameters to perform an identify.
 * The IdentifyParameters provide the input parameters for identify task. The parameters supported in this implementation are: 
 * 
 * Geometry - The geometry to identify on.
 * MapExtent - The extent object describes the current extent of the map. 
 * SpatialReference - The spatial reference of the map extent.
 * LayerIds - The layers to perform the identify on.
 * LayerMode - The layer option to perform the identify. See ALL_LAYERS, VISIBLE_LAYERS and TOP_MOST_LAYER.
 * Tolerance - The tolerance in screen pixels to use when performing the identify.
 * DPI - The DPI value to assume when performing the identify.
 * Height - The height of the image.
 * Width - The width of the image.
 * ReturnGeometry - If true, the resultset will include the geometries associated with each result. 
 * LayerDefs - Filter the layers with layer definitions. A layer definition is a 
 * 			where clause for the features in a layer.
 * 
 * </pre>
 */
@Deprecated
public class IdentifyParameters {
	/**
	 * All layers option.
	 */
	public final static int ALL_LAYERS = 0;

	/**
	 * Visible layers option.
	 */
	public final static int VISIBLE_LAYERS = 1;

	/**
	 * Top most layer option.
	 */
	public final static int TOP_MOST_LAYER = 2;

	/**
	 * Created with every instance, so the forwarding methods never meet a null delegate unless
	 * code in this package replaces it.
	 */
	com.esri.core.internal.tasks.ags.identify.IdentifyParameters _params = new com.esri.core.internal.tasks.ags.identify.IdentifyParameters();

	public IdentifyParameters() {
	}

	/**
	 * Constructor to initialize IdentifyParameters.
	 * Note: LayerDefs is not specified here. It can be set through ::setLayerDefs. 
	 * 
	 * @param geom the geometry at which the identify task is a performed. Same as <b>setGeometry</b> method.
	 * @param extent the current map extent. Same as <b>setMapExtent</b> method.
	 * @param extentSR the spatial reference of the {@code extent}. Same as <b>setSpatialReference</b> method
	 * @param layers the list of layers on which the identify task is performed. Same as <b>setLayers</b> method.
	 * @param mapWidth the current display width of the map. Same as <b>setMapWidth</b> method.
	 * @param mapHeight the current display height of the map. Same as <b>setMapHeight</b> method.
	 * @param dpi the current DPI setting of the device. Same as <b>setDPI</b> method.
	 * @param returnGeom whether to collect each feature's geometry in the identify result. Same as <b>setReturnGeometry</b> method.
	 */
	public IdentifyParameters(Geometry geom, Envelope extent,
			SpatialReference extentSR, int[] layers, int mapWidth, int mapHeight,
			int dpi, boolean returnGeom) {
		// Chains to the no-argument constructor, so the field initializer has built the internal
		// object before the setters below write into it.
		this();

		// Tolerance, layer mode, layer definitions and maximum allowable offset are not set here;
		// they keep the internal object's starting values until their setters are called.
		_params.setGeometry(geom);
		_params.setMapExtent(extent);
		_params.setLayerIds(layers);
		_params.setWidth(mapWidth);
		_params.setHeight(mapHeight);
		_params.setDpi(dpi);
		_params.setSpatialReference(extentSR);

		_params.setReturnGeometry(returnGeom);
	}

	/**
	 * Package-private handle used by IdentifyTask.execute; it returns the live delegate, so
	 * changes made through this wrapper afterwards still reach it.
	 */
	com.esri.core.internal.tasks.ags.identify.IdentifyParameters getParams() {
		return _params;
	}

	/**
	 * @return whether the geometry of the identified features is returned.
	 */
	public boolean getReturnGeometry() {
		return _params.isReturnGeometry();
	}

	/**
	 * If true, then each layer identify collects the geometry of its features, represented by the created
	 * {@link IdentifyResult}.
	 */
	public void setReturnGeometry(boolean returnGeometry) {
		_params.setReturnGeometry(returnGeometry);
	}

	/**
	 * @return the geometry simplification parameter.
	 */
	public double getMaxAllowableOffset() {
		return _params.getMaxAllowableOffset();
	}
	
	/**
	 * Sets the geometry simplification parameter.
	 */
	public void setMaxAllowableOffset(double maxAllowableOffset) {
		_params.setMaxAllowableOffset(maxAllowableOffset);
	}


	/**
	 * The per layer inclusiveness filter, with layer id as the key and the WHERE clause as the value.
	 */
	public Map<String, String> getLayerDefs() {
		return _params.getLayerDefs();
	}

	/**
	 * The per layer inclusiveness filter. The definitions must be specified with layer id as the key and the WHERE
	 * clause as the value.
	 * @param layerDefs
	 */
	public void setLayerDefs(Map<String, String> layerDefs) {
		// A HashMap or null is passed on as is; any other Map type is copied into a new HashMap
		// first. For example, "0" -> "POP >
		// 1000" filters layer 0.
		_params.setLayerDefs((layerDefs == null || layerDefs instanceof HashMap)
				? (HashMap<String, String>) layerDefs
				: new HashMap<String, String>(layerDefs));
	}

	/**
	 * @param geom
	 *            The geometry at which the identify task is a performed.
	 */
	public void setGeometry(Geometry geom) {
		_params.setGeometry(geom);
	}

	public Geometry getGeometry() {
		return _params.getGeometry();
	}

	/**
	 * @param extent
	 *            The current map extent.
	 */
	public void setMapExtent(Envelope extent) {
		_params.setMapExtent(extent);
	}

	public Envelope getMapExtent() {
		return _params.getMapExtent();
	}

	/**
	 * @param extentSR
	 *            The spatial reference of the extent
	 */
	public void setSpatialReference(SpatialReference extentSR) {
		_params.setSpatialReference(extentSR);
	}

	public SpatialReference getSpatialReference() {
		return _params.getSpatialReference();
	}

	/**
	 * @param mode one of ALL_LAYERS, VISIBLE_LAYERS or TOP_MOST_LAYER
	 */
	public void setLayerMode(int mode) {
		// The value is forwarded as is, with no check that it is one of 0, 1 or 2.
		_params.setLayerOption(mode);
	}

	public int getLayerMode() {
		return _params.getLayerOption();
	}

	/**
	 * @param layers
	 *            The layers to identify on
	 */
	public void setLayers(int[] layers) {
		_params.setLayerIds(layers);
	}

	public int[] getLayers() {
		return _params.getLayerIds();
	}

	/**
	 * @param width
	 *            The width of the image.
	 */
	public void setMapWidth(int width) {
		_params.setWidth(width);
	}

	public int getMapWidth() {
		return _params.getWidth();
	}

	/**
	 * @param height
	 *            The height of the image.
	 */
	public void setMapHeight(int height) {
		_params.setHeight(height);
	}

	public int getMapHeight() {
		return _params.getHeight();
	}

	/**
	 * @param dpi
	 *            The dpi.
	 */
	public void setDPI(int dpi) {
		_params.setDpi(dpi);
	}

	public int getDPI() {
		return _params.getDpi();
	}

	/**
	 * @param tolerance
	 *            The tolerance in pixels used for identify.
	 */
	public void setTolerance(int tolerance) {
		_params.setTolerance(tolerance);
	}

	public int getTolerance() {
		return _params.getTolerance();
	}

	@Override
	public int hashCode() {
		// Adds 31 to the delegate's hash, giving 31 when the delegate is null, so two wrappers
		// whose delegates hash alike also hash alike.
		return ((_params == null) ? 0 : _params.hashCode()) + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		IdentifyParameters other = (IdentifyParameters) obj;

		// Two wrappers are equal when both delegates are null or the delegates are equal, so
		// equality depends entirely on the internal object's equals.
		if (_params == null) {
			if (other._params != null)
				return false;
		} else if (!_params.equals(other._params))
			return false;

		return true;
	}

}
