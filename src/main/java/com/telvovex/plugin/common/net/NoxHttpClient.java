/*
 * Sends blocking GET or POST requests through HttpURLConnection and returns the whole response
 * body as one string. netWork strips a "GET:" or "POST:" prefix off the target and dispatches, and
 * every helper ends in httpRequest. httpRequest opens a connection with fixed timeouts, sends the
 * content as a query string or a plain-text body, and joins the response lines. Failures reach the
 * caller as exceptions.
 */
package com.telvovex.plugin.common.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 处理http请求
 */
public class NoxHttpClient {

	static {
		// Turns off keep-alive for every HttpURLConnection in the process, once, when this class
		// loads.
		System.setProperty("http.keepAlive", "false");
	}

	/**
	 * A target without either prefix returns an empty string with no request made. For example,
	 * "GET:" followed by a URL drops the first four characters and sends the content as that URL's
	 * query string.
	 */
	public static String netWork(String type, String content) throws Exception {
		String result = "";
		if (type.startsWith("GET:")) {
			result = httpGet(type.substring(4), content);
		} else if (type.startsWith("POST:")) {
			result = httpPost(type.substring(5), content);
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * 发送请求 POST内容为正常内容
	 * 
	 * @param strUrl
	 *            地址
	 * @param content
	 *            POST的内容
	 */
	public static String httpPost(String strUrl, String content)
			throws Exception {
		return httpRequest("POST", strUrl, content);
	}

	/**
	 * 发送请求 POST内容为键值对
	 * 
	 * @param strUrl
	 *            地址
	 * @param paramMap
	 *            POST的内容
	 */
	public static String httpPost(String strUrl, Map<String, String> paramMap)
			throws Exception {

		return httpRequest("POST", strUrl, paramMapToBody(paramMap));
	}

	/**
	 * Joins entries as key=value with & between them, in the map's iteration order, appending
	 * values as given. For example, {a=1, b=2} gives "a=1&b=2", an empty map gives "" and a null
	 * map gives null.
	 */
	public static String paramMapToBody(Map<String, String> paramMap) {
		if (paramMap == null) {
			return null;
		}
		Iterator<String> ita = paramMap.keySet().iterator();
		StringBuffer sbf = new StringBuffer();
		if (ita.hasNext()) {
			String key = ita.next();
			sbf.append(key).append("=").append(paramMap.get(key));
		}
		while (ita.hasNext()) {
			String key = ita.next();
			sbf.append("&").append(key).append("=").append(paramMap.get(key));
		}
		return sbf.toString();
	}

	public static String httpGet(String strUrl) throws Exception {
		return httpGet(strUrl, null);
	}

	public static String httpGet(String strUrl, String content) throws Exception {
		return httpRequest("GET", strUrl, content);
	}

	public static String httpRequest(String type, String strUrl, String content)
			throws Exception {

		InputStream is = null;
		BufferedReader br = null;

		String result = null;

		try {
			HttpURLConnection conn = null;

			// Null or empty content sends a bare request of the given method. The GET and POST
			// branches below connect implicitly, when the streams are read or written.
			if (content == null || "".equals(content)) {
				URL url = new URL(strUrl);
				conn = openConnection(url);

				conn.setRequestMethod(type);
				conn.setDoInput(true);

				conn.connect();

			} else if ("GET".equals(type)) {
				URL url = new URL(strUrl + "?" + content);
				conn = openConnection(url);
				conn.setRequestMethod(type);
				conn.setDoInput(true);
				
			} else if ("POST".equals(type)) {
				URL url = new URL(strUrl);
				conn = openConnection(url);

				conn.setRequestMethod(type);
				conn.setRequestProperty("content-type", "text/plain");

				conn.setDoOutput(true);
				conn.setDoInput(true);

				PrintWriter pw = new PrintWriter(conn.getOutputStream());
				pw.write(content);
				pw.flush();
			}

			is = conn.getInputStream();
			// Lines are joined without separators, so line breaks in the body are dropped.
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String line = "";
			StringBuffer sb = new StringBuffer();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			result = sb.toString();

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
				is = null;
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
				br = null;
			}
		}

		return result;
	}

	private static HttpURLConnection openConnection(URL url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setUseCaches(false);
		// Redirects are not followed automatically, and both timeouts are 10 seconds.
		conn.setInstanceFollowRedirects(false);

		return conn;
	}
}
