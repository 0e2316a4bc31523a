/*
 * Runs a route solve against a network analysis service and fetches the service description,
 * mirroring ClosestFacilityTask with RouteParameters and RoutingResult. execute calls solve, which
 * posts actionInput's generateRequestParams map to the service URL plus "/solve".
 * getDefaultParameters and getNetworkDescription send the same request with f=json and differ only
 * in how they parse the reply. Every method closes its parser in a finally block, so a parse
 * failure still releases it.
 */
package com.esri.core.internal.tasks.networkanalysis;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.na.NetworkDescription;
import com.esri.core.tasks.ags.na.RoutingResult;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

public class RouteTask extends ServiceTask
{
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() throws Exception
	{
		return solve();
	}

	public RouteTask(RouteParameters parameters, String url, UserCredentials credentials)
	{
		super(parameters, url, credentials);
	}

	public RouteTask(RouteParameters parameters, String url, UserCredentials credentials, TaskListener<RoutingResult> listener)
	{
		super(parameters, url, credentials, listener);
	}

	public RouteParameters getDefaultParameters() throws Exception
	{
		Map<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("f", "json");

		JsonParser parser = null;
		try
		{
			parser = RequestHandler.requestJson(serviceURL, requestParameters, getServiceCredentials());
			return RouteParameters.fromJson(parser);
		}
		finally
		{
			if (parser != null)
				parser.close();
		}
	}

	public RoutingResult solve() throws Exception
	{
		JsonParser parser = null;
		try
		{
			// actionInput's map is generated on every call, so the parameters are read when solve
			// runs rather than when the task is built.
			parser = RequestHandler.requestJsonPost(serviceURL + "/solve", actionInput.generateRequestParams(), getServiceCredentials(), true);
			return RoutingResult.fromJson(parser);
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
