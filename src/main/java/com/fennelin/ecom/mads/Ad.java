/*
 * Contract of a loadable ad: its readiness, starting and stopping a load, and the AdListener that
 * receives its events.
 */
package com.fennelin.ecom.mads;

public interface Ad {
	boolean isReady();

	void loadAd();

	void stopLoading();

	void setAdListener(AdListener listener);

	AdListener getAdListener();
}
