/*
 * Parses one complete JSON object, from a string or from a stream read to its end, and keeps it as
 * the root. Every accessor forwards to that root with the key it is given. The get methods throw
 * JSONException when the key is missing or the value cannot be converted, while the opt methods
 * return a fallback instead.
 */
package com.fenbenix.cgt.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据完整json数据生成的JSONObject
 */
public class ResponseJsonItem {
    /**
     * Set once by either constructor and never reassigned; a parse failure throws from the
     * constructor, so no instance exists without a root object.
     */
    private JSONObject rootObj;

    public ResponseJsonItem(String jsonString) throws IOException,
            JSONException {
        rootObj = new JSONObject(jsonString);

    }

    public ResponseJsonItem(InputStream stream) throws IOException, JSONException {
        // Lines are joined without separators; line breaks between JSON tokens are only
        // whitespace, so the parsed result is unchanged.
        StringBuffer sb = new StringBuffer();
        // No charset is given, so the bytes are decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        try {
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
        } finally {
            // Runs even when reading fails, closing both the reader and the caller's stream, so
            // the stream cannot be reused after this constructor.
            reader.close();
            stream.close();
        }
        rootObj = new JSONObject(sb.toString());
    }

    public boolean getBoolean(String key) throws JSONException {
        return rootObj.getBoolean(key);
    }

    public Object get(String name) throws JSONException {
        return rootObj.get(name);
    }

    public double getDouble(String name) throws JSONException {
        return rootObj.getDouble(name);
    }

    public int getInt(String name) throws JSONException {
        return rootObj.getInt(name);
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        return rootObj.getJSONArray(name);
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        return rootObj.getJSONObject(name);
    }

    public long getLong(String name) throws JSONException {
        return rootObj.getLong(name);
    }

    public String getString(String name) throws JSONException {
        return rootObj.getString(name);
    }

    public boolean isNull(String name) {
        return rootObj.isNull(name);
    }

    public Iterator<String> keys() {
        return rootObj.keys();
    }

    public int length() {
        return rootObj.length();
    }

    /**
     * org.json returns null here for an object with no keys, not an empty array.
     */
    public JSONArray names() {
        return rootObj.names();
    }

    public Object opt(String name) {
        return rootObj.opt(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return rootObj.optBoolean(name, fallback);
    }

    /**
     * Without a fallback, org.json uses false for booleans, NaN for doubles, 0 for int and long,
     * and an empty string for strings.
     */
    public boolean optBoolean(String name) {
        return rootObj.optBoolean(name);
    }

    public double optDouble(String name, double fallback) {
        return rootObj.optDouble(name, fallback);
    }

    public double optDouble(String name) {
        return rootObj.optDouble(name);
    }

    public int optInt(String name, int fallback) {
        return rootObj.optInt(name, fallback);
    }

    public int optInt(String name) {
        return rootObj.optInt(name);
    }

    public JSONArray optJSONArray(String name) {
        return rootObj.optJSONArray(name);
    }

    public JSONObject optJSONObject(String name) {
        return rootObj.optJSONObject(name);
    }

    public long optLong(String name, long fallback) {
        return rootObj.optLong(name, fallback);
    }

    public long optLong(String name) {
        return rootObj.optLong(name);
    }

    public String optString(String name, String fallback) {
        return rootObj.optString(name, fallback);
    }

    public String optString(String name) {
        return rootObj.optString(name);
    }
}
