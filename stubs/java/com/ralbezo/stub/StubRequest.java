// Stand-in for the app's backend (for local runs and tests): one parsed HTTP request.
package com.ralbezo.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A request as a route sees it. The JSON body is parsed up front; multipart parts on demand. */
public class StubRequest {

	/** One part of a multipart/form-data body. */
	public static class Part {
		public final String name;
		public final String filename;
		public final String contentType;
		public final byte[] data;

		Part(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private final String method;
	private final String host;
	private final String path;
	private final Map<String, String> query;
	private final Map<String, String> headers;
	private final byte[] body;
	private final boolean secure;
	private final JsonObject json;

	StubRequest(String method, String host, String path, Map<String, String> query,
			Map<String, String> headers, byte[] body, boolean secure) {
		this.method = method;
		this.host = host;
		this.path = path;
		this.query = Collections.unmodifiableMap(query);
		this.headers = Collections.unmodifiableMap(headers);
		this.body = body;
		this.secure = secure;
		JsonObject parsed = new JsonObject();
		if (!header("content-type").toLowerCase().startsWith("multipart/") && body.length > 0) {
			try {
				JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
				if (e.isJsonObject()) {
					parsed = e.getAsJsonObject();
				}
			} catch (RuntimeException notJson) {
				// left empty; the route sees missing fields
			}
		}
		this.json = parsed;
	}

	public String method() {
		return method;
	}

	/** Host named by the request (absolute URL, CONNECT target or Host header), without port. */
	public String host() {
		return host;
	}

	/** Path without the leading '/' and without the query, as sent (e.g. "Dwzapi/login"). */
	public String path() {
		return path;
	}

	/** URL-decoded query parameters. */
	public Map<String, String> query() {
		return query;
	}

	/** Headers; keys are lower case. */
	public Map<String, String> headers() {
		return headers;
	}

	/** A header by name (any case), or "" when absent. */
	public String header(String name) {
		String v = headers.get(name.toLowerCase());
		return v == null ? "" : v;
	}

	public byte[] body() {
		return body;
	}

	/** True when the request came through a CONNECT tunnel (https). */
	public boolean secure() {
		return secure;
	}

	/** The JSON body; an empty object when the body is not a JSON object. */
	public JsonObject json() {
		return json;
	}

	/**
	 * A field as a string: from the JSON body (numbers and booleans as their text), else from the
	 * query; null when neither has it (or it is JSON null).
	 */
	public String str(String key) {
		JsonElement e = json.get(key);
		if (e != null && !e.isJsonNull()) {
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}
		return query.get(key);
	}

	public String str(String key, String fallback) {
		String v = str(key);
		return v == null ? fallback : v;
	}

	/** A field that the app URL-encodes inside the JSON (names, education...), decoded; null if absent. */
	public String decoded(String key) {
		String v = str(key);
		return v == null ? null : urlDecode(v);
	}

	public int integer(String key, int fallback) {
		try {
			return Integer.parseInt(str(key, "").trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The user_id field, "" when absent. */
	public String userId() {
		return str("user_id", "");
	}

	/** The parts of a multipart/form-data body (empty for any other body). */
	public List<Part> parts() {
		List<Part> parts = new ArrayList<Part>();
		String boundary = null;
		for (String p : header("content-type").split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null || boundary.isEmpty()) {
			return parts;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || next < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = null;
			String filename = null;
			String type = "";
			for (String line : head.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = attribute(line, "name");
					filename = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			byte[] data = new byte[next - headEnd - 4];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			parts.add(new Part(name, filename, type, data));
			at = next + 2;
		}
		return parts;
	}

	/** The multipart part with that form name, or null. */
	public Part part(String name) {
		for (Part p : parts()) {
			if (name.equals(p.name)) {
				return p;
			}
		}
		return null;
	}

	static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	static Map<String, String> parseQuery(String q) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (q == null || q.isEmpty()) {
			return m;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) {
				m.put(urlDecode(k), urlDecode(v));
			}
		}
		return m;
	}

	private static String attribute(String header, String attr) {
		for (String p : header.split(";")) {
			p = p.trim();
			if (p.startsWith(attr + "=")) {
				return p.substring(attr.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
