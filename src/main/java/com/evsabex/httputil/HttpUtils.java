/*
 * Sends GET and form POST requests over HttpURLConnection and reads the whole body as UTF-8 text.
 * Both public calls share open for the timeouts and read for the body, and turn any IOException
 * into "". getValueFromJObj is the JSON read helper the screens use on the answers.
 */
package com.evsabex.httputil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP calls to the shop API. A failed call gives "" so that callers see an empty answer.
 */
public class HttpUtils {

	public static String doGet(String url) {
		try {
			return read(open(url));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Posts the pairs as an application/x-www-form-urlencoded form in UTF-8.
	 */
	public static String doPost(HashMap<String, String> pairs, String url) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> pair : pairs.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				// Null values are sent as empty, so {"a": null, "b": "x y"} gives a=&b=x+y, with
				// the pairs in the map's own order.
				form.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			// setDoOutput(true) makes HttpURLConnection send a POST; the body has to be written
			// before read asks for the response.
			HttpURLConnection con = open(url);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(con);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		return con;
	}

	private static String read(HttpURLConnection con) throws IOException {
		// getInputStream throws for an HTTP error status, so such answers also end as "" in the
		// callers.
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}

	/**
	 * Gives "" for a missing key or JSON null; other values are trimmed.
	 */
	public static String getValueFromJObj(JSONObject jb, String key) throws JSONException {
		String returnstring = "";
		if (!jb.isNull(key)) {
			returnstring = jb.getString(key).trim();
		}
		return returnstring;
	}
}
