/*
 * Sends an identify request built from IdentifyParameters to a map service and turns the JSON
 * reply into an array of IdentifyResult. The constructor validates the parameters and stores them
 * as the action input before any request is made. As a result executeIdentify, reached directly or
 * through execute, can rely on geometry, extent and image size being set.
 */
package com.esri.core.internal.tasks.ags.identify;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.identify.IdentifyResult;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class IdentifyTask extends ServiceTask<IdentifyResult[]> {

	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() throws Exception {
		return executeIdentify();
	}

	public IdentifyTask(IdentifyParameters parameters, String urlToService,
			UserCredentials userCredentials,
			TaskListener<IdentifyResult[]> listener) {
		super(parameters, urlToService, userCredentials, listener);
		// The check follows super because Java requires the superclass call first; it stops a null
		// input before validate would dereference it.
		if (parameters == null) {
			throw new EsriServiceException(
					"The identify task requires input parameters");
		}

		parameters.validate();
		setActionInput(parameters);
	}

	public IdentifyTask(IdentifyParameters parameters, String urlToService,
			UserCredentials userCredentials) {
		this(parameters, urlToService, userCredentials, null);
	}

	/** Executes the identify synchronously and returns the result. */
	public IdentifyResult[] executeIdentify() throws Exception {
		ArrayList<IdentifyResult> rayIdentifyResult = new ArrayList<IdentifyResult>();
		String url = serviceURL + "/identify";
		JsonParser parser = RequestHandler.requestJson(url, actionInput
				.generateRequestParams(), getServiceCredentials());
		try {
		if (JsonUtil.isValidObjectStart(parser)) {
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				String attribName = parser.getCurrentName();
				parser.nextToken();
				if (("results").equals(attribName)) {
					// Each call to IdentifyResult.fromJson must consume exactly one array element
					// so the next nextToken lands on the following element or END_ARRAY. An empty
					// results array yields an empty array, not null.
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						rayIdentifyResult.add(IdentifyResult.fromJson(parser));
					}
				} else {
					// Any other top-level key is skipped whole, including a nested object or array
					// value.
					parser.skipChildren();
				}
			}
		} else {
			throw new EsriServiceException("Unable to parse the Identify result Response.");
		}
		} finally {
			parser.close();
		}
		return rayIdentifyResult.toArray(new IdentifyResult[0]);
	}
}
