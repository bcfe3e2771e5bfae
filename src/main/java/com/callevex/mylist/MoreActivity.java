package com.callevex.mylist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callevex.ads.MySDK;
import com.callevex.base.BaseActivity;
import com.callevex.log.MyLog;
import com.callevex.net.DownloadApkManager;
import com.callevex.util.Configure;
import com.callevex.util.SharePresferencesUtils;

import java.io.File;

/**
 * Opens what an ad points at: an APK file ("isfile"/"filePath") to install, a package ("pkgName")
 * to launch or find in the store, a page ("pushUrl" or an http data uri; the more-games page when
 * there is none) in a WebView, any other uri through MySDK.toPlayUri. With action "getpoint" the
 * offer's "add_point" is credited once per url.
 */
public class MoreActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String url = in.getStringExtra("pushUrl"), pkg = in.getStringExtra("pkgName");
		// A link opened from outside comes as intent data rather than an extra.
		if (url == null && in.getData() != null) url = in.getData().toString();
		MyLog.d("MoreActivity", "url:" + url + " pkg:" + pkg);
		// The url is the once-only key, so each offer url credits points at most once; the app's
		// own package is marked too.
		if ("getpoint".equals(in.getStringExtra("action")) && !SharePresferencesUtils.checks(this, url)) {
			SharePresferencesUtils.putPoints(this, url);
			SharePresferencesUtils.putPoints(this, getPackageName());
			Gold.getInstance().addGold(this, SharePresferencesUtils.get(this, "add_point"));
		}
		try {
			if (in.getBooleanExtra("isfile", false)) {
				startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(
						Uri.fromFile((File) in.getSerializableExtra("filePath")), "application/vnd.android.package-archive"));
			} else if (url == null && pkg != null && pkg.length() >= 5) {
				Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
				// An installed app is launched; otherwise its store page opens.
				if (launch != null) startActivity(launch);
				else MySDK.getSDK().toPlayUri(this, Uri.parse("market://details?id=" + pkg));
			} else if (url == null || url.startsWith("http")) {
				WebView w = new WebView(this);
				w.getSettings().setJavaScriptEnabled(true);
				w.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView v, String u) {
						if (u.startsWith("http")) return false;
						try {
							MySDK.getSDK().toPlayUri(MoreActivity.this, Uri.parse(u));
						} catch (Exception e) {
							MyLog.d("MoreActivity", u, e);
						}
						return true;
					}
				});
				w.setDownloadListener(new DownloadListener() {
					@Override
					public void onDownloadStart(String u, String userAgent, String contentDisposition, String mimetype, long contentLength) {
						// The file name is the part of the url after its last slash.
						DownloadApkManager.newInstance().installNetApk(MoreActivity.this, u, u.substring(u.lastIndexOf('/') + 1), false);
					}
				});
				setContentView(w);
				w.loadUrl(url == null ? Configure.getMoreUrl() : url);
				// Returning keeps the Activity open for the page; every other path ends in finish.
				return;
			} else MySDK.getSDK().toPlayUri(this, Uri.parse(url));
		} catch (Exception e) {
			MyLog.d("MoreActivity", "open failed", e);
		}
		finish();
	}
}
