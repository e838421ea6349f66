/*
 * Sends one blocking form-encoded POST and returns a two-element array: {"200", body} when any
 * body text was read, or {"-100000", ""} when it was empty. URL, stream and network errors are
 * thrown to the caller, which must run this off the main thread.
 */
package com.aldatia.auth.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

public class NPHttpPost {
	
	/**
	 * Passing this as timeOutMs skips both timeout calls, leaving the connection's defaults.
	 */
	public static final int NonTimeOut = -1;
	
	public NPHttpPost() {}

	private final String TAG = "NPPostLog";

	public String[] send( String target, Map<String,String>params, int timeOutMs) throws Exception {
		
		Log.i(TAG, "targeturl = " +  target);
		String sRet = "";
		HttpURLConnection con;
		
		URL mURL = new URL( target);
		con = (HttpURLConnection) mURL.openConnection();
		
		
		if(timeOutMs != NonTimeOut) {
			con.setReadTimeout( timeOutMs);
			con.setConnectTimeout( timeOutMs);
		}
		
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("POST");
		con.setUseCaches(false);
		con.setInstanceFollowRedirects(true);
		con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		con.setRequestProperty("charset", "utf-8");
		
		String message = "";
		for( String s : params.keySet()) {
			String key = s;
			String value = params.get( s);
			
			NPGameLog.d(TAG, "參數: KEY = "+ key+ " , Value = "+ value);
			
			// Keys go in raw and only values are URL-encoded, in the map's iteration order; for
			// example, key name with value "a b" adds "name=a+b&".
			message = message + key + "=" + URLEncoder.encode( value, "UTF-8") + "&";
		}
				
		if( !message.isEmpty()){
			message = deleteLastChar( message);
		}
		
		byte[] content = message.getBytes(Charset.forName("UTF-8"));
		// The length counts UTF-8 bytes rather than characters, matching the bytes written below.
		con.setRequestProperty("Content-Length", Integer.toString(content.length));
		con.connect();
		
		DataOutputStream wr = new DataOutputStream( con.getOutputStream());
		wr.write( content);
		wr.flush();
		wr.close();
		
		//read responses
		BufferedReader br = new BufferedReader( new InputStreamReader(con.getInputStream()));
		String tmp = "";
		// Each line gets "\n" appended, so a one-line body {"x":1} comes back as {"x":1} followed
		// by a newline; "200" below is fixed, not the server's status code.
		while ((tmp = br.readLine()) != null)
			sRet += tmp + "\n";
		
		br.close();
		con.disconnect();
		
		if( sRet.equals("")){
			 sRet = "-100000";
			 return new String [] { sRet, ""};
		}
		
		return new String [] { "200", sRet};
		
	}
	

	private static String deleteLastChar( String str) {
		if( str != null && str.length() > 0 && str.charAt( str.length() -1) == 'x') {
			str = str.substring( 0, str.length()-1);
		}
		
		return str;
	}
}
