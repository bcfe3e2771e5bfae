// Stand-in for the GDT (Tencent) ads SDK: interstitial event listener.
package com.qq.e.ads;

public interface InterstitialAdListener {
	void onBack();

	void onFail();

	void onAdReceive();
}
