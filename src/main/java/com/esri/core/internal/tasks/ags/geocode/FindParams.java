/*
 * Assembles the find request fields. It copies the caller's params map first, then adds outFields
 * as a comma-joined list, or * when the list is empty, and adds outSR from the spatial reference
 * ID.
 */
package com.esri.core.internal.tasks.ags.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FindParams extends TaskParameters {

  private static final long serialVersionUID = 1L;

  public Map<String, String> params;

  public List<String> outFields;

  public SpatialReference spatialReference;

  public FindParams() {
  }

  @Override
  public Map<String, String> generateRequestParams() throws Exception {
    Map<String, String> requestParams = new LinkedHashMap<String, String>();

    // params must be non-null, since putAll on null throws NullPointerException. Caller-supplied
    // outFields or outSR keys are overwritten by the puts below.
    requestParams.putAll(this.params);
    if (outFields != null && outFields.size() > 0) {
      StringBuilder sb = new StringBuilder();
      for (String outField : outFields) {
        sb.append(outField).append(",");
      }

      // For [Name, City] the builder holds "Name,City," and the substring drops the trailing
      // comma.
      requestParams.put("outFields", sb.substring(0, sb.length() - 1));
    } else {
      requestParams.put("outFields", "*");
    }

    if (spatialReference != null)
      requestParams.put("outSR", String.valueOf(spatialReference.getID()));

    return requestParams;
  }

  @Override
  public boolean validate() {
    return true;
  }
}
