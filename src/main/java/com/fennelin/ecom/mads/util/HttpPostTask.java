package com.fennelin.ecom.mads.util;

import com.fennelin.ecom.mads.AsyncTaskEx;

import java.util.Map;

/** Posts (url, Map form data, flag) in the background; the answer is ignored. Failures are only logged. */
public class HttpPostTask extends AsyncTaskEx<Object, Void, Void> {
	@SuppressWarnings("unchecked")
	@Override
	protected Void doInBackground(Object... params) {
		try {
			// params[0] must be a String URL and params[1] a Map. Other types fail the cast and
			// are only logged.
			HttpUtils.post((String) params[0], (Map<String, String>) params[1]);
		} catch (Exception e) {
			LogUtils.e("HttpPostTask", "post to " + params[0] + " failed", e);
		}
		return null;
	}
}
