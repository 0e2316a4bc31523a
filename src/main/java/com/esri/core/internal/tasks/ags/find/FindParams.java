package com.esri.core.internal.tasks.ags.find;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.map.LayerInfo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link FindParams} defines the input parameters for the {@link FindTask}.
 */
public class FindParams extends TaskParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * The search string.
	 */
	private String searchText;

	/**
	 * True for {@link FindTask} to search for features that contain the text in any of the search fields.
	 */
	private boolean contains = true;

	/**
	 * The names of the fields to search. If not set all searchable fields are queried.
	 */
	private String[] searchFields;

	/**
	 * The requested spatial reference of the result features.
	 */
	private SpatialReference spatialReference;

	/**
	 * The layer definitions used to filter features for dynamic map service layers. This maps layer ids to layer
	 * definition expressions.
	 */
	private Map<Integer, String> layerDefs;

	/**
	 * An array with the layers to search. If not set, all searchable layers are searched.
	 */
	private int[] layers;

	/**
	 * True if the result geometry is to be returned with the results. The default is true.
	 */
	private boolean returnGeometry = true;

	/**
	 * The maximum offset to be applied to generalize result geometries.
	 */
	private double maxAllowableOffset = Double.NaN;

	/**
	 * The number of places after the decimal point for point and vertex values in the result geometries.
	 */
	private int geometryPrecision = -1;

	/**
	 * Allows overriding the layer on the map service instance to reference custom data sources to the map service.
	 */
	private LayerInfo[] dynamicLayers;

	/**
	 * True if the result geometry includes z values. The default is false.
	 */
	private boolean returnZ;

	/**
	 * True if the result geometry includes m values. The default is false.
	 */
	private boolean returnM;

	/**
	 * The version to use in the implementation with ArcGIS enterprise geodatabase.
	 */
	private String gdbVersion;

	/**
	 * The search string.
	 */
	public String getSearchText() {
		return searchText;
	}

	/**
	 * Set the search string.
	 * 
	 * @param searchText
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * True for {@link FindTask} to search for features that contain the text in any of the search fields.
	 */
	public boolean isContains() {
		return contains;
	}

	/**
	 * True for {@link FindTask} to search for features that contain the text in any of the search fields. The default value
	 * is true.
	 * 
	 * @param contains
	 */
	public void setContains(boolean contains) {
		this.contains = contains;
	}

	/**
	 * The names of the fields to search. If not set all searchable fields are queried.
	 */
	public String[] getSearchFields() {
		return searchFields;
	}

	/**
	 * Set the names of the fields to search. If not set all searchable fields are queried.
	 * @param searchFields
	 */
	public void setSearchFields(String[] searchFields) {
		this.searchFields = searchFields;
	}

	/**
	 * The requested spatial reference of the result features.
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/**
	 * Set the requested spatial reference of the result features.
	 * @param spatialReference
	 */
	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/**
	 * The layer definitions used to filter features for dynamic map service layers. This maps layer ids to layer
	 * definition expressions.
	 */
	public Map<Integer, String> getLayerDefs() {
		return layerDefs;
	}

	/**
	 * Set the layer definitions used to filter features for dynamic map service layers.
	 * @param layerDefs
	 */
	public void setLayerDefs(Map<Integer, String> layerDefs) {
		this.layerDefs = layerDefs;
	}

	/**
	 * An array with the layers to search. If not set, all searchable layers are searched.
	 */
	public int[] getLayers() {
		return layers;
	}

	/**
	 * Set the layers to search. If not set, all searchable layers are searched.
	 * @param layers
	 */
	public void setLayers(int[] layers) {
		this.layers = layers;
	}

	/**
	 * True if the result geometry is to be returned with the results. The default is true.
	 */
	public boolean isReturnGeometry() {
		return returnGeometry;
	}

	/**
	 * Set the returnGeometry parameter. The default value is true.
	 * @param returnGeometry
	 */
	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	/**
	 * The maximum offset to be applied to generalize result geometries.
	 */
	public double getMaxAllowableOffset() {
		return maxAllowableOffset;
	}

	/**
	 * Set the maximum offset to be applied to generalize result geometries.
	 * @param maxAllowableOffset
	 */
	public void setMaxAllowableOffset(double maxAllowableOffset) {
		this.maxAllowableOffset = maxAllowableOffset;
	}

	/**
	 * The number of places after the decimal point for point and vertex values in the result geometries.
	 */
	public int getGeometryPrecision() {
		return geometryPrecision;
	}

	/**
	 * Set the number of places after the decimal point for point and vertex values in the result geometries.
	 * @param geometryPrecision
	 */
	public void setGeometryPrecision(int geometryPrecision) {
		this.geometryPrecision = geometryPrecision;
	}

	/**
	 * Allows overriding the layer on the map service instance to reference custom data sources to the map service.
	 */
	public LayerInfo[] getDynamicLayers() {
		return dynamicLayers;
	}

	/**
	 * Set the layers to override on the map service instance to reference custom data sources to the map service.
	 * @param dynamicLayers
	 */
	public void setDynamicLayers(LayerInfo[] dynamicLayers) {
		this.dynamicLayers = dynamicLayers;
	}

	/**
	 * True if the result geometry includes z values. The default is false.
	 */
	public boolean isReturnZ() {
		return returnZ;
	}

	/**
	 * Set the returnZ parameter. The default is false.
	 * @param returnZ
	 */
	public void setReturnZ(boolean returnZ) {
		this.returnZ = returnZ;
	}

	/**
	 * True if the result geometry includes m values. The default is false.
	 */
	public boolean isReturnM() {
		return returnM;
	}

	/**
	 * Set the returnM parameter. The default is false.
	 * @param returnM
	 */
	public void setReturnM(boolean returnM) {
		this.returnM = returnM;
	}

	/**
	 * The version to use in the implementation with ArcGIS enterprise geodatabase.
	 */
	public String getGdbVersion() {
		return gdbVersion;
	}

	/**
	 * Set the gdbVersion parameter.
	 * @param gdbVersion
	 */
	public void setGdbVersion(String gdbVersion) {
		this.gdbVersion = gdbVersion;
	}

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();

		if ((searchText == null) || (searchText.length() == 0))
			throw new RuntimeException("Search text is required for the Find task");
		fields.put("searchText", searchText);

		fields.put("contains", contains ? "true" : "false");

		if ((searchFields != null) && (searchFields.length > 0)) {
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			for (String item : searchFields) {
				if (!first) {
					builder.append(",");
				} else {
					first = false;
				}
				builder.append(item);
			}

			fields.put("searchFields", builder.toString());
		}

		if (null != spatialReference) {
			fields.put("sr", new Integer(spatialReference.getID()).toString());
		}

		if ((null != layerDefs) && !layerDefs.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			for (Map.Entry<Integer, String> entry : layerDefs.entrySet()) {
				if (!first) {
					builder.append(";");
				} else {
					first = false;
				}
				builder.append(entry.getKey().toString() + ":" + entry.getValue());
			}
			fields.put("layerDefs", builder.toString());
		}

		if ((layers != null) && (layers.length > 0)) {
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			for (int item : layers) {
				if (!first) {
					builder.append(",");
				} else {
					first = false;
				}
				builder.append(item);
			}

			fields.put("layers", builder.toString());
		} else {
			fields.put("layers", "");
		}

		fields.put("returnGeometry", returnGeometry ? "true" : "false");

		if (!Double.isNaN(maxAllowableOffset)) {
			fields.put("maxAllowableOffset", new Double(maxAllowableOffset).toString());
		}

		if (geometryPrecision > -1) {
			fields.put("geometryPrecision", new Integer(geometryPrecision).toString());
		}

		if ((dynamicLayers != null) && (dynamicLayers.length > 0)) {
			StringBuilder builder = new StringBuilder();
			builder.append('[');
			boolean first = true;
			for (LayerInfo layerInfo : dynamicLayers) {
				if (!first) {
					builder.append(",");
				} else {
					first = false;
				}
				builder.append(layerInfo.toJson());
			}
			builder.append(']');
			fields.put("dynamicLayers", builder.toString());
		}

		fields.put("returnZ", returnZ ? "true" : "false");
		fields.put("returnM", returnM ? "true" : "false");

		fields.put("gdbVersion", gdbVersion);

		return fields;
	}

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (contains ? 1231 : 1237);
		result = prime * result + ((gdbVersion == null) ? 0 : gdbVersion.hashCode());
		result = prime * result + geometryPrecision;
		result = prime * result + ((layerDefs == null) ? 0 : layerDefs.hashCode());
		result = prime * result + Arrays.hashCode(layers);
		long temp;
		temp = Double.doubleToLongBits(maxAllowableOffset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((spatialReference == null) ? 0 : spatialReference.getID());
		result = prime * result + (returnGeometry ? 1231 : 1237);
		result = prime * result + (returnM ? 1231 : 1237);
		result = prime * result + (returnZ ? 1231 : 1237);
		result = prime * result + Arrays.hashCode(searchFields);
		result = prime * result + ((searchText == null) ? 0 : searchText.hashCode());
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
		FindParams other = (FindParams) obj;
		if (contains != other.contains)
			return false;
		if (gdbVersion == null) {
			if (other.gdbVersion != null)
				return false;
		} else if (!gdbVersion.equals(other.gdbVersion))
			return false;
		if (geometryPrecision != other.geometryPrecision)
			return false;
		if (layerDefs == null) {
			if (other.layerDefs != null)
				return false;
		} else if (!layerDefs.equals(other.layerDefs))
			return false;
		if (!Arrays.equals(layers, other.layers))
			return false;
		if (Double.doubleToLongBits(maxAllowableOffset) != Double.doubleToLongBits(other.maxAllowableOffset))
			return false;
		if (spatialReference == null) {
			if (other.spatialReference != null)
				return false;
		} else if (!spatialReference.equals(other.spatialReference))
			return false;
		if (returnGeometry != other.returnGeometry)
			return false;
		if (returnM != other.returnM)
			return false;
		if (returnZ != other.returnZ)
			return false;
		if (!Arrays.equals(searchFields, other.searchFields))
			return false;
		if (searchText == null) {
			if (other.searchText != null)
				return false;
		} else if (!searchText.equals(other.searchText))
			return false;
		return true;
	}
}
