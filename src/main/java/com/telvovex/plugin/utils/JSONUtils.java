package com.telvovex.plugin.utils;

import com.google.gson.Gson;

/**
 * JSON conversion through Gson. Null fields are left out; text that is not JSON of the asked type
 * throws.
 */
public class JSONUtils {

	private static final Gson GSON = new Gson();

	public static String objectToJson(Object obj) {
		return GSON.toJson(obj);
	}

	public static <T> T jsonToObject(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
