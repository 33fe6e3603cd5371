/*
 * Fetches a URL over HTTP GET and returns the response body as text decoded with the platform
 * default charset. A non-HTTP URL makes the cast throw ClassCastException.
 */
package cn.ralmemex.framework.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetUtils {
	public static String connectHttpServer(String sUrl) throws Exception{
		URL url = new URL(sUrl);
		URLConnection urlCon = url.openConnection();
		HttpURLConnection urlConTmp = (HttpURLConnection) urlCon;
		urlConTmp.connect();
		InputStream is =  urlConTmp.getInputStream();
		try {
			return StreamUtils.getInputStreamResult(is);
		} finally {
			// The stream is closed and the connection dropped even when reading fails.
			is.close();
			urlConTmp.disconnect();
		}
	}
}
