package com.callevex.spot;

import android.app.Activity;

/** An interstitial ("spot") network, chosen by MySDK.showPopAd. */
public interface ISpot {
	/**
	 * False makes showPopAd skip this network and try the next entry.
	 */
	boolean isEffective();
	void show(Activity ctx);
}
