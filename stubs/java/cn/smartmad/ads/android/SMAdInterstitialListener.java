// Stand-in for the SmartMAD ads SDK: interstitial event listener.
package cn.smartmad.ads.android;

public interface SMAdInterstitialListener {
	void onReceiveAd(SMAdInterstitial interstitial);

	void onLeaveApplication(SMAdInterstitial interstitial);

	void onFailedToReceiveAd(SMAdInterstitial interstitial, SMRequestEventCode code);

	void onDetachedFromScreen(SMAdInterstitial interstitial);

	void onClickAd();

	void onAttachedToScreen(SMAdInterstitial interstitial);
}
