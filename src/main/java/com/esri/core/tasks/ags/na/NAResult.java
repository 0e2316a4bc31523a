/*
 * Holds the point, polyline and polygon barrier feature sets and the server messages in protected
 * fields that start null, and exposes them through getters that never hand out the stored objects
 * themselves. getBarriers merges whichever barrier sets exist into one FeatureSet, while the
 * per-kind getters wrap a single set. equals and hashCode both use the same four fields, so equal
 * results hash alike.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for route, closest facility and service area result.
 */
@Deprecated
public abstract class NAResult {
	/**
	 * A null field means no barriers of that kind, and the matching getter then returns null.
	 */
	protected FeatureSet pointBarriers = null;
	protected FeatureSet polylineBarriers = null;
	protected FeatureSet polygonBarriers = null;
	/**
	 * getMessages copies this list, so it must be non-null before that call, since copying a null
	 * list throws NullPointerException.
	 */
	protected List<NAMessage> messages = null;

    /**
     * Gets the barriers represented as point/polyline/polygon features.
     * @return FeatureSet barriers result object, or null if there are none
     */
    public FeatureSet getBarriers() {
        List<Graphic> graphicList = new ArrayList<Graphic>();
        // The last non-null set in point, polyline, polygon order supplies the reference; with
        // point and polygon sets present, the polygon set's reference is used.
        SpatialReference spatialReference = null;
        if (pointBarriers != null) {
            spatialReference = pointBarriers.getSpatialReference();
            Graphic[] pointBarriersGraphics = pointBarriers.getGraphics();
            for (Graphic graphic : pointBarriersGraphics) {
                graphicList.add(graphic);
            }
        }
        if (polylineBarriers != null) {
            spatialReference = polylineBarriers.getSpatialReference();
            Graphic[] polylinesBarriersGraphics = polylineBarriers.getGraphics();
            for (Graphic graphic : polylinesBarriersGraphics) {
                graphicList.add(graphic);
            }
        }
        if (polygonBarriers != null) {
            spatialReference = polygonBarriers.getSpatialReference();
            Graphic[] polygonBarriersGraphics = polygonBarriers.getGraphics();
            for (Graphic graphic : polygonBarriersGraphics) {
                graphicList.add(graphic);
            }
        }
        
        // The result depends on graphics, not sets: three present sets holding zero graphics still
        // give null.
        if (!graphicList.isEmpty()) {
            FeatureSet combinedBarriers = new FeatureSet();
            // The array is sized to the list so toArray fills it in place, keeping point graphics
            // first, then polyline, then polygon.
            Graphic[] graphics = new Graphic[graphicList.size()];
            graphicList.toArray(graphics);
            combinedBarriers.setGraphics(graphics);
            combinedBarriers.setSpatialReference(spatialReference);
            return combinedBarriers;
        } else {
            return null;
        }
    }

    /**
     * Gets the barriers represented as point features, can be null.
     * @return FeatureSet point features result object
     */
    public FeatureSet getPointBarriers() { 
        if (pointBarriers == null)
            return null;
        // A new FeatureSet gets the stored graphics and reference, so a caller who later calls
        // setGraphics or setSpatialReference on the returned set does not replace the stored
        // field's values.
        FeatureSet barriers = new FeatureSet();
        barriers.setGraphics(pointBarriers.getGraphics());
        barriers.setSpatialReference(pointBarriers.getSpatialReference());
        return barriers;
    }
    
    /**
     * Gets the barriers represented as line features, can be null.
     * @return FeatureSet line feature result object
     */
    public FeatureSet getPolylineBarriers() {
        if (polylineBarriers == null)
            return null;
        FeatureSet barriers = new FeatureSet();
        barriers.setGraphics(polylineBarriers.getGraphics());
        barriers.setSpatialReference(polylineBarriers
                .getSpatialReference());
        return barriers;
    }
    
    /**
     * Gets the barriers represented as polygon features, can be null.
     * @return FeatureSet polygon features result object
     */
    public FeatureSet getPolygonBarriers() {
        if (polygonBarriers == null)
            return null;
        FeatureSet barriers = new FeatureSet();
        barriers.setGraphics(polygonBarriers.getGraphics());
        barriers.setSpatialReference(polygonBarriers
                .getSpatialReference());
        return barriers;
    }
	
	/**
	 * Gets the messages which are returned by the server.
	 * @return a copy of the messages.
	 */
	public List<NAMessage> getMessages() {
        // Returning a copy means adding or removing messages on the result leaves the stored list
        // unchanged.
        return new ArrayList<NAMessage>(messages);
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result = 31 * result + fieldHash, with 0 for null, in the
        // order messages, point, polygon, polyline.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((messages == null) ? 0 : messages.hashCode());
        result = prime * result
                + ((pointBarriers == null) ? 0 : pointBarriers.hashCode());
        result = prime * result
                + ((polygonBarriers == null) ? 0 : polygonBarriers.hashCode());
        result = prime * result
                + ((polylineBarriers == null) ? 0 : polylineBarriers.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison makes instances of different subclasses unequal even when these
        // four fields match.
        if (getClass() != obj.getClass())
            return false;
        NAResult other = (NAResult) obj;
        if (messages == null) {
            if (other.messages != null)
                return false;
        } else if (!messages.equals(other.messages))
            return false;
        if (pointBarriers == null) {
            if (other.pointBarriers != null)
                return false;
        } else if (!pointBarriers.equals(other.pointBarriers))
            return false;
        if (polygonBarriers == null) {
            if (other.polygonBarriers != null)
                return false;
        } else if (!polygonBarriers.equals(other.polygonBarriers))
            return false;
        if (polylineBarriers == null) {
            if (other.polylineBarriers != null)
                return false;
        } else if (!polylineBarriers.equals(other.polylineBarriers))
            return false;
        return true;
    }
}
