/*
 * Runs one HTTP GET on AsyncTaskEx's thread pool with 20-second connect and read timeouts and the
 * caller's User-Agent. It reads the whole body as UTF-8 text. Any failure, including a status
 * other than 200, is reported to ExceptionTracker, logged and kept in error. onPostExecute then
 * picks processError or processResponse on the main looper, and a cancelled task gets
 * processError("cancelled") instead.
 */
package com.fennelin.ecom.mads;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** GETs one ad request and hands the body (or the failure) to the handler on the main thread. */
public class AdServerAccess extends AsyncTaskEx<String, Void, String> {
	private final String userAgent;
	private final AdResponseHandler handler;
	/**
	 * Written on the pool thread in doInBackground and read on the main thread in onPostExecute,
	 * which AsyncTaskEx posts only after the task is done. Null means success.
	 */
	private Exception error;

	public AdServerAccess(String userAgent, AdResponseHandler handler) {
		this.userAgent = userAgent;
		this.handler = handler;
	}

	/**
	 * Only urls[0] is used. Calling execute() with no argument throws inside the try and also
	 * fails at urls[0] in the catch.
	 */
	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(urls[0]).openConnection();
			c.setConnectTimeout(20 * 1000);
			c.setReadTimeout(20 * 1000);
			c.setRequestProperty("User-Agent", userAgent);
			try {
				// A non-200 answer is turned into an IOException so it follows the same
				// report-and-log path as a network failure.
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("ad server answered " + c.getResponseCode());
				}
				// "\\A" (start of input) as the delimiter makes the whole stream one token. An
				// empty body has no token, so it gives "", not null.
				Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
				return s.hasNext() ? s.next() : "";
			} finally {
				// Runs on both the success and the failure path, so the connection is released
				// before the catch or the return.
				c.disconnect();
			}
		} catch (Exception e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("AdServerAccess", urls[0], e);
			error = e;
			return null;
		}
	}

	/**
	 * Branches on error, not on body. A successful empty body is therefore processResponse(""),
	 * never an error.
	 */
	@Override
	protected void onPostExecute(String body) {
		if (error != null) {
			handler.processError(error.getMessage(), error);
		} else {
			handler.processResponse(body);
		}
	}

	/**
	 * AsyncTaskEx calls this instead of onPostExecute once cancel() has been called, so the
	 * handler hears exactly one outcome.
	 */
	@Override
	protected void onCancelled() {
		handler.processError("cancelled");
	}
}
