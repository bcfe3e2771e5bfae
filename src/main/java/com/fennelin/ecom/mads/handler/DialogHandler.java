/*
 * Handles a link by showing it inside the app, in a BrowserDialog built from the URI's text. It
 * always reports the link as handled.
 */
package com.fennelin.ecom.mads.handler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.fennelin.ecom.mads.BrowserDialog;

public class DialogHandler implements UrlHandler {
	@Override
	public boolean handle(Context cxt, Uri uri, WebView webView) {
		BrowserDialog brower = new BrowserDialog(cxt, uri.toString());
		brower.show();
		return true;
	}
}
