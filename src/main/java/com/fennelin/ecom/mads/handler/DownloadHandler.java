/*
 * Handles a link by treating it as an APK URL and queuing it through the shared DownloadManager,
 * which passes it on to DownloadService. It always reports the link as handled.
 */
package com.fennelin.ecom.mads.handler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.fennelin.ecom.mads.download.Apk;
import com.fennelin.ecom.mads.download.DownloadManager;

public class DownloadHandler implements UrlHandler {
	@Override
	public boolean handle(Context cxt, Uri uri, WebView webView) {
		DownloadManager manager = DownloadManager.getInstance(cxt);
		manager.enqueue(Apk.build(uri.toString()));
		return true;
	}
}
