// Stand-in for the SmartMAD ads SDK: interstitial that never arrives (the listener is never called).
package cn.smartmad.ads.android;

import android.app.Activity;

public class SMAdInterstitial {
	public SMAdInterstitial(Activity activity, String adSpaceId) {
	}

	public static void setAnimationType(int type) {
	}

	public void setSMAdInterstitialListener(SMAdInterstitialListener listener) {
	}

	public void requestAd() {
	}

	public void show() {
	}
}
