package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.internal.util.c;
import com.esri.core.map.SpatialFilter;
import com.esri.core.tasks.SpatialRelationship;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

/**
 * This object is used when specifying an existing layer on a 
 * MapServer. It may also include a query definition or spatial filter.
 */
@Deprecated
public class NAFeaturesAsLayer implements NAFeatures {
	private String layerName;
	private String where;
	private SpatialFilter spatialFilter;
	private Boolean doNotLocateOnRestrictedElements;

	/**
	 * Default Constructor
	 */
	public NAFeaturesAsLayer() {
		layerName = null;
		where = null;
		spatialFilter = null;
		doNotLocateOnRestrictedElements = null;
	}

	/**
	 * NAFeatureAsLayer constructor, contains layername.
	 * 
	 * @param layerName name of layer
	 */
	public NAFeaturesAsLayer(String layerName) {
		this();
		this.layerName = layerName;
	}

	/**
	 * NAFeatureAsLayer constructor, contains layer name and spatial filter.
	 * 
	 * @param layerName name of layer
	 * @param spatialFilter spatial filter applies to the feature.
	 */
	public NAFeaturesAsLayer(String layerName, SpatialFilter spatialFilter) {
		this();
		this.layerName = layerName;
		this.spatialFilter = spatialFilter;
	}

	/**
	 * NAFeatureAsLayer constructor, contains layer name and where clause
	 * 
	 * @param layerName name of the layer
	 * @param where sql format where clause
	 */
	public NAFeaturesAsLayer(String layerName, String where) {
		this();
		this.layerName = layerName;
		this.where = where;
	}

	/**
	 * Gets the name of the layer.
	 * @return layer name
	 */
	public String getLayerName() {
		return layerName;
	}

	/**
	 * Sets the name of the layer.
	 * @param layerName layer name
	 */
	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	/**
	 * Gets the where clause
	 * @return where clause
	 */
	public String getWhere() {
		return where;
	}

	/**
	 * Sets the where clause
	 * @param where clause
	 */
	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * Gets the spatial filter
	 * @return spatial filter
	 */
	public SpatialFilter getSpatialFilter() {
		return spatialFilter;
	}

	/**
	 * Sets the spatial filter
	 *
	 * @param spatialFilter spatial filter
	 */
	public void setSpatialFilter(SpatialFilter spatialFilter) {
		this.spatialFilter = spatialFilter;
	}

    public Boolean isDoNotLocateOnRestrictedElements() {
        return doNotLocateOnRestrictedElements;
    }

	/**
	 * Sets the doNotLocate on restricted elements flag
	 * @param value
	 */
	public void setDoNotLocateOnRestrictedElements(Boolean value) {
		this.doNotLocateOnRestrictedElements = value;
	}

    @Override
    public String toJson() throws Exception {
        StringWriter writer = new StringWriter();
        JsonGenerator jsonGen = c.a(writer);
        jsonGen.writeStartObject();
        jsonGen.writeStringField("type", "layer");
        
        if (layerName != null)
            jsonGen.writeStringField("layerName", layerName);
        else
            throw new IllegalArgumentException(
                  "Must specify layer name for route features");
        
        if (where != null)
            jsonGen.writeStringField("where", where);
        
        if (spatialFilter != null) {
            Geometry geometry = spatialFilter.getGeometry();
            if (geometry != null) {
                SpatialRelationship spatialRelationship = spatialFilter
                        .getSpatialRelationship();

                try {
                    jsonGen.writeStringField(
                            "geometry",
                            GeometryEngine.geometryToJson(null,
                                    geometry));
                    if (spatialRelationship != null)
                        jsonGen.writeStringField("spatialRel",
                                spatialRelationship.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (doNotLocateOnRestrictedElements != null) {
            jsonGen.writeStringField("doNotLocateOnRestrictedElements", doNotLocateOnRestrictedElements.toString());
        }

        jsonGen.writeEndObject();
        jsonGen.close();
        
        return writer.toString();
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((doNotLocateOnRestrictedElements == null) ? 0
						: (doNotLocateOnRestrictedElements ? 1231 : 1237));
		result = prime * result
				+ ((layerName == null) ? 0 : layerName.hashCode());
		result = prime * result
				+ ((spatialFilter == null) ? 0 : spatialFilter.hashCode());
		result = prime * result + ((where == null) ? 0 : where.hashCode());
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
		NAFeaturesAsLayer other = (NAFeaturesAsLayer) obj;
		if (doNotLocateOnRestrictedElements != other.doNotLocateOnRestrictedElements)
			return false;

		if (layerName == null) {
			if (other.layerName != null)
				return false;
		} else if (!layerName.equals(other.layerName))
			return false;
		if (spatialFilter == null) {
			if (other.spatialFilter != null)
				return false;
		} else if (!spatialFilter.equals(other.spatialFilter))
			return false;
		if (where == null) {
			if (other.where != null)
				return false;
		} else if (!where.equals(other.where))
			return false;
		return true;
	}
}
