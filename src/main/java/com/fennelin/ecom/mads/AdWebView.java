/*
 * Shows one ad page in a transparent, scroll-free WebView that stays hidden until the page
 * finishes loading, then becomes visible and notifies the AdListener. Every link navigation is
 * first reported to the AdClickListener; links with a t query parameter go to a UrlHandler chosen
 * from the e and ot parameters. Each loadData call resets the load state and starts a
 * TimeOutRunnable that polls progress and stops a stuck load.
 */
package com.fennelin.ecom.mads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.fennelin.ecom.mads.handler.UrlHandler;
import com.fennelin.ecom.mads.handler.UrlHandlerFactory;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.IconUtils;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;
import com.fennelin.ecom.mads.util.StringUtils;

public class AdWebView extends WebView implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface AdClickListener{
		public void onClick(String adPath);
	}
	
	private Context context;
	private boolean pageLoaded;
	private Handler timeoutHandler;
	private TimeOutRunnable timeoutRunnable;
	private AdClickListener clickListener;
	private AdListener adListener;

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onLoadResource(WebView view, String url) {
			LogUtils.d("AdWebView", "load resource:" + url);
		}

		@Override
		public void onPageFinished(WebView view,String url) {
			super.onPageFinished(view, url);
			// The view becomes visible only here, because initView starts it as GONE. A page that
			// never finishes leaves the ad hidden and onShowAd uncalled.
			pageLoaded = true;
			view.setVisibility(View.VISIBLE);
			if(adListener != null){
				adListener.onShowAd();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			LogUtils.d("AdWebView", "error:" + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigated URL is reported, including ones with no t parameter that fall
			// through to normal loading.
			if(clickListener != null){
				clickListener.onClick(url);
			}
			
			boolean handled = false;
			Uri uri = Uri.parse(url);
			String t = uri.getQueryParameter("t");
			// Only a non-blank t selects a handler; otherwise returning false lets the WebView
			// load the URL itself. Unknown values of e and ot both fall back to 1, so
			// ?t=X&e=3&ot=7 gives create(3, 1).
			if (t != null && !"".equals(t.trim())) {
				int eft = 1;
				try {
					String e = uri.getQueryParameter("e");
					if(!StringUtils.isEmpty(e)){
						String evtFlg = e.trim();
						if("1".equals(evtFlg) || "2".equals(evtFlg) || "3".equals(evtFlg)){
							eft = Integer.parseInt(evtFlg);
						}
					}
				} catch (Exception e) {
					ExceptionTracker.getInstance().reportException(e);
				} 

				int ot = 1;
				try {
					String o = uri.getQueryParameter("ot");
					if(!StringUtils.isEmpty(o)){
						String openTp = o.trim();
						if("1".equals(openTp) || "2".equals(openTp) ){
							ot = Integer.parseInt(openTp);
						}
					}
				} catch (Exception e) {
					ExceptionTracker.getInstance().reportException(e);
				} 

				UrlHandler handler = UrlHandlerFactory.create(eft,ot);
				// The handler gets t parsed as its own Uri, not the clicked URL, and its return
				// value decides whether the WebView skips the navigation.
				handled = handler.handle(context, Uri.parse(t),view);
			} else {
				handled = false;
			}
			return handled;
		}
	};

	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
			LogUtils.d("AdWebView", message);
			// After logging, returning false leaves the alert to the default handling.
			return false;
		}
	};

	public AdWebView(Context context,AdDimensions size) {
		super(context);
		this.context = context;
		initView(context,size);
	}

	private void initView(Context context,AdDimensions size) {
		SDKUtils.setContext(getContext());
		if (!isInEditMode()) {
			getSettings().setPluginState(WebSettings.PluginState.ON);
			getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			getSettings().setUseWideViewPort(false);
			getSettings().setLoadWithOverviewMode(false);
			getSettings().setJavaScriptEnabled(true);
			getSettings().setSupportZoom(false);

			// The logo side is 20 scaled by density, pinned to the ad's bottom-right corner. At
			// density 2 on a 320x50 ad, it is 40 px placed at x 280, y 10.
			int logoSize = (int) (20 * SDKUtils.getDensity());
			ImageButton logo = new ImageButton(context);

			try {
				logo.setBackgroundDrawable(IconUtils.getDrawableFromFile("assets/fennelin_ecom_mads_logo.png"));
			} catch (Exception e) {
				LogUtils.e("AdWebView","Add ad tag",e);
				ExceptionTracker.getInstance().reportException(e);
			}
			AbsoluteLayout.LayoutParams rLayoutParams = new AbsoluteLayout.LayoutParams(logoSize, logoSize, size.getWidth() - logoSize, size.getHeight() - logoSize);
			logo.setLayoutParams(rLayoutParams);
			logo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent= new Intent(Intent.ACTION_VIEW,  Uri.parse("http://u.adsdk.example/"));
					context.startActivity(intent);
				}
			});

			addView(logo);
		}

		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setBackgroundColor(Color.TRANSPARENT);

		pageLoaded = false;
		
		setWebViewClient(webViewClient);
		setWebChromeClient(chromeClient);
		
		// Hidden until onPageFinished shows it.
		setVisibility(View.GONE);
	}
	
	public void setAdClickListener(AdClickListener adClickListener){
		clickListener = adClickListener;
	}

	public void onGlobalLayout() {
	}

	public void loadData(String data, String mimeType, String encoding){
		pageLoaded = false;
		// One runnable is reused across loads and only stuckCount is reset, so lastProgress
		// carries over from the previous load.
		if(timeoutRunnable == null){
			timeoutRunnable = new TimeOutRunnable();
		}
		timeoutRunnable.stuckCount = 0;
		// The Handler is bound to the calling thread's looper, and the first progress check runs
		// 10 seconds after the load starts.
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(timeoutRunnable, 10000L);
		super.loadData(data, mimeType, encoding);
	}

	public class TimeOutRunnable implements Runnable {
		/**
		 * Progress percentage after waiting for duration.
		 */
		int lastProgress = 0;
		/**
		 * Number of times progress was the same as lastProgress.
		 */
		int stuckCount = 0;
		boolean running = true;
		
		public void run() {
			int progress = getProgress();
			
			// Polling ends once progress reaches 100 or running is false; otherwise it repeats
			// every second. stuckCount is not reset when progress moves. On a first load held at
			// 30, the 10 s check only records 30, then the checks at 11 to 20 s find it unchanged,
			// and stopLoading runs at 20 s.
			if (progress != 100 && running) {
				if (lastProgress == progress) {
					stuckCount++;
					if (stuckCount == 10) {
						try {
							LogUtils.w("TimeOutRunnable","TimeOutRunnable: Timeout reached!");
							stopLoading();
						} catch (Exception e) {
							ExceptionTracker.getInstance().reportException(e);
							LogUtils.e("AdWebView","TimeOutRunnable caught exception", e);
						}
						return;
					}
				}
				lastProgress = progress;
				timeoutHandler.postDelayed(this, 1000L);
			} else {
				LogUtils.d("TimeOutRunnable",!running ? "TimeOutRunnable: Cancelled." : "TimeOutRunnable: Finished loading.");
			}
		}
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
}
