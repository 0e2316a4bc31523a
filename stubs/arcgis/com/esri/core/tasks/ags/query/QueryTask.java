/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.query.QueryTask(该SDK无法获得)。
 * Stand-in: runs a Query against one map-service layer URL ({url}/query, f=json) and reads the reply
 * into a FeatureSet.
 */
package com.esri.core.tasks.ags.query;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureSet;

import org.codehaus.jackson.JsonParser;

public class QueryTask {
	private final String url;

	public QueryTask(String url) {
		this.url = url;
	}

	public FeatureSet execute(Query query) throws Exception {
		if (!query.validate()) {
			throw new EsriServiceException("A query needs a where clause or a geometry.");
		}
		JsonParser parser = RequestHandler.requestJson(url + "/query", query.generateRequestParams(), null);
		try {
			return FeatureSet.fromJson(parser, false, -1);
		} finally {
			parser.close();
		}
	}
}
