/*
 * Contract for acting on a URI; the boolean result reports whether the handler dealt with it.
 */
package com.fennelin.ecom.mads.handler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

public interface UrlHandler {
	boolean handle(Context cxt, Uri uri, WebView webView);
}
