/*
 * Sends a find request to the service's /find endpoint and turns the JSON reply into a list of
 * FindResult objects. find opens the parser with the query fields from
 * FindParams.generateRequestParams, hands it to parseResults, and closes it in a finally block.
 * parseResults walks the top-level object one field at a time.
 */
package com.esri.core.internal.tasks.ags.find;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.find.FindResult;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FindTask extends ServiceTask {

	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() throws Exception {
		// Returns the same list as find, typed as Object for the base task.
		return find();
	}

	public FindTask(FindParams input, String url,
			UserCredentials credentials, TaskListener<List<FindResult>> taskListener) {
		super(input, url, credentials, taskListener);
	}

	public FindTask(FindParams input, String url,
			UserCredentials credentials) {
		super(input, url, credentials);
	}

	public List<FindResult> find() throws Exception {
		// Starts as null so the finally block closes the parser only if fetchJson returned one.
		JsonParser parser = null;

		try {
			parser = RequestHandler.fetchJson(
					getServiceURL() + "/find",
					actionInput.generateRequestParams(),
					getServiceCredentials());

			return parseResults(parser);
		} finally {
			if (parser != null)
				parser.close();
		}
	}

	private List<FindResult> parseResults(JsonParser parser) throws Exception {

		List<FindResult> result = null;

		// If the reply fails this check, no field is read and the method returns null.
		boolean isAs = JsonUtil.isParsable(parser);

		if (isAs) {
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				String name = parser.getCurrentName();
				parser.nextToken();

				if ("results".equals(name)) {
					if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
						while (parser.nextToken() != JsonToken.END_ARRAY) {
							// The list is created only when the results array has at least one
							// element, so a missing or empty results array gives null, not an
							// empty list.
							if (result == null)
								result = new ArrayList<FindResult>();

							result.add(FindResult.fromJson(parser));
						}
					}
				} else {
					parser.skipChildren();
				}
			}
		}
		return result;
	}
}
