/*
 * Blocking HTTP helpers built on HttpURLConnection. httpGet returns the whole response body as
 * text. httpPost sends a map as a UTF-8 form-encoded body and returns a two-element array: a
 * marker code and the body. Both methods throw on URL, connection or read failures, so callers
 * must catch, and both block until the whole response has been read.
 */
package com.aldatia.niceplayonestorebilling;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
* 
* The class use origin java http function connect web
*/
public class NPConnectJavaHttp {
	
	public static String httpGet(String urls) throws Exception {
		Log.i(NPConnectJavaHttp.class.getName(), "httpGet start");
		URL url = new URL(urls);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		String results = "";
		String nextLine = "";
		conn.setRequestMethod("GET");
		InputStreamReader in = new InputStreamReader(conn.getInputStream());
		BufferedReader buff = new BufferedReader(in);

		// The loop appends the previous line on each pass through nextLine, so every line ends
		// with a newline, including the last, e.g. "a\nb" is returned as "a\nb\n"; an empty body
		// gives "".
		while (true) {

			String line = buff.readLine();
			if (line == null) {
				results += nextLine;
				break;
			} else {
				results += nextLine;
			}
			nextLine = line + "\n";

		}

		in.close();
		conn.disconnect();
		conn.disconnect();
		return results;

	}

	/**
	 * Each map entry becomes key=encodedValue& in the map's iteration order. Only values are
	 * URL-encoded, not keys, and a null value makes URLEncoder.encode throw. Each pair and the
	 * full body are also logged, but only when NPOBLog debug mode is on.
	 */
	public static String[] httpPost(String urls, Map<String, String> parmas) throws Exception {
		Log.i(NPConnectJavaHttp.class.getName(), "httpPost start");
		URL url = new URL(urls);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST"); // 設定 請求方式
		conn.setUseCaches(false);// Post cant use Caches
		conn.setInstanceFollowRedirects(true);

		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("charset", "utf-8");

		String results = "";
		StringBuilder body = new StringBuilder("");
		for (String key : parmas.keySet()) {
			body.append(key + "=" + URLEncoder.encode(parmas.get(key), "UTF-8") + "&");
			 NPOBLog.i(key + "=" + URLEncoder.encode(parmas.get(key), "UTF-8") + "&");

		}
		NPOBLog.e(body.toString());
		String body_parmas = body.toString();
		if (!body_parmas.isEmpty()) {
			body_parmas = deleteLastChar(body_parmas);
		}
		byte[] bypes = body_parmas.getBytes(Charset.forName("UTF-8")); // 要送出得字串轉換為byte[]
		// Content-Length is the byte count of the encoded body and has to be set before connect(),
		// because request properties can no longer be changed once the connection is open.
		conn.setRequestProperty("Content-Length", Integer.toString(bypes.length));
		conn.connect();
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.write(bypes);

		dos.flush();
		dos.close();
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line;
		while ((line = br.readLine()) != null) {
			results += line + "\n";
		}
		br.close();
		conn.disconnect();
		// The first element is a fixed marker, not the HTTP status, which is never read. An empty
		// reply yields {"-100000", ""}, and a reply "ok" yields {"200", "ok\n"}. For an error
		// status, getInputStream throws before this point.
		if (results.equals(""))
			results = "null";
		String str[];

		if (results.equals("null")) {
			str = new String[] { "-100000", "" };
		} else {
			str = new String[] { "200", results };
		}
		br.close();
		conn.disconnect();
		return str;
	}

	private static String deleteLastChar(String str) {
		if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == 'x') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
}
