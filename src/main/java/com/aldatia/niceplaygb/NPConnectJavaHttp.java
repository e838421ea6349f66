/*
 * Static helpers that send blocking HTTP GET and form-encoded POST requests through
 * HttpURLConnection and return the response body as text. Both first check NPPlayGameSDK.sslStatus
 * and, when it is false, rewrite the URL to plain http. Reading uses conn.getInputStream(), so
 * connect failures, I/O failures and error responses the connection reports as exceptions all
 * propagate to the caller. On Android's main thread such network calls throw
 * NetworkOnMainThreadException, so callers run them elsewhere.
 */
package com.aldatia.niceplaygb;

import android.util.Log;

import com.aldatia.authclient_three.NPPlayGameSDK;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

public class NPConnectJavaHttp {

	public static String httpGet(String url) throws Exception {
		Log.i(NPConnectJavaHttp.class.getName(), "httpGet start");
		// String.replace swaps every occurrence of "https", not just the scheme, so a URL whose
		// path or query contains that text is changed there too.
		if (!NPPlayGameSDK.sslStatus) {
			// Replace https to http if true
			if (url.contains("https")) {
				url = url.replace("https", "http");
			}
		}
		String targeturl = url;

		BufferedReader buff = null;
		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		String resultData = "";
		String result;

		URL openUrl = new URL(targeturl);
		conn = (HttpURLConnection) openUrl.openConnection();
		conn.setRequestMethod("GET");

		// No timeouts are set for GET, so the connection's defaults apply.
		isr = new InputStreamReader(conn.getInputStream());
		buff = new BufferedReader(isr);

		// readLine strips line endings and each line is re-added with "\n", so a non-empty body
		// always ends in a newline.
		while ((result = buff.readLine()) != null) {
			resultData += result + "\n";
		}

		if (resultData.equals("")) {
			resultData = "";
		}
		isr.close();

		conn.disconnect();
		conn.disconnect();
		return resultData;
	}

	/**
	 * Returns {"200", body} whenever the body is non-empty and {"-100000", ""} when it is empty.
	 * The "200" is a fixed string, not read from the connection.
	 */
	public static String[] httpPost(String url, Map<String, String> rawParam)
			throws Exception {
		
		if (!NPPlayGameSDK.sslStatus) {
			// Replace https to http if true
			if (url.contains("https")) {
				url = url.replace("https", "http");
			}
		}

		Log.i(NPConnectJavaHttp.class.getName(), "httpPost start");
		NPGBLog.i("targeturl " + url);
		HttpURLConnection conn = null;
		String resultData = "";

		URL _url = new URL(url);
		conn = (HttpURLConnection) _url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setRequestProperty("charset", "utf-8");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);

		String param = "";
		Set<String> key = rawParam.keySet();
		// Builds key=value pairs, each followed by '&'. Only values are URL-encoded, so {name: "a
		// b"} becomes "name=a+b&", and keys go in as given.
		for (String rawBean : key) {
			String encodedValue = "";
			encodedValue = URLEncoder.encode(rawParam.get(rawBean), "UTF-8");
			param += rawBean + "=" + encodedValue + "&";
		}
		
		if(!param.isEmpty())
			param = deleteLastChar(param);
			
		// Content-Length counts UTF-8 bytes, not characters, so each multi-byte character adds 2
		// to 4 to the length.
		byte[] bypes = param.getBytes(Charset.forName("UTF-8"));
		conn.setRequestProperty("Content-Length",
				Integer.toString(bypes.length));
		conn.connect();

		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.write(bypes);
		dos.flush();
		dos.close();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String result = "";

		while ((result = reader.readLine()) != null) {
			resultData += result + "\n";
			// Logs the accumulated body after every line, so a long response is logged repeatedly
			// as it grows, but only while NPGBLog debug mode is on.
			NPGBLog.d("resultData = " + resultData);
		}

		reader.close();
		conn.disconnect();

		String[] ret = null;
		if (!resultData.equals("")) {

			ret = new String[] { "200", resultData };
		} else {
			ret = new String[] { "-100000", "" };
		}
		reader.close();
		conn.disconnect();

		return ret;

	}

	private static String deleteLastChar(String str) {
		if (str != null && str.length() > 0
				&& str.charAt(str.length() - 1) == 'x') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
}
