/*
 * Builds reverse geocode request fields from a point, a search distance and optional input and
 * output spatial references. The location format depends on whether an input reference is set, and
 * an output reference adds outSR as its numeric ID.
 */
package com.esri.core.internal.tasks.ags.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReverseGeocodeParams extends TaskParameters {

  private static final long serialVersionUID = 1L;

  public Point location;

  public double distance;

  public SpatialReference inputSpatialReference;

  public SpatialReference outSpatialReference;

  public ReverseGeocodeParams() {

  }

  @Override
  public Map<String, String> generateRequestParams() throws Exception {

    Map<String, String> params = new LinkedHashMap<String, String>();

    // Without an input reference the point is sent as plain x,y, for example 10.5,20.0; with one,
    // it is sent as geometry JSON tagged with that reference. In both cases location must be
    // non-null.
    if (inputSpatialReference == null) {
      params.put("location", location.getX() + "," + location.getY());
    } else {
      String locationJson = GeometryEngine.geometryToJson(inputSpatialReference, location);
      params.put("location", locationJson);
    }
    // distance is always sent, and unless it is set it keeps its default of 0.0, which becomes the
    // text "0.0".
    params.put("distance", String.valueOf(distance));

    // If spatial reference specified, set output spatial reference.
    if (outSpatialReference != null) {
      params.put("outSR", String.valueOf(outSpatialReference.getID()));
    }

    return params;
  }

  @Override
  public boolean validate() {
    return true;
  }

}
