/*
 * Fires one GET at urls[0] on AsyncTaskEx's pool with 20-second timeouts and the SDK User-Agent.
 * Only the response code is logged, and failures are reported to ExceptionTracker and logged.
 */
package com.fennelin.ecom.mads.util;

import com.fennelin.ecom.mads.AsyncTaskEx;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sends the click (charge) request; the answer is ignored. */
public class ClickUrlTask extends AsyncTaskEx<String, Void, Void> {
	@Override
	protected Void doInBackground(String... urls) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(urls[0]).openConnection();
			c.setConnectTimeout(20 * 1000);
			c.setReadTimeout(20 * 1000);
			c.setRequestProperty("User-Agent", SDKUtils.getUserAgent());
			// getResponseCode is what actually sends the request. The body is never read before
			// disconnect.
			LogUtils.d("ClickUrlTask", "[charge] " + c.getResponseCode());
			c.disconnect();
		} catch (Exception e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("ClickUrlTask", urls[0], e);
		}
		return null;
	}
}
