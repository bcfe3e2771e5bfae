/*
 * Form-encoded POST built on the Apache HttpClient classes bundled with older Android. Each call
 * builds a fresh DefaultHttpClient with 30-second timeouts, sends the map as UTF-8 name=value
 * pairs, drains the response and reports whether the status was 200.
 */
package com.fennelin.ecom.mads.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {
	/**
	 * Timeouts are in milliseconds: connectTimeout for opening the connection and socketTimeout
	 * for waiting on data.
	 */
	public static HttpClient createHttpClient(int connectTimeout, int socketTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		return new DefaultHttpClient(params);
	}

	public static HttpPost createHttpPost(String url) {
		return new HttpPost(url);
	}

	/** Form-encoded POST; true only when the server answers 200. */
	public static boolean post(String url, Map<String, String> params) throws Exception {
		// A null params map throws NullPointerException here. Like transport errors from execute,
		// it propagates to the caller through the throws clause.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		HttpPost post = createHttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		HttpResponse response = createHttpClient(30 * 1000, 30 * 1000).execute(post);
		// Consuming the entity releases the connection. A missing entity, such as in a 204 answer,
		// is skipped.
		if (response.getEntity() != null) response.getEntity().consumeContent();
		// Any status other than 200, including other 2xx codes, gives false rather than an
		// exception.
		return response.getStatusLine().getStatusCode() == 200;
	}
}
