/*
 * Callbacks of the banner switch layout with no Ad argument: shown, received, failed and clicked.
 */
package com.fennelin.ecom.mads;

public interface AdSwitchListener {
	void onShowAd();

	void onReceiveAd();

	void onFailedToReceiveAd();

	void onClick();
}
