/*
 * Shows the library's own banner ads, AdView2, in an AdSwitchLayout. loadBanner creates a banner
 * for the layout's publisher id, starts its load, posts it to the layout's handler and schedules
 * rotation; AdView2 then calls back through AdListener. The callbacks record failures, clicks and
 * shows with AdStatsManager, save the stats file each time, and pass each event on to the layout's
 * switch listener when one is set.
 */
package com.fennelin.ecom.mads.adapter;

import android.app.Activity;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.AdView2;
import com.fennelin.ecom.mads.util.AdStatsManager;
import com.fennelin.ecom.mads.util.LogUtils;

/**
 * Fennelin ad adapter
 * 
 * @see AdAdapter
 */
public class FennelinAdapter extends AdAdapter implements AdListener {

	public FennelinAdapter(AdSwitchLayout adSwitchLayout, AdRation ration) {
		super(adSwitchLayout, ration);
		LogUtils.d("FennelinAdapter", "Create FennelinAdapter");
	}

	@Override
	public void loadBanner() {
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			Activity activity = adSwitchLayout.activityReference.get();
			if (activity != null) {
				// The publisher id comes from the layout, not the ration, and loadAd starts before
				// the view is posted for display.
				AdView2 adView = new AdView2(activity, AdView2.AdType.BANNER,
						adSwitchLayout.getPublisherId());
				adView.setAdListener(this);
				adView.loadAd();
				adSwitchLayout.adSwitchManager.resetIterator();
				adSwitchLayout.handler.post(new AdSwitchLayout.PushViewTask(
						adSwitchLayout, adView));
				adSwitchLayout.rotateThreadedDelayed();
			}
		}
	}

	@Override
	public void onReceiveAd(Ad ad) {
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			if (adSwitchLayout.getAdSwitchListener() != null)
				adSwitchLayout.getAdSwitchListener().onReceiveAd();
			// An ad that is not an AdView2 is only logged; the listener has already been told it
			// was received.
			if (!(ad instanceof AdView2)) {
				LogUtils.i("invalid AdView", "");
			}
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad) {
		if (ration != null) {
			AdStatsManager.recordFail(ration.getId(),
					2, ration.getPublisherId());
			AdStatsManager.saveToFile();
		}
		// Removes this adapter as the failed ad's listener.
		ad.setAdListener(null);
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			if (adSwitchLayout.getAdSwitchListener() != null)
				adSwitchLayout.getAdSwitchListener().onFailedToReceiveAd();
			LogUtils.d("FennelinAdapter", "fetch ad error, and invoke rollvoer().");
		}
	}

	@Override
	public void onClick(Ad ad) {
		if (ration != null) {
			AdStatsManager.recordClick(ration.getId(),
					2, ration.getPublisherId());
			AdStatsManager.saveToFile();
		}
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			if (adSwitchLayout.getAdSwitchListener() != null)
				adSwitchLayout.getAdSwitchListener().onClick();
		}

	}

	@Override
	public void onAdDismiss(Ad ad) {
	}

	@Override
	public void onShowAd() {
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			// A show is recorded only while the layout is still reachable, but clicks and failures
			// are recorded regardless.
			if (ration != null) {
				AdStatsManager.recordShow(ration.getId(),
						2, ration.getPublisherId());
				AdStatsManager.saveToFile();
			}
			if (adSwitchLayout.getAdSwitchListener() != null)
				adSwitchLayout.getAdSwitchListener().onShowAd();
		}
	}

}
