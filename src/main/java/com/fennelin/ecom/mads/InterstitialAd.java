/*
 * Requests an interstitial ad from the ad server, keeps the HTML from the JSON response, and shows
 * it either full screen through AdActivity or as a 300x250 AdDialog. The constructor validates the
 * publisher ID, splits it into user and media IDs, and stores them with a style code as server
 * settings. loadAd turns those settings into a request URL and runs AdServerAccess with this
 * object as the response handler. processResponse and both processError methods clear the loading
 * flag and tell the AdListener about success or failure. show() acts only after a response has set
 * the ready flag, and clicks fire a charge URL built from the same IDs.
 */
package com.fennelin.ecom.mads;

import android.app.Activity;
import android.content.Context;

import com.fennelin.ecom.mads.util.ClickUrlTask;
import com.fennelin.ecom.mads.util.CrashReportHandler;
import com.fennelin.ecom.mads.util.ExceptionCacheManager;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd implements Ad, AdResponseHandler, AdWebView.AdClickListener {

	public enum AdSize {
		FULL_SCREEN, SIZE_300x250
	}

	/**
	 * The flag is volatile because the response callback sets it, while isReady and show read it
	 * from the caller's thread.
	 */
	private volatile boolean ready = false;

	private Context context;

	private String userAgent;

	private String adContent;

	private String mediaId;

	private String userId;

	private AdSize adSize = AdSize.FULL_SCREEN;

	private boolean loading = false;

	private AdServerSettings serverSettings;

	private AdServerAccess serverAccess;

	private AdListener adListener;

	/**
	 * This lock guards the loading flag and the ad content, which the request callbacks and the
	 * display code both touch.
	 */
	private Lock stateLock = new ReentrantLock();

	public InterstitialAd(Context context, AdSize adSize, String publisherId) {
		CrashReportHandler.installDefaultHandler();

		// With a non-Activity context, only a log line is written, so the settings, context and
		// user agent stay null, and later loads end at once with no request.
		if (!(context instanceof Activity)) {
			LogUtils.i("InterstitialAd",
					"AdView was initialized with a Context that wasn't an Activity.");
		} else {
			if (publisherId == null) {
				LogUtils.i("InterstitialAd", "请传入publisherId");
				throw new IllegalArgumentException("请传入publisherId");
			}
			// Only two runs of digits joined by one underscore pass this check, so "123_45" is
			// accepted and "123_", "a_1" and "1_2_3" are rejected.
			if (!publisherId.matches("^\\d{1,}_\\d{1,}$")) {
				LogUtils.i("InterstitialAd", "publisherId格式出错，请确认publisherid");
				throw new IllegalArgumentException("publisherId格式出错，请确认publisherid");
			}

			this.context = context;

			// The first context given wins; later instances do not replace the shared SDK context.
			if (SDKUtils.getContext() == null) {
				SDKUtils.setContext(context);
			}

			new Thread() {
				@Override
				public void run() {
					ExceptionCacheManager.getInstance().uploadCachedErrors();
				}
			}.start();

			userAgent = SDKUtils.getUserAgent();
			serverSettings = new AdServerSettings();

			// The pattern check guarantees exactly two parts, so "123_45" gives user ID 123 and
			// media ID 45.
			String[] items = publisherId.split("_");
			ExceptionTracker.setPublisherId(publisherId);

			this.userId = items[0];
			this.mediaId = items[1];
			serverSettings.addSetting("muid", userId);
			serverSettings.addSetting("mmid", mediaId);

			// A null size keeps the FULL_SCREEN default, which sends style 3; SIZE_300x250 sends
			// style 6.
			if (adSize != null) {
				this.adSize = adSize;
			}
			switch (this.adSize) {
			case FULL_SCREEN:
				serverSettings.addSetting("sty", "3");
				break;
			case SIZE_300x250:
				serverSettings.addSetting("sty", "6");
				break;
			default:
				break;
			}

		}
	}


	public boolean isReady() {
		return ready;
	}

	public void loadAd() {
		loadAd(null);
	}

	/**
	 * Ignores the call while a request is in flight. The loading flag is cleared by
	 * processResponse or processError, or at once when there are no settings.
	 */
	protected void loadAd(AdRequest adRequest) {
		// The check and the set below use the lock separately, so two threads calling at the same
		// moment could both pass the check.
		if (isLoading()) {
			LogUtils.i("InterstitialAd",
					"loadAd called while the ad is already loading.");
			return;
		}

		setLoading(true);

		// The settings are null only when the constructor was given a non-Activity context.
		if (serverSettings != null) {
			// Add any extra parameters.
			if (adRequest != null) {
				Map<String, String> requestMap = adRequest.getRequestMap();
				// Extra request parameters are merged into this instance's settings object before
				// the URL is built from it.
				serverSettings.addSettings(requestMap);
			}

			// Set the request URL.
			if (SDKUtils.isOnline()) {
				// The configuration version is appended to the settings URL, giving for example
				// "<settings url>&cfgv=<version>".
				String url = new StringBuilder(serverSettings.getRequestUrl())
						.append("&cfgv=")
						.append(RandomInterstitialAdManager.getVersion())
						.toString();

				LogUtils.i("InterstitialAd", "START AdServer request");
				serverAccess = new AdServerAccess(userAgent, this);
				serverAccess.execute(url);
			} else {
				LogUtils.i("InterstitialAd",
						"No network connection - not requesting ads.");
				// The offline case still goes through processError, so the loading flag is cleared
				// and the listener hears of the failure.
				processError("No network connection.");
			}
		} else {
			LogUtils.w("InterstitialAd",
					"InterstitialAd has no settings.");
			setLoading(false);
		}
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}


	/**
	 * Cancelling the task does not clear the loading flag here.
	 */
	public void stopLoading() {
		if (serverAccess != null) {
			serverAccess.cancel(true);
		}
	}

	protected boolean isLoading() {
		stateLock.lock();
		try {
			return loading;
		} finally {
			stateLock.unlock();
		}
	}

	protected void setLoading(boolean loading) {
		stateLock.lock();
		try {
			this.loading = loading;
		} finally {
			stateLock.unlock();
		}
	}

	public void show() {
		this.show(context);
	}

	/**
	 * If the ad is not ready, nothing happens; a null context falls back to the one given to the
	 * constructor, and the ready flag stays set afterwards.
	 */
	public void show(Context ctx) {
		if (this.isReady()) {
			if (ctx == null) {
				ctx = this.context;
			}

			switch (this.adSize) {
			case FULL_SCREEN:
				AdActivity.launchAdActivity(ctx, this);
				break;
			case SIZE_300x250:
				AdDialog adDialog = new AdDialog(ctx, this);
				adDialog.show();
				break;
			default:
				break;
			}
		}
	}

	public void setAdContent(String adContent) {
		stateLock.lock();
		try {
			this.adContent = adContent;
		} finally {
			stateLock.unlock();
		}
	}

	public String getAdContent() {
		stateLock.lock();
		try {
			return this.adContent;
		} finally {
			stateLock.unlock();
		}
	}

	/**
	 * The "reportbug" key is optional, but "cis" is required; a missing "cis" is caught here, so
	 * any reportbug setting already applied stays in effect.
	 */
	private void applyControl(JSONObject cotrolObj) {
		try {
			if (cotrolObj.opt("reportbug") != null) {
				ExceptionTracker.getInstance().setReportBugEnabled(
						cotrolObj.getBoolean("reportbug"));
			}
			DurationConfig.Duration.setDuration(cotrolObj.getInt("cis"));
		} catch (JSONException e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("InterstitialAd", cotrolObj.toString(), e);
		}

	}

	@Override
	public void processResponse(String response) {
		this.setLoading(false);
		// Ready is cleared first, so any failed or empty response leaves the ad not ready.
		ready = false;

		if (response != null && response.length() > 0) {
			try {
				JSONObject rootObj = new JSONObject(response);

				// Only full-screen responses must carry a "ctl" object; a missing one throws
				// JSONException and takes the error path below.
				if (this.adSize == AdSize.FULL_SCREEN) {
					JSONObject ctlObj = (JSONObject) rootObj.get("ctl");
					applyControl(ctlObj);
				}

				String content = ((JSONObject) rootObj.get("ad"))
						.getString("content");
				// An empty content string keeps the previously stored content, yet the ad is still
				// marked ready.
				if (content != null && !"".equals(content)) {
					this.setAdContent(content);
				}

				ready = true;
				if (adListener != null) {
					this.adListener.onReceiveAd(this);
				}

			} catch (JSONException e) {
				LogUtils.e("InterstitialAd", response, e);
				ExceptionTracker.getInstance().reportException(e);

				// The error path clears the loading flag again and reports failure to the
				// listener.
				processError("[Interstitial] json format error!", e);
			}

		} else {
			if (adListener != null) {
				adListener.onFailedToReceiveAd(this);
			}
		}
	}

	@Override
	public void processError(String error) {
		this.setLoading(false);

		if (adListener != null) {
			adListener.onFailedToReceiveAd(this);
		}
	}

	@Override
	public void processError(String message, Throwable e) {
		this.setLoading(false);
		if (adListener != null) {
			adListener.onFailedToReceiveAd(this);
		}
	}

	/**
	 * For a click URL X with user ID 123 and media ID 45, the charge request goes to
	 * "X&view=2&muid=123&mmid=45" after the listener is told.
	 */
	public void onClick(String clickUrl) {
		if (adListener != null) {
			adListener.onClick(this);
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(clickUrl);
		urlBuilder.append("&view=2").append("&muid=").append(userId)
				.append("&mmid=").append(mediaId);

		new ClickUrlTask().execute(urlBuilder.toString());
		LogUtils.d("InterstitialAd", "[charge] "
				+ urlBuilder.toString());
	}
}
