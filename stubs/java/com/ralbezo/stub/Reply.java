// Stand-in for the app's backend (for local runs and tests): builders for the {"code","datas"} replies.
package com.ralbezo.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** Every reply is {"code": "&lt;string&gt;", "datas": ...}; datas is always present (JSON null at least). */
public final class Reply {

	public static final String OK = "100000";
	/** The stub's own code (not from the app): a required request field is missing or empty. */
	public static final String MISSING = "100001";
	/** The stub's own code (not from the app): user_id names no account. */
	public static final String NO_USER = "100002";

	private Reply() {
	}

	public static JsonObject of(String code, JsonElement datas) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.add("datas", datas == null ? JsonNull.INSTANCE : datas);
		return reply;
	}

	public static JsonObject ok(JsonElement datas) {
		return of(OK, datas);
	}

	/** A reply with the given code and "datas": null. */
	public static JsonObject fail(String code) {
		return of(code, JsonNull.INSTANCE);
	}

	/** An object of string values: obj("a", "1", "b", "2"); a null value becomes "". */
	public static JsonObject obj(String... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			o.addProperty(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		}
		return o;
	}

	/**
	 * Copies the named fields of src: arrays and objects deep-copied, everything else as a string;
	 * a missing or null field becomes "" (the app calls setText / toString on most of them).
	 */
	public static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String key : keys) {
			JsonElement e = src == null ? null : src.get(key);
			if (e != null && (e.isJsonArray() || e.isJsonObject())) {
				o.add(key, e.deepCopy());
			} else {
				o.addProperty(key, StubState.str(src, key));
			}
		}
		return o;
	}
}
