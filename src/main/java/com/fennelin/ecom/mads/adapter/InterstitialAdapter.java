package com.fennelin.ecom.mads.adapter;

import android.content.Context;

import com.fennelin.ecom.mads.AdItem;
import com.fennelin.ecom.mads.InterstitialAdSwitchListener;
import com.fennelin.ecom.mads.util.LogUtils;

/**
 * Base class for special interstitial ad adapter
 * 
 */
public abstract class InterstitialAdapter {

	/**
	 * Factory method for create a instance of InterstitialAdAdapter
	 * 
	 * @param context
	 * @param publisherId
	 * @param randomAd
	 * @return the adapter, or null if the ad id is unsupported
	 * @throws Throwable
	 */
	public static InterstitialAdapter create(Context context,
			String publisherId, AdItem randomAd) throws Throwable {
		InterstitialAdapter retValue = null;

		// Selects the adapter by randomAd.getId(): 1 gives Fennelin, 2 gives Baidu, and anything else
		// gives null. randomAd must be non-null. publisherId is not used.
		switch (randomAd.getId()) {
		case 1:
			retValue = new FennelinInterstitialAdapter(context, randomAd);
			break;

		case 2:
			retValue = new BaiduInterstitialAdapter(context, randomAd);
			
			break;

		default:
			retValue = unsupported(randomAd);
		}
		return retValue;
	}

	/**
	 * Set instance of InterstitialAdSwitchListener into InterstitialAdapter
	 * 
	 * @param switchListener
	 */
	public void setSwitchListener(InterstitialAdSwitchListener switchListener) {
		// The anonymous callbacks read this field each time they run, so a listener set after
		// loadAd() still receives later events.
		this.switchListener = switchListener;
	}

	/**
	 * Load interstitial ad
	 */
	public abstract void loadAd();

	/**
	 * Show interstitial ad
	 */
	public abstract void showAd(Context context);

	/**
	 * Returns null, so callers of create() must check the result.
	 */
	private static InterstitialAdapter unsupported(AdItem randomAd) {
		LogUtils.w("InterstitialAdAdapter",
				"Unsupported RandomAd id: " + randomAd.getId());
		return null;
	}

	/**
	 * Null until setSwitchListener() is called; every use checks it first.
	 */
	protected InterstitialAdSwitchListener switchListener;
}
