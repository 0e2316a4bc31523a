/*
 * Runs closest facility analysis against a network analysis service. solve posts the parameters'
 * request map to the solveClosestFacility operation and parses the reply into a
 * ClosestFacilityResult; execute only delegates to solve. getDefaultParameters reads the service's
 * own JSON description into a ClosestFacilityParameters, which can be adjusted and passed to a new
 * task. Both requests close their parser in a finally block, so a parse failure still releases it.
 */
package com.esri.core.internal.tasks.ags.closestfacility;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.na.ClosestFacilityResult;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

public class ClosestFacilityTask extends ServiceTask {

	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() throws Exception {
		return solve();
	}


	/**
	 * Neither constructor checks or validates the parameters here, unlike IdentifyTask.
	 */
	public ClosestFacilityTask(ClosestFacilityParameters actionInput,
			String serviceURL, UserCredentials userCredentials) {
		super(actionInput, serviceURL, userCredentials);
	}

	public ClosestFacilityTask(ClosestFacilityParameters parameters,
			String urlToService, UserCredentials userCredentials,
			TaskListener<ClosestFacilityResult> listener) {
		super(parameters, urlToService, userCredentials, listener);
	}

    /**
     * Get the default parameter set that can be used for calling closest facility solve operation. If there
     * are defaults for incidents or facilities they will not be returned as part of the default parameter
     * set.
     *
     * @return The default parameter set that can be used for calling solve operation
     *
     * @throws Exception An error has occurred
     */
	public ClosestFacilityParameters getDefaultParameters()
            throws Exception {
        ClosestFacilityParameters result = null;
        JsonParser jParser = null;
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("f", "json");
        try {
            jParser = RequestHandler.requestJson(serviceURL, parameters,
        			getServiceCredentials()) ;
            // ClosestFacilityParameters.fromJson returns null when the reply does not start with a
            // JSON object, so callers must be ready for a null result.
            result = ClosestFacilityParameters.fromJson(jParser);
        } finally {
            if (jParser != null) { jParser.close(); }
        }
        return result;
    }


	public ClosestFacilityResult solve() throws Exception
	{
		ClosestFacilityResult result = null;
		JsonParser jParser = null;
		try {
			jParser = RequestHandler.requestJson(serviceURL + "/solveClosestFacility",
					actionInput.generateRequestParams(), getServiceCredentials(), true);
			result = ClosestFacilityResult.fromJson(jParser);
		} finally {
			if (jParser != null)
				jParser.close();
		}
		return result;
	}

}
