/*
 * Handles a link by opening the phone dialer on it with ACTION_DIAL, which fills in the number
 * without calling. It always reports the link as handled.
 */
package com.fennelin.ecom.mads.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class DialHandler implements UrlHandler {
	@Override
	public boolean handle(Context cxt, Uri uri, WebView webView) {
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
		cxt.startActivity(dialIntent);
		return true;
	}
}
