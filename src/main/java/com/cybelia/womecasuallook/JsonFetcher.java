/*
 * Fetches a response body as text from a URL with an HTTP POST. It returns null when the device
 * has no connected network, the request fails or the response has no entity. fetchJson checks
 * isNetworkAvailable before it builds a client. Every exception is printed and swallowed, so
 * callers must test the result for null rather than catch.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class JsonFetcher {
	Context context;

	public JsonFetcher(Context context) {
		this.context = context;
	}

	public static String fetchJson(Context context, String url) {
		String json = null;
		if (isNetworkAvailable(context)) {
			HttpClient client = new DefaultHttpClient();
			try {
				Log.d("CatJson", "json in try ");
				HttpPost post = new HttpPost(url);
				HttpParams httpParams = client.getParams();
				// Both timeouts are in milliseconds. Connecting and each socket read give up after
				// five seconds, which ends in one of the catch blocks and a null result.
				httpParams.setIntParameter("http.connection.timeout", 5000);
				httpParams.setIntParameter("http.socket.timeout", 5000);
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					json = EntityUtils.toString(entity);
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true only if an active network exists and reports itself both available and
			// connected. A missing ConnectivityManager or any other exception gives false.
			if (connectivityMgr.getActiveNetworkInfo() != null
					&& connectivityMgr.getActiveNetworkInfo().isAvailable()
					&& connectivityMgr.getActiveNetworkInfo().isConnected()) {

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
