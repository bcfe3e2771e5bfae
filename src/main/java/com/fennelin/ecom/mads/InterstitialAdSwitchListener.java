/*
 * Callbacks for an interstitial ad switch: received, failed, clicked and dismissed.
 */
package com.fennelin.ecom.mads;

public interface InterstitialAdSwitchListener {
	void onReceiveAd();

	void onFailedToReceiveAd();

	void onClick();

	void onAdDismiss();
}
