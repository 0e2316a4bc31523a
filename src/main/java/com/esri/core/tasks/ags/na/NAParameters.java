package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.tasks.ags.e.c;

/**
 * Base class for route, closest facility and service area parameters.
 */
@Deprecated
public abstract class NAParameters {
	protected c _params;

    /**
     * Gets the point barriers represented as a NAFeatures object.
     * @return barriers param object
     */
    public NAFeatures getPointBarriers() {
        return _params.q();
    }

    /**
     * User can define the point barriers represented as a NAFeatures object.
     * @param barriers barriers param object
     */
    public void setPointBarriers(NAFeatures barriers) {
        _params.c(barriers);
    }

	/**
	 * Gets the line barriers represented as a NAFeatures object.
	 * @return NAFeatures polyline barriers param object
	 */
	public NAFeatures getPolylineBarriers() {
	    return _params.r();
	}

	/**
	 * User can define the line barriers represented as a NAFeatures object.
	 * @param polylineBarriers
	 */
	public void setPolylineBarriers(NAFeatures polylineBarriers) {
	  _params.d(polylineBarriers);
	}

    /**
     * Gets the polygon barriers represented as a NAFeatures object.
     * @return NAFeatures polygon barriers param object
     */
    public NAFeatures getPolygonBarriers() {
        return _params.s();
    }

    /**
     * User can define the polygon barriers represented as a NAFeatures object.
     * @param polygonBarriers
     */
    public void setPolygonBarriers(NAFeatures polygonBarriers) {
        _params.e(polygonBarriers);
    }
 
    /**
     * Gets the attribute parameter objects.
     * @return AttributeParameterValue array
     */
    public AttributeParameterValue[] getAttributeParameterValues() {
        return _params.t();
    }
    
    /**
     * User can define new attribute parameter objects.
     * @param attributeParameterValues
     */
    public void setAttributeParameterValues(
            AttributeParameterValue[] attributeParameterValues) {
        _params.a(attributeParameterValues);
    }
    
    /**
     * Gets whether to return the point barriers.
     * @return true or false
     */
    public boolean isReturnPointBarriers() {
        return _params.u();
    }

    /**
     * User can define whether to return the point barriers.
     * @param returnPointBarriers
     */
    public void setReturnPointBarriers(boolean returnPointBarriers) {
        _params.e(returnPointBarriers);	
    }

    /**
     * Gets whether to return the polyline barriers.
     * @return true or false
     */
    public boolean isReturnPolylineBarriers() {
        return _params.v();
    }

    /**
     * User can define whether to return the polyline barriers.
     * @param returnPolylineBarriers
     */
    public void setReturnPolylineBarriers(boolean returnPolylineBarriers) {
        _params.f(returnPolylineBarriers);
    }

    /**
     * Gets whether to return the polygon barriers.
     * @return true or false
     */
    public boolean isReturnPolygonBarriers() {
        return _params.w();
    }

    /**
     * User can define whether to return the polygon barriers.
     * @param returnPolygonBarriers
     */
    public void setReturnPolygonBarriers(boolean returnPolygonBarriers) {
        _params.g(returnPolygonBarriers);
    }

    /**
     * Gets the spatial reference the server should use on output geometries.
     * @return the spatial reference
     */
    public SpatialReference getOutSpatialReference() {
        return _params.x();
    }

    /**
     * User defines the spatial reference the server should use on output
     * geometries.
     * @param spatialReference
     */
    public void setOutSpatialReference(SpatialReference spatialReference) {
        _params.a(spatialReference);
    }
    
    /**
     * A list of field names to accumulate during the analysis. These fields
     * will be summed and returned.
     * 
     * @return the list of names to accumulate
     */
    public String[] getAccumulateAttributeNames() {
        return _params.z();
    }
    
    /**
     * A list of field names to accumulate during the analysis. These fields
     * will be summed and returned.
     * 
     * @param accumulateAttributes
     */
    public void setAccumulateAttributeNames(String[] accumulateAttributes) {
        _params.a(accumulateAttributes);
    }
    
    /**
     * Gets the line geometry returned with the response.
     * @return NAOutputLine line geometry type
     */
    public NAOutputLine getOutputLines() {
        return _params.y();
    }
    
    /**
     * User can define line geometry returned with the response.
     * @param outputLines sets line geometry type
     */
    public void setOutputLines(NAOutputLine outputLines) {
        _params.a(outputLines);
    }
	
	/**
	 * Gets the name of the attribute field that will be used as impedance when
	 * solving the analysis.
	 * @return impedance attribute name
	 */
	public String getImpedanceAttributeName() {
	    return _params.A();
	}
	
    /**
     * User can define the name of the attribute field that will be used as
     * impedance when solving the analysis.
     * @param impedance
     */
    public void setImpedanceAttributeName(String impedance) {
        _params.d(impedance);
    }
	
	/**
	 * Gets the restriction attribute names.
	 * @return the restriction attribute names assigned to network dataset
	 */
	public String[] getRestrictionAttributeNames() {
	    return _params.B();
	}
	
	/**
	 * User can define the list of restrictions to take into consideration when
	 * solving the analysis.
	 * @param restrictionAttributes
	 */
	public void setRestrictionAttributeNames(
	        String[] restrictionAttributes) {
        _params.b(restrictionAttributes);
	}
    	
	/**
	 * Gets the node fields at junctions along the route that will have
	 * restricted turns based upon this value.
	 * @return the restriction value
	 */
	public UTurnRestriction getRestrictUTurns() {
	    return _params.C();
	}
	
	/**
	 * Sets the node fields at junctions along the route that will have
	 * restricted turns based upon this value.
	 * @param restrictUTurns the restriction value
	 */
	public void setRestrictUTurns(UTurnRestriction restrictUTurns) {
	    _params.a(restrictUTurns);
	}
	
	/**
	 * Gets the use hierarchy setting.
	 * @return true or false
	 */
	public Boolean getUseHierarchy() {
	    return _params.D();
	}
	
	/**
	 * User can define whether hierarchy should be used when finding the
	 * shortest path.
	 * @param useHierarchy
	 */
	public void setUseHierarchy(Boolean useHierarchy) {
	    _params.a(useHierarchy);
	}
	
	/**
	 * Gets the output geometry precision.
	 * @return the precision
	 */
	public Double getOutputGeometryPrecision() {
	    return _params.E();
	}
	
	/**
	 * User can define the output geometry precision.
	 * @param outputGeometryPrecision
	 */
	public void setOutputGeometryPrecision(
            Double outputGeometryPrecision) {
        _params.b(outputGeometryPrecision);
    }
	
	/**
	 * Gets the output geometry precision units.
	 * @return the precision units
	 */
	public Unit.EsriUnit getOutputGeometryPrecisionUnits() {
	    return _params.F();
	}
	
    /**
     * User can define the output geometry precision units.
     * @param outputGeometryPrecisionUnits
     */
    public void setOutputGeometryPrecisionUnits(
            Unit.EsriUnit outputGeometryPrecisionUnits) {
        _params.a(outputGeometryPrecisionUnits);
    }
    
    /**
     * Gets whether to return elevation geometry.
     * @return true or false
     */
    public boolean isReturnZ() {
        return _params.G();
    }

    /**
     * User can define whether to return elevation geometry.
     * @param returnZ
     */
    public void setReturnZ(boolean returnZ) {
        _params.h(returnZ);
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((this._params == null) ? 0 : this._params.hashCode());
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
        NAParameters other = (NAParameters) obj;
        if (this._params == null) {
            if (other._params != null)
                return false;
        } else if (!this._params.equals(other._params))
            return false;
        return true;
    }
}
