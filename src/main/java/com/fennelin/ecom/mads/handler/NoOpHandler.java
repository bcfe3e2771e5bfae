/*
 * Fallback handler that does nothing and returns false to report the link as not handled.
 */
package com.fennelin.ecom.mads.handler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

public class NoOpHandler implements UrlHandler {
	@Override
	public boolean handle(Context cxt, Uri uri, WebView webView) {
		return false;
	}
}
