// Stand-in for the app's backend (for local runs and tests): the in-memory data, seeded from seed.json.
package com.ralbezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic state: seed.json's top level holds named collections (JSON arrays of objects, e.g.
 * "users", "questions") and a few named objects (e.g. "user_template"). Routes work on the live
 * JsonObjects; the methods here are synchronized, and the server also holds this object's lock
 * while a route runs.
 */
public class StubState {

	private final File seedFile;
	private JsonObject root;
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public StubState(File seedFile) throws IOException {
		this.seedFile = seedFile;
		reset();
	}

	/** Reloads seed.json; forgets captchas and uploaded files. */
	public synchronized void reset() throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8);
		try {
			root = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		captchas.clear();
		files.clear();
	}

	/** The whole data tree (live). */
	public synchronized JsonObject root() {
		return root;
	}

	/** A collection (live array); an empty one is created when seed.json has none. */
	public synchronized JsonArray list(String name) {
		JsonElement e = root.get(name);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			root.add(name, e);
		}
		return e.getAsJsonArray();
	}

	/** The objects of a collection, in order, as a new list of the live objects. */
	public synchronized List<JsonObject> all(String name) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list(name)) {
			if (e.isJsonObject()) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** A named top-level object (live); an empty one is created when absent. */
	public synchronized JsonObject object(String name) {
		JsonElement e = root.get(name);
		if (e == null || !e.isJsonObject()) {
			e = new JsonObject();
			root.add(name, e);
		}
		return e.getAsJsonObject();
	}

	/** The first object of the collection whose field (as a string) equals value, or null. */
	public synchronized JsonObject find(String collection, String field, String value) {
		List<JsonObject> hits = findAll(collection, field, value);
		return hits.isEmpty() ? null : hits.get(0);
	}

	/** All objects of the collection whose field (as a string) equals value. */
	public synchronized List<JsonObject> findAll(String collection, String field, String value) {
		return value == null ? new ArrayList<JsonObject>() : where(all(collection), field, value);
	}

	public synchronized JsonObject add(String collection, JsonObject item) {
		list(collection).add(item);
		return item;
	}

	/** Removes that very object (identity) from the collection. */
	public synchronized boolean remove(String collection, JsonObject item) {
		JsonArray a = list(collection);
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i) == item) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	/** One more than the largest numeric idField in the collection (at least 1), as a string. */
	public synchronized String nextId(String collection, String idField) {
		long max = 0;
		for (JsonObject o : all(collection)) {
			try {
				max = Math.max(max, Long.parseLong(str(o, idField)));
			} catch (NumberFormatException notNumeric) {
				// skipped
			}
		}
		return String.valueOf(max + 1);
	}

	// ---- lookups used by several areas ----

	/** A technician / after-sales account by id. */
	public synchronized JsonObject user(String id) {
		return find("users", "id", id);
	}

	public synchronized JsonObject userByPhone(String phone) {
		return find("users", "telephone", phone);
	}

	/** An account of the car owners' app (the askers), by id. */
	public synchronized JsonObject owner(String id) {
		return find("user_app_accounts", "id", id);
	}

	public synchronized JsonObject ownerByPhone(String phone) {
		return find("user_app_accounts", "telephone", phone);
	}

	public synchronized JsonObject brand(String brandId) {
		return find("brands", "brand_id", brandId);
	}

	public synchronized JsonObject question(String questionId) {
		return find("questions", "question_id", questionId);
	}

	public synchronized JsonObject comment(String commentId) {
		return find("comments", "comment_id", commentId);
	}

	/**
	 * Creates a technician account for a new phone from seed.json's "user_template": next id,
	 * the phone, IM login and own invite code filled in; certificate as the template has it ("0").
	 */
	public synchronized JsonObject createUser(String phone) {
		JsonObject u = object("user_template").deepCopy();
		String id = nextId("users", "id");
		u.addProperty("id", id);
		u.addProperty("telephone", phone);
		u.addProperty("emusername", "tech" + id);
		u.addProperty("empassword", "em" + id + "pw");
		u.addProperty("invite_code", "T" + id);
		u.addProperty("timecreated", today());
		return add("users", u);
	}

	// ---- captchas and uploaded files ----

	public synchronized void putCaptcha(String phone, String code) {
		captchas.put(phone, code);
	}

	/** The last captcha made for that phone, or null. */
	public synchronized String captcha(String phone) {
		return captchas.get(phone);
	}

	/** Keeps uploaded bytes; a later GET of that path (leading '/' ignored) returns them. */
	public synchronized void putFile(String path, byte[] data) {
		files.put(trimSlash(path), data);
	}

	/** Uploaded bytes under that path, or null. */
	public synchronized byte[] file(String path) {
		return files.get(trimSlash(path));
	}

	/** A copy of the uploaded files map. */
	public synchronized Map<String, byte[]> files() {
		return new HashMap<String, byte[]>(files);
	}

	// ---- helpers ----

	/** A field as a string: "" when missing or null, arrays/objects as JSON text. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The objects of the list whose field (as a string) equals value. */
	public static List<JsonObject> where(List<JsonObject> objects, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : objects) {
			if (o.has(field) && str(o, field).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Unix seconds now, as the app's timecreated fields expect. */
	public static String nowSeconds() {
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}

	/** Now as display text ("yyyy-MM-dd HH:mm"), for timedate fields. */
	public static String nowText() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Today as "yyyy-MM-dd". */
	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String trimSlash(String path) {
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}
}
