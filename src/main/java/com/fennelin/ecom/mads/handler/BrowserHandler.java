/*
 * Handles a link by opening it with an ACTION_VIEW intent, letting the system pick an app such as
 * a browser. It always reports the link as handled.
 */
package com.fennelin.ecom.mads.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class BrowserHandler implements UrlHandler {
	@Override
	public boolean handle(Context cxt, Uri uri, WebView webView) {
		Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
		cxt.startActivity(openBrowserIntent);
		return true;
	}
}
