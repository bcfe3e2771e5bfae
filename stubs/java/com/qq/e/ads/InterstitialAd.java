// Stand-in for the GDT (Tencent) ads SDK: interstitial that never arrives (the listener is never called).
package com.qq.e.ads;

import android.app.Activity;

public class InterstitialAd {
	public InterstitialAd(Activity activity, String appId, String posId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
	}

	public void loadAd() {
	}

	public void showAsPopupWindown() {
	}
}
