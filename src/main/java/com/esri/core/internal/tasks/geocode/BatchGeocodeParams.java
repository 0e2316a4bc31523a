/*
 * Builds the request fields for a batch geocode. Each address record becomes an object
 * {"attributes":{...}} inside a "records" array, and that JSON text is sent as "addresses", with
 * "outSR" added when an output spatial reference is set. Every record gets exactly one OBJECTID,
 * either its own or a generated one.
 */
package com.esri.core.internal.tasks.geocode;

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

public class BatchGeocodeParams extends TaskParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * Each map is one address, from field name to value. Any key equal to OBJECTID, ignoring case,
	 * must hold an integer string.
	 */
	public List<Map<String, String>> addressRecords;

	public SpatialReference outSpatialReference = null;

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("addresses", buildRecordsJson());

		if (outSpatialReference != null)
			fields.put("outSR", String.valueOf(outSpatialReference.getID()));

		return fields;
	}

	@Override
	public boolean validate() {
		return true;
	}

	private String buildRecordsJson() throws JsonGenerationException,
			IOException {
		// With no records, "addresses" is put into the request fields with a null value.
		if (addressRecords == null)
			return null;

		StringWriter writer = new StringWriter();
		JsonGenerator jsonGen = JsonUtil.createGenerator(writer);
		jsonGen.writeStartObject();

		jsonGen.writeArrayFieldStart("records");
		// Explicit ids are collected before any are generated, so generated ids skip them.
		// Example: for records without an id, with id "1", and without an id, the ids written are
		// 0, 1 and 2, because 1 is already taken.
		Set<Integer> explicitIds = new HashSet<Integer>();
		for (Map<String, String> record : addressRecords) {
			if (objectIdKey(record) != null)
				explicitIds.add(Integer.valueOf(Integer.parseInt(record.get(objectIdKey(record)))));
		}
		int genObjectId = 0;
		for (Map<String, String> record : addressRecords) {
			jsonGen.writeStartObject();
			jsonGen.writeFieldName("attributes");
			jsonGen.writeStartObject();

			String idKey = objectIdKey(record);
			if (idKey == null) {
				while (explicitIds.contains(Integer.valueOf(genObjectId)))
					genObjectId++;
				jsonGen.writeFieldName("OBJECTID");
				jsonGen.writeNumber(genObjectId);
				genObjectId++;
			} else {
				// force object id to be part of the json
				jsonGen.writeFieldName("OBJECTID");
				// Integer.parseInt throws NumberFormatException if the id is not an integer
				// string. Duplicate explicit ids are written as given.
				jsonGen.writeNumber(Integer.parseInt(record.get(idKey)));
			}

			for (String key : record.keySet()) {
				// The id was already written once as OBJECTID, so a key such as "ObjectId" is
				// skipped here to avoid a second id field.
				if ("OBJECTID".equalsIgnoreCase(key)) {
					continue;
				}
				jsonGen.writeFieldName(key);
				jsonGen.writeString(record.get(key));
			}

			jsonGen.writeEndObject(); // attributes
			jsonGen.writeEndObject(); // record
			// NOTE: ignoring "geometry" in this json object
		}

		jsonGen.writeEndArray(); // records

		jsonGen.writeEndObject();
		jsonGen.close();

		String obj = writer.toString();

		return obj;
	}

	/**
	 * An exact "OBJECTID" key wins. Otherwise the first key that matches ignoring case is used, in
	 * the map's iteration order. Returns null when no key matches.
	 */
	private static String objectIdKey(Map<String, String> record) {
		if (record.containsKey("OBJECTID"))
			return "OBJECTID";
		for (String key : record.keySet()) {
			if ("OBJECTID".equalsIgnoreCase(key))
				return key;
		}
		return null;
	}
}
