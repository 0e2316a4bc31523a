/*
 * Builds a batch geocode request in which each attribute map in records becomes one entry of a
 * JSON records array, sent as the addresses field. Every entry gets an integer OBJECTID, taken
 * from its map or from a counter, and all other attributes are written as strings. An output
 * spatial reference, if set, is sent as its numeric ID.
 */
package com.esri.core.internal.tasks.ags.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

public class GeocodeAddressesParams extends TaskParameters {

  private static final long serialVersionUID = 1L;

  public List<Map<String, String>> records;

  public SpatialReference spatialReference = null;

  @Override
  public Map<String, String> generateRequestParams() throws Exception {
    Map<String, String> params = new LinkedHashMap<String, String>();

    // When records is null, buildRecordsJson returns null and the map stores a null addresses
    // value.
    params.put("addresses", buildRecordsJson());

    // If spatial reference specified, set output spatial reference.
    if (spatialReference != null) {
      params.put("outSR", String.valueOf(spatialReference.getID()));
    }

    return params;
  }

  @Override
  public boolean validate() {
    return true;
  }

  private String buildRecordsJson() throws JsonGenerationException,
      IOException {
    if (records == null)
      return null;

    StringWriter wr = new StringWriter();
    JsonGenerator jsonGenerator = JsonUtil.createGenerator(wr);
    jsonGenerator.writeStartObject();

    jsonGenerator.writeArrayFieldStart("records");

    // Counts only records without an OBJECTID key, so three such records get 0, 1 and 2, while a
    // record that carries its own ID leaves the counter unchanged.
    int autoId = 0;
    Set<Integer> explicitIds = new HashSet<Integer>();
    for (Map<String, String> attrs : records) {
      for (String key : attrs.keySet()) {
        if ("OBJECTID".equalsIgnoreCase(key))
          explicitIds.add(Integer.valueOf(Integer.parseInt(attrs.get(attrs.containsKey("OBJECTID") ? "OBJECTID" : key))));
      }
    }

    for (Map<String, String> attrs : records) {
      jsonGenerator.writeStartObject();
      jsonGenerator.writeFieldName("attributes");
      jsonGenerator.writeStartObject();

      jsonGenerator.writeFieldName("OBJECTID");
      String idKey = attrs.containsKey("OBJECTID") ? "OBJECTID" : null;
      for (String key : attrs.keySet()) {
        if (idKey == null && "OBJECTID".equalsIgnoreCase(key))
          idKey = key;
      }
      if (idKey == null) {
        while (explicitIds.contains(Integer.valueOf(autoId)))
          autoId++;
        jsonGenerator.writeNumber(autoId++);
      } else {
        // A non-numeric ID makes Integer.parseInt throw NumberFormatException, which aborts the
        // whole build.
        jsonGenerator.writeNumber(Integer.parseInt(attrs.get(idKey)));
      }
      for (String key : attrs.keySet()) {
        // The ID key, in any case, was written above and is skipped here.
        if ("OBJECTID".equalsIgnoreCase(key))
          continue;
        jsonGenerator.writeFieldName(key);
        jsonGenerator.writeString(attrs.get(key));
      }
      jsonGenerator.writeEndObject();
      jsonGenerator.writeEndObject();
    }

    jsonGenerator.writeEndArray();

    jsonGenerator.writeEndObject();
    jsonGenerator.close();

    return wr.toString();
  }
}
