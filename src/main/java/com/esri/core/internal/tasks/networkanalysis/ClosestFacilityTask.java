/*
 * Runs a closest-facility solve against a network analysis service and fetches the service's own
 * description, each in one request whose JSON reply is parsed into a result object. The
 * constructors pass the parameters, service URL and credentials to ServiceTask. execute runs
 * solve, which posts the map from actionInput's generateRequestParams to the service URL plus
 * "/solveClosestFacility". getDefaultParameters and getNetworkDescription send the same request,
 * the service URL with f=json, and differ only in how they parse the reply. Each method closes its
 * parser in a finally block, so a parse failure still releases it.
 */
package com.esri.core.internal.tasks.networkanalysis;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.na.ClosestFacilityResult;
import com.esri.core.tasks.ags.na.NetworkDescription;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

public class ClosestFacilityTask extends ServiceTask
{
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() throws Exception
	{
		return solve();
	}

	public ClosestFacilityTask(ClosestFacilityParameters parameters, String url, UserCredentials credentials)
	{
		super(parameters, url, credentials);
	}

	public ClosestFacilityTask(ClosestFacilityParameters parameters, String url, UserCredentials credentials, TaskListener<ClosestFacilityResult> listener)
	{
		super(parameters, url, credentials, listener);
	}

	public ClosestFacilityParameters getDefaultParameters() throws Exception
	{
		Map<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("f", "json");

		JsonParser parser = null;
		try
		{
			// This is the same request getNetworkDescription sends, but here only the keys that
			// ClosestFacilityParameters.fromJson recognises are kept and the rest are skipped.
			parser = RequestHandler.requestJson(serviceURL, requestParameters, getServiceCredentials());
			return ClosestFacilityParameters.fromJson(parser);
		}
		finally
		{
			if (parser != null)
				parser.close();
		}
	}

	public ClosestFacilityResult solve() throws Exception
	{
		JsonParser parser = null;
		try
		{
			parser = RequestHandler.requestJsonPost(serviceURL + "/solveClosestFacility", actionInput.generateRequestParams(), getServiceCredentials(), true);

			return ClosestFacilityResult.fromJson(parser);
		}
		finally
		{
			if (parser != null)
				parser.close();
		}
	}

	public NetworkDescription getNetworkDescription() throws Exception
	{
		Map<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("f", "json");

		JsonParser parser = null;
		try
		{
			parser = RequestHandler.requestJson(serviceURL, requestParameters, getServiceCredentials());
			return NetworkDescription.fromJson(parser);
		}
		finally
		{
			if (parser != null)
				parser.close();
		}
	}
}
