/*
 * Callbacks for one Ad's lifecycle: received, failed, clicked, dismissed and shown.
 */
package com.fennelin.ecom.mads;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);

	void onClick(Ad ad);

	void onAdDismiss(Ad ad);

	void onShowAd();
}
