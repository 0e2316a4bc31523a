package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.c;
import com.esri.core.map.Graphic;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;

/**
 * This class represents a list of features (point) described as
 * graphics. Each graphic contains a point geometry.
 */
@Deprecated
public class NAFeaturesAsFeature implements NAFeatures {
	private List<Graphic> mFeatures;
	private boolean hasZ;
	private Boolean doNotLocateOnRestrictedElements;
	private boolean compressedRequest;
	private String url;
	private SpatialReference spatialRef;

	/**
	 * Default constructor.
	 */
	public NAFeaturesAsFeature() {
		mFeatures = new ArrayList<Graphic>();
		hasZ = false;
		url = null;
		doNotLocateOnRestrictedElements = null;
		compressedRequest = false;
		spatialRef = null;
	}

	/**
	 * Constructs NAFeaturesAsFeature uri
	 * @param uri
	 */
	public NAFeaturesAsFeature(String uri) {
		this();
		this.url = uri;
	}

	/**
	 * Constructs NAFeaturesAsFeature with some basic data
	 * @param uri
	 * @param hasZ
	 * @param doNotLocateOnRestrictedElements
	 */
	public NAFeaturesAsFeature(String uri, boolean hasZ, boolean doNotLocateOnRestrictedElements) {
		this();
		this.url = uri;
		this.hasZ = hasZ;
		this.doNotLocateOnRestrictedElements = Boolean.valueOf(doNotLocateOnRestrictedElements);
	}

	/**
	 * Constructs NAFeaturesAsFeature with graphic information
	 * @param features
	 */
	public NAFeaturesAsFeature(List<Graphic> features) {
		this();
		mFeatures = features;
	}

	/**
	 * Constructs NAFeaturesAsFeature with graphic information
	 * @param features
	 * @param hasZ
	 * @param doNotLocateOnRestrictedElements
	 */
	public NAFeaturesAsFeature(List<Graphic> features, boolean hasZ, boolean doNotLocateOnRestrictedElements) {
		this();
		mFeatures = features;
		this.hasZ = hasZ;
		this.doNotLocateOnRestrictedElements = Boolean.valueOf(doNotLocateOnRestrictedElements);
	}

    /**
     * Adds a feature (graphic) to the features list.
     * @param feature
     */
    public void addFeature(Graphic feature) {
        if (null != feature) {
            if (null == mFeatures)
                mFeatures = new ArrayList<Graphic>();
            mFeatures.add(feature);
        }
    }

    public void addFeature(StopGraphic feature) {
        addFeature((Graphic) feature);
    }

    /**
     * Adds features (graphic array) to the features list.
     * @param features
     */
    public void addFeatures(Graphic[] features) {
        if (null != features) {
            if (null == mFeatures)
                mFeatures = new ArrayList<Graphic>();
            for (Graphic f : features)
                if (null != f)
                    mFeatures.add(f);
        }
    }

    public void addFeatures(StopGraphic[] features) {
        addFeatures((Graphic[]) features);
    }

    /**
     * Retrieves the list of features.
     *
     * @return the list features as graphics.
     */
    public List<Graphic> getFeatures() {
        return mFeatures;
    }

    /**
     * Sets a graphic array. The previous features list, if any, is cleared.
     * Each graphic should contain a point geometry.
     * @param features the list of features.
     */
    public void setFeatures(Graphic[] features) {
        if (null == mFeatures)
            mFeatures = new ArrayList<Graphic>();
        else
            mFeatures.clear();
        addFeatures(features);
    }

    public void setFeatures(StopGraphic[] features) {
        setFeatures((Graphic[]) features);
    }

    /**
     * Clears the features (graphic list).
     */
    public void clearFeatures() {
        if (null != mFeatures)
            mFeatures.clear();
    }

	/**
	 * Spatial reference of the input features.
	 * @return spatial reference.
	 */
	public SpatialReference getSpatialReference() {
		return spatialRef;
	}

	/**
	 * Sets the spatial reference of the input features. A null value is ignored.
	 * @param spatialRef
	 */
	public void setSpatialReference(SpatialReference spatialRef) {
		if (null != spatialRef)
			this.spatialRef = spatialRef;
	}

    public String getURL() {
        return url;
    }

	/**
	 * Sets the URL of the input features. URL can also be set by constructor.
	 * @param url
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Check if input features contain Z values.
	 * @return true or false.
	 */
	public boolean isHasZ() {
		return hasZ;
	}

	/**
	 * Specifies if input features contain Z values. 
	 * @param hasZ
	 */
	public void setHasZ(boolean hasZ) {
		this.hasZ = hasZ;
	}

    public Boolean isDoNotLocateOnRestrictedElements() {
        return doNotLocateOnRestrictedElements;
    }

	/**
	 * Specifies whether to override restrictions and avoid locating on
	 * restricted elements.
	 * @param doNotLocateOnRestrictedElements
	 */
	public void setDoNotLocateOnRestrictedElements(Boolean doNotLocateOnRestrictedElements) {
		this.doNotLocateOnRestrictedElements = doNotLocateOnRestrictedElements;
	}

	/**
	 * Specifies if the request will be sent using a compressedRequest format
	 * @return true if set and false otherwise.
	 */
	public boolean isCompressedRequest() {
		return compressedRequest;
	}

	/**
	 * Enables the compressed request format, a semicolon separated list of
	 * comma separated coordinates instead of JSON.
	 * @param compressedRequest
	 */
	public void setCompressedRequest(boolean compressedRequest) {
		this.compressedRequest = compressedRequest;
	}

    @Override
    public String toJson() throws Exception {
        if (compressedRequest) {
            StringBuilder builder = new StringBuilder();
            if (mFeatures != null) {
                for (Graphic g : mFeatures) {
                    Point point = (Point) g.getGeometry();

                    builder.append(point.getX());
                    builder.append(",");
                    builder.append(point.getY());

                    if (hasZ) {
                        builder.append(",");
                        builder.append(point.getZ());
                    }

                    builder.append(";");
                }
            }
            
            // drop the trailing separator
            if (builder.length() > 0)
                builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        
        StringWriter writer = new StringWriter();
        JsonGenerator jsonGen = c.a(writer);
        jsonGen.writeStartObject();
        jsonGen.writeStringField("type", "features");

        if (url != null && url.length() > 0) {
          jsonGen.writeStringField("url", url);
        } else {
          jsonGen.writeStringField("hasZ", Boolean.toString(hasZ));
          // construct features here
          if (mFeatures != null && mFeatures.size()>0) {
              jsonGen.writeArrayFieldStart("features");
              for (Graphic grapic : mFeatures) {
                jsonGen.writeRawValue(c.a(grapic, spatialRef));
              }
              jsonGen.writeEndArray();
          } else {
            throw new IllegalArgumentException("Must specify a url or at least one feature");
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
		result = prime * result + (hasZ ? 1231 : 1237);
		result = prime * result
				+ ((mFeatures == null) ? 0 : mFeatures.hashCode());
		result = prime * result + ((spatialRef == null) ? 0 : spatialRef.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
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
		NAFeaturesAsFeature other = (NAFeaturesAsFeature) obj;
		if (doNotLocateOnRestrictedElements != other.doNotLocateOnRestrictedElements)
			return false;

		if (hasZ != other.hasZ)
			return false;
		if (mFeatures == null) {
			if (other.mFeatures != null)
				return false;
		} else if (!mFeatures.equals(other.mFeatures))
			return false;
		if (spatialRef == null) {
			if (other.spatialRef != null)
				return false;
		} else if (!spatialRef.equals(other.spatialRef))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}


}
