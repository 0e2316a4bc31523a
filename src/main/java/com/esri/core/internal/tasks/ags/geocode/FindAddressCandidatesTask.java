/*
 * Queries the locator's findAddressCandidates endpoint and walks the JSON reply token by token,
 * collecting each entry of the candidates array as a LocatorGeocodeResult. The reply's
 * spatialReference is not tied to a position. Candidates read after it get it on creation, and
 * those read before it are updated once it arrives. Unrecognized top-level fields are skipped
 * whole.
 */
package com.esri.core.internal.tasks.ags.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.RemoteTask;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FindAddressCandidatesTask extends RemoteTask {

  private static final long serialVersionUID = 1L;

  public FindAddressCandidatesTask(FindParams parameters, String url,
      UserCredentials credentials) {
    this(parameters, url, credentials, null);
  }

  public FindAddressCandidatesTask(FindParams parameters, String url,
      UserCredentials credentials,
      TaskListener<List<LocatorGeocodeResult>> listener) {
    super(parameters, url, credentials, listener);
  }

  @Override
  public Object execute() throws Exception {
    return findAddressCandidates();
  }

  /**
   * Returns an empty list when the reply has no candidates field, and also when the array is
   * empty.
   */
  public List<LocatorGeocodeResult> findAddressCandidates() throws Exception {
      String url = getServiceURL() + "/findAddressCandidates";

      JsonParser jsonParser = RequestHandler.requestJson(url,
          actionInput.generateRequestParams(), getServiceCredentials());
      try {

      // A reply that does not begin with an object, such as a bare array, is rejected before any
      // field is read.
      if (!JsonUtil.isObjectStart(jsonParser)) {
        throw new EsriServiceException(
            "This response cannot be parsed.");
      }

      ArrayList<LocatorGeocodeResult> results = new ArrayList<LocatorGeocodeResult>();

      // Process Results.
      SpatialReference spatialReference = null;
      String fieldName = null;

      // One iteration per top-level field: the name is read first, then the parser advances onto
      // the value the branches below inspect.
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

        fieldName = jsonParser.getCurrentName();
        jsonParser.nextToken();// move to value, or START_OBJECT/START_ARRAY

        // Process the result array.
        if ("candidates".equals(fieldName)) {
          // The inner loop stops at the array's closing bracket and leaves the outer loop
          // positioned for the next field name.
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            LocatorGeocodeResult geocodeResult = LocatorGeocodeResult.fromJson(jsonParser);

            if (spatialReference != null) {
              geocodeResult.setSpatialreference(spatialReference);
            }

            results.add(geocodeResult);
          }

          continue;
        }

        // If spatial reference resolved, update all the previous results
        // with the spatial reference found for the geometry data.
        if ("spatialReference".equals(fieldName)) {

          // If the reference appears after the candidates, the loop below back-fills every result
          // already parsed, so all returned results carry the same reference.
          spatialReference = SpatialReference.fromJson(jsonParser);

          if (!results.isEmpty()) {
            for (LocatorGeocodeResult geocodeResult : results) {
              geocodeResult.setSpatialreference(spatialReference);
            }
          }

          continue;
        }

        // skip all other stuff
        jsonParser.skipChildren();
      }

      return results;
      } finally {
        jsonParser.close();
      }
  }


}
