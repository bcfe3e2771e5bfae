/*
 * Shows one HTML ad inside a RelativeLayout by wrapping an AdWebView, and fetches it from the ad
 * server. The constructor builds the server settings only when given an Activity; otherwise
 * serverSettings stays null and loadAd does nothing. loadAd guards against overlapping requests
 * with a lock-protected loading flag, then runs AdServerAccess, which reports back through
 * processResponse or processError. processResponse applies the server's control values (reload
 * interval, bug reporting) and posts the ad HTML to a Handler that loads it into the web view. An
 * AdReloadTimer is started when the view is attached, stopped when it is detached, and suspended
 * while the window is not visible.
 */
package com.fennelin.ecom.mads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.util.ClickUrlTask;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class AdView2 extends RelativeLayout implements Ad, AdResponseHandler, AdWebView.AdClickListener {

	public enum AdType {
		BANNER, TEXT
	}

	private Lock lock = new ReentrantLock();
	
	/**
	 * Created with the view, so its messages run on the looper of the thread that constructed the
	 * view.
	 */
	private final AdHandler handler = new AdHandler();

	private volatile boolean autoReloadEnabled = true;
	
	private volatile boolean ready = false;
	private boolean loading = false;
	
	private AdType adType = AdType.BANNER;
	
	private AdWebView webView;
	
	private AdListener adListener;
	private String userAgent;
	private AdServerSettings serverSettings;
	private AdServerAccess serverAccess;
	private AdReloadTimer autoReloader;
	
	private AdRequest adRequest;
	
	private String muid;
	private String mmid;

	/**
	 * Three arguments constructor. default ad type is banner
	 * 
	 * @param context
	 * @param adType
	 *            {@link AdType}
	 * @param publisherId
	 */
	public AdView2(Context context, AdType adType, String publisherId) {
		this(context, adType, publisherId, null);
	}

	/**
	 * Four arguments constructor
	 * 
	 * @param context
	 * @param adType
	 *            {@link AdType}
	 * @param publisherId
	 * @param attrs
	 */
	public AdView2(Context context, AdType adType, String publisherId, AttributeSet attrs) {
		this(context, adType, publisherId, attrs, 0);
	}
	
	public AdView2(Context context, AdType adType, String publisherId, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (!(context instanceof Activity)) {
			LogUtils.i("AdView", "AdView was initialized with a Context that wasn't an Activity.");
		} else {
			// The SDK-wide context is set only once, by the first AdView2 built with an Activity.
			if (SDKUtils.getContext() == null) {
				SDKUtils.setContext(context);
			}
			
			setGravity(Gravity.CENTER);
			
			AdSize2 size = computeAdSize(context);
			//5 -- big margin bottom of adView
			AdDimensions adSize = new AdDimensions(size.getWidth(), size.getHeight() - 5);
			webView = new AdWebView(context, adSize);
			webView.setAdClickListener(this);
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, size.getHeight() - 5);
			addView(webView, params);
			
			//getting userAgent
			userAgent = SDKUtils.getUserAgent();

			//将publisherId、adSize、adType等基本值 添加到serverSettings中
			serverSettings = new AdServerSettings();
			serverSettings.addSetting("fmt", size.toString());
		
			if (publisherId != null) {
				// "abc_12" gives muid "abc" and mmid "12"; an id without "_" leaves mmid null.
				String[] muid_mmid = publisherId.split("_");
				muid = muid_mmid[0];
				mmid = muid_mmid.length > 1 ? muid_mmid[1] : null;
				
				serverSettings.addSetting("muid", muid);
				serverSettings.addSetting("mmid", mmid);
			}
			
			if (adType != null) {
				this.adType = adType;
			}
			
			// The sty setting encodes the ad type for the server: 2 for banner, 1 for text; a null
			// adType keeps the BANNER default.
			switch (this.adType) {
				case BANNER: {
					serverSettings.addSetting("sty", "2");
					break;
				}
				case TEXT: {
					serverSettings.addSetting("sty", "1");
					break;
				}
			}
			
			autoReloader = new AdReloadTimer(this.getContext(), this);
		}
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public void loadAd() {
		// Reuses the last request passed in; with none, the existing settings are sent unchanged.
		loadAd(this.adRequest);
	}

	protected void loadAd(AdRequest request) {
		if (getContext() == null) {
			return;
		}
		if (isLoading()) {
			LogUtils.i("AdView", "loadAd called while the ad is already loading.");
			return;
		} 
		if (serverSettings == null) {
			LogUtils.w("AdView", "AdView has no settings.");
			return;
		} 
		if (request != null) {
			adRequest = request;
			
			//将request的基本设置增加到serverSettings中
			Map<String, String> requestMap = request.getRequestMap();
			// Merged into serverSettings for good, so later loads keep these values.
			serverSettings.addSettings(requestMap);
		}
		
		//网络状态
		if (SDKUtils.isOnline()) {
			// Set before the request starts and cleared only in processResponse or handleError, so
			// any loadAd call in between returns early.
			setLoading(true);
			String uri = new StringBuilder(serverSettings.getRequestUrl()).append("&cfgv=").append(AdSwitchManager.getVersion()).toString();
			LogUtils.i("AdView", "Start AdServer request");
			serverAccess = new AdServerAccess(userAgent, this);
			serverAccess.execute(uri);
			
		} else {
			LogUtils.i("AdView", "No network connection - not requesting ads.");
			// Posted so the hiding and the error callback run on the handler's thread rather than
			// the caller's.
			handler.post(new Runnable() { @Override public void run() {
			setVisibility(View.GONE);
			processError("No network connection.");
			} });
		}
	}

	@Override
	public void stopLoading() {
		if (serverAccess != null) {
			serverAccess.cancel(true);
		}
	}
	
	@Override
	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	@Override
	public AdListener getAdListener() {
		return adListener;
	}
	
	protected boolean isLoading() {
		lock.lock();
		boolean state;
		try {
			state = loading;
		} finally {
			lock.unlock();
		}
		return state;
	}
	
	protected void setLoading(boolean loading) {
		lock.lock();
		try {
			this.loading = loading;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * This method computes the best size for the ad.
	 * 
	 * @param context
	 * @return Size for AdView
	 */
	public static AdSize2 computeAdSize(Context context) {
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		AdSize2 size = AdSize2.forScreen(metrics);
		int screenWidth = metrics.widthPixels;
		float ratio = (float) screenWidth / (float) size.getWidth();
		int scaledHeight = (int) (ratio * size.getHeight());
		
		return new AdSize2(screenWidth,	scaledHeight);
	}
	
	private void postAdContent(String content) {
		// Message code 1 is the only one AdHandler acts on; the holder carries this view because
		// the static handler has no reference of its own.
		handler.obtainMessage(1, new ResponseHolder<String>(this, new String[] { content })).sendToTarget();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoReloadEnabled && autoReloader != null) {
			LogUtils.d("AdView", "Start up auto reload ad.");
			autoReloader.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (autoReloader != null) {
			LogUtils.d("AdView", "Stop auto reload ad.");
			autoReloader.stop(true);
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (autoReloader != null) {
			// Keeps the timer scheduled but flags it to skip reloads while the window is hidden.
			autoReloader.suspended = visibility != View.VISIBLE;
		}
	}
	
	@Override
	public void processResponse(String value) {
		setLoading(false);
		this.ready = true;
		
		if (null != value && value.length() > 0) {
			try {
				//ad content
				JSONObject jsonBody = new JSONObject(value);
				JSONObject jsonCtl = (JSONObject)jsonBody.get("ctl");
				applyControl(jsonCtl);
				
				JSONObject adObj = (JSONObject) jsonBody.get("ad");
				String data = adObj.getString("content");
				if (adListener != null) {
					adListener.onReceiveAd(this);
				}
				
				//handle and display content
				if (data != null && !"".equals(data)) {
					LogUtils.i("AdView", "Ad found and loading... [" + getId() + "]");
					postAdContent(data);

					int visibility = getVisibility();
					if (View.GONE == visibility || View.INVISIBLE == visibility) {
						// Clears the previous page before the hidden view is shown again.
						webView.clearView();
						setVisibility(View.VISIBLE);
					}
				} else {
					setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				ExceptionTracker.getInstance().reportException(e);
				setVisibility(View.GONE);
				LogUtils.e("AdView", value, e);
				processError("[Banner] json format error!", e);
			}
		} else {
			if (adListener != null) {
				adListener.onFailedToReceiveAd(this);
			}
			setVisibility(View.GONE);
		}
	}

	@Override
	public void processError(String value) {
		handleError();
	}

	@Override
	public void processError(String value, Throwable throwable) {
		handleError();
	}

	/**
	 * Both processError overloads end here and ignore their message and throwable.
	 */
	private void handleError() {
		setLoading(false);

		if (adListener != null) {
			adListener.onFailedToReceiveAd(this);
		}
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(String clickUrl) {
		if (adListener != null) {
			adListener.onClick(this);
		}
		
		// The extra parameters begin with "&", so clickUrl is expected to carry a query already:
		// "a?id=7" becomes "a?id=7&view=2&muid=abc&mmid=12". A null mmid is appended as the text
		// "null".
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(clickUrl);
		urlBuilder.append("&view=2");
		urlBuilder.append("&muid=").append(muid);
		urlBuilder.append("&mmid=").append(mmid);
		
		new ClickUrlTask().execute(urlBuilder.toString());
		LogUtils.d("AdView", "[charge] " + urlBuilder.toString());
	}
	
	private void applyControl(JSONObject cotrol) {
		try {
			// "ris" is in seconds, so 30 becomes 30000 ms. It is read first, so if it is missing
			// the reportbug flag is skipped as well.
			int refreshMilli = cotrol.getInt("ris") * 1000;
			if (cotrol.opt("reportbug") != null) {
				ExceptionTracker.getInstance().setReportBugEnabled(cotrol.getBoolean("reportbug"));
			}
			
			// The timer is restarted only when the interval actually changes, which leaves a
			// running timer alone on repeated identical responses.
			if (autoReloadEnabled && autoReloader != null && autoReloader.getInterval() != refreshMilli) {
				LogUtils.d("AdView", "Ad reload period change, and interval is " + refreshMilli + " Milli.");
				autoReloader.setInterval(refreshMilli);
				autoReloader.start();
			}
		} catch (JSONException e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("AdView", cotrol.toString(), e);
		}
	}
	
	private static class AdHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				@SuppressWarnings("unchecked")
				ResponseHolder<String> result = (ResponseHolder<String>) msg.obj;
				
				// The listener is handed to the web view at display time, so a listener set after
				// loading still gets the web view's callbacks.
				result.getAdView().webView.setAdListener(result.getAdView().adListener);
				result.getAdView().webView.loadDataWithBaseURL(null, result.getData()[0], "text/html", "UTF-8", null);
				
			}
		}
	}

	public static class AdSize2 {
		
		private static final AdSize2 SIZE_SMALL = new AdSize2(310, 45);
		private static final AdSize2 SIZE_MEDIUM = new AdSize2(470, 65);
		private static final AdSize2 SIZE_LARGE = new AdSize2(710, 100);

		private int width;
		private int height;

		public static AdSize2 forScreen(DisplayMetrics metrics) {

			return 320 > metrics.widthPixels ? SIZE_SMALL 
					: (320 <= metrics.widthPixels && metrics.widthPixels < 480) ? SIZE_SMALL 
							: (480 <= metrics.widthPixels && metrics.widthPixels < 720) ? SIZE_MEDIUM : SIZE_LARGE;
		}
		
		public AdSize2(int width, int height) {
			super();
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
		
		@Override
		public String toString() {
			return width + "x" + height;
		}
	}
	
	/**
	 * Holds a view together with a varargs data array; only index 0 is read by AdHandler.
	 */
	private static class ResponseHolder<Data> {
		final AdView2 adView;
		final Data[] data;

		ResponseHolder(AdView2 adView, Data... data) {
			this.adView = adView;
			this.data = data;
		}

		public AdView2 getAdView() {
			return adView;
		}

		public Data[] getData() {
			return data;
		}
	}
}
