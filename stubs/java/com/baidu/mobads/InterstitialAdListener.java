// Stand-in for the Baidu Mobads SDK: interstitial event listener.
package com.baidu.mobads;

public interface InterstitialAdListener {
	void onAdPresent();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdClick(InterstitialAd ad);

	void onAdReady();
}
