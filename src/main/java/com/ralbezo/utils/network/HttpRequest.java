/*
 * Posts a JSON object to a URL and returns the whole response body as text, using one charset for
 * both the request and the response.
 */
package com.ralbezo.utils.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpRequest {

	/**
	 * 以POST方式把JSON文本发送到url，返回服务器的应答内容
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param charset 请求与应答的编码
	 */
	public static String sendPostRequest(String url, JSONObject params, String charset) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			// Connecting and each read give up with an exception after ten seconds.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
			byte[] body = params.toString().getBytes(charset);
			// The exact body length is declared up front, so the body goes out unchunked and must
			// be exactly body.length bytes.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// An error status makes this throw, so only a successful response is returned as text.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString(charset);
		} finally {
			// Disconnects both on success and on any exception.
			connection.disconnect();
		}
	}
}
