/*
 * Loads and shows the library's own InterstitialAd for one AdItem at 300x250, using the item's
 * key. loadAd builds the ad and a listener that records failures and clicks, saves the stats file
 * and forwards events to the switchListener; showAd records the show and displays the ad. loadAd
 * must run first, since showAd does nothing while the ad is null or not ready.
 */
package com.fennelin.ecom.mads.adapter;

import android.content.Context;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdItem;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.InterstitialAd;
import com.fennelin.ecom.mads.util.AdStatsManager;

/**
 * Fennelin interstitial ad adapter
 * 
 * @see InterstitialAdapter
 */
public class FennelinInterstitialAdapter extends InterstitialAdapter {
	private Context context;
	private AdItem randomAd;
	InterstitialAd interstitialAd;

	@Override
	public void loadAd() {
		interstitialAd = new InterstitialAd(context,
				InterstitialAd.AdSize.SIZE_300x250, randomAd.getKey());
		interstitialAd.setAdListener(new AdListener() {
			// Empty, because the show is counted in showAd instead.
			@Override
			public void onShowAd() {
			}

			@Override
			public void onReceiveAd(Ad ad) {
				if (switchListener != null) {
					switchListener.onReceiveAd();
				}
			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {
				if (randomAd != null) {
					AdStatsManager.recordFail(randomAd.getId(),
							6, randomAd.getPublisherId());
					AdStatsManager.saveToFile();
				}
				if (switchListener != null) {
					switchListener.onFailedToReceiveAd();
				}
			}

			@Override
			public void onClick(Ad ad) {
				if (randomAd != null) {
					AdStatsManager.recordClick(randomAd.getId(),
							6, randomAd.getPublisherId());
					AdStatsManager.saveToFile();
				}
				if (switchListener != null) {
					switchListener.onClick();
				}
			}

			@Override
			public void onAdDismiss(Ad ad) {
				if (switchListener != null) {
					switchListener.onAdDismiss();
				}
			}
		});
		interstitialAd.loadAd();
	}

	public FennelinInterstitialAdapter(Context context, AdItem ad) {
		this.context = context;
		this.randomAd = ad;
	}

	@Override
	public void showAd(Context context) {
		// The show is counted only on the branch where the ad is displayed, and the context passed
		// here, not the stored one, is used.
		if (interstitialAd != null && interstitialAd.isReady()) {
			if (randomAd != null) {
				AdStatsManager.recordShow(randomAd.getId(),
						6, randomAd.getPublisherId());
				AdStatsManager.saveToFile();
			}
			interstitialAd.show(context);
		}
	}

}
