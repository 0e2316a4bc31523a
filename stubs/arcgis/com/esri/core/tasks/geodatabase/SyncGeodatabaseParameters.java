/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.geodatabase.SyncGeodatabaseParameters(该SDK无法获得)。
 * Stand-in: the parameters of synchronizeReplica: the replica, the server generation it was last synced
 * at, and the features added offline per layer (uploaded as edits); the reply's job result holds the
 * server's changes since that generation.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.internal.util.c;
import com.esri.core.map.Graphic;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;

public class SyncGeodatabaseParameters extends TaskParameters {
	private static final long serialVersionUID = 1L;

	private final String replicaID;
	private final long replicaServerGen;
	private final Map<Integer, Graphic[]> adds = new LinkedHashMap<Integer, Graphic[]>();

	public SyncGeodatabaseParameters(String replicaID, long replicaServerGen) {
		this.replicaID = replicaID;
		this.replicaServerGen = replicaServerGen;
	}

	public void addFeatures(int layerId, Graphic[] features) {
		adds.put(layerId, features);
	}

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("f", "json");
		params.put("replicaID", replicaID);
		params.put("replicaServerGen", Long.toString(replicaServerGen));
		params.put("syncDirection", "bidirectional");
		StringWriter out = new StringWriter();
		JsonGenerator gen = JsonUtil.createJsonGenerator(out);
		gen.writeStartArray();
		for (Map.Entry<Integer, Graphic[]> e : adds.entrySet()) {
			gen.writeStartObject();
			gen.writeNumberField("id", e.getKey());
			gen.writeArrayFieldStart("adds");
			for (Graphic g : e.getValue()) {
				gen.writeRawValue(c.a(g, null));
			}
			gen.writeEndArray();
			gen.writeEndObject();
		}
		gen.writeEndArray();
		gen.close();
		params.put("edits", out.toString());
		params.put("async", "true");
		return params;
	}

	@Override
	public boolean validate() {
		return replicaID != null;
	}
}
