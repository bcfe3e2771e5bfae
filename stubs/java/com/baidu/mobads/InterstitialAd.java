// Stand-in for the Baidu Mobads SDK: interstitial that is never ready (no ad is delivered, the listener is never called).
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public InterstitialAd(Context context, AdSize size, String adPlaceId) {
	}

	public static void setAppSid(Context context, String appSid) {
	}

	public static void setAppSec(Context context, String appSec) {
	}

	public void setListener(InterstitialAdListener listener) {
	}

	public void loadAd() {
	}

	/**
	 * Always false here; Baidu returns true once an ad has loaded.
	 */
	public boolean isAdReady() {
		return false;
	}

	public void showAd(Activity activity) {
	}
}
