package com.lanveria.entity.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/** A JSON object made from a map; numbers, booleans and JSON values stay, the rest become text. */
public class JsonUtil {
	private final TreeMap<String, Object> map;

	public JsonUtil(TreeMap<String, Object> map) {
		this.map = map;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				Object v = e.getValue();
				if (v == null) {
					v = JSONObject.NULL;
				} else if (!(v instanceof Number || v instanceof Boolean
						|| v instanceof JSONObject || v instanceof JSONArray)) {
					v = v.toString();
				}
				json.put(e.getKey(), v);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}
}
