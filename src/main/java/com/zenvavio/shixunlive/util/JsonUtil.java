/*
 * Wraps one Gson that uses a custom String adapter, and turns Gson's parse failures and empty
 * results into JSONException, so callers catch a single exception type. The JSONObject overload
 * parses the object's text again through the same path.
 */
package com.zenvavio.shixunlive.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Fills an object of a class from JSON by field name. A String field takes a nested object or
 * array as its JSON text, as optString does.
 */
public class JsonUtil {
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new TypeAdapter<String>() {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			// Strings are written as plain JSON strings; text that came from an object is not
			// turned back into one.
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
				// A data field that receives {"id":1} keeps the text {"id":1}.
				return JsonParser.parseReader(in).toString();
			}
			// nextString also takes numbers, so 12 becomes "12".
			return in.nextString();
		}
	}).create();

	public static <T> T fromJson(String json, Class<T> type) throws JSONException {
		T result;
		try {
			result = gson.fromJson(json, type);
		} catch (JsonParseException e) {
			// getMessage may be null, and String.valueOf then gives the text "null".
			throw new JSONException(String.valueOf(e.getMessage()));
		}
		// Gson returns null when the text holds no JSON value; this turns that into an exception,
		// so callers never get null.
		if (result == null) {
			throw new JSONException("no JSON for " + type.getSimpleName());
		}
		return result;
	}

	public static <T> T fromJson(JSONObject json, Class<T> type) throws JSONException {
		if (json == null) {
			throw new JSONException("no JSON for " + type.getSimpleName());
		}
		return fromJson(json.toString(), type);
	}
}
