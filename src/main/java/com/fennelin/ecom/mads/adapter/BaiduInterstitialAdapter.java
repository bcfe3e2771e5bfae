/*
 * Loads and shows Baidu interstitial ads for one AdItem. The constructor stores the Context and
 * the item. loadAd sets the app id and secret from the item, builds an InterstitialAd, attaches a
 * listener and starts loading, and showAd displays the ad once the SDK reports it ready. The
 * listener records clicks and failures through AdStatsManager and forwards each event to the
 * switchListener set on the base class, while showAd records the show. A static block copies
 * AdTargeting values into the shared AdSettings when the class loads, as the banner adapter does.
 */
package com.fennelin.ecom.mads.adapter;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdSize;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.fennelin.ecom.mads.AdItem;
import com.fennelin.ecom.mads.AdTargeting;
import com.fennelin.ecom.mads.util.AdStatsManager;
import com.fennelin.ecom.mads.util.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * Baidu interstitial ad adapter
 * 
 * @see InterstitialAdapter
 */
public class BaiduInterstitialAdapter extends InterstitialAdapter {
	private Context context;
	private AdItem randomAd;
	private InterstitialAd interstitialAd;

	static {
		Date birthday = AdTargeting.getBirthday();
		if (birthday != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(birthday);
			AdSettings.setBirthday(calendar);
		}
		String city = AdTargeting.getCity();
		if (city != null)
			AdSettings.setCity(city);
		Set<String> hobs = AdTargeting.getHobbies();
		if (hobs != null && hobs.size() > 0) {
			AdSettings.setHob(hobs.toArray(new String[hobs.size()]));
		}
		Set<String> keywords = AdTargeting.getKeywords();
		if (keywords != null && keywords.size() > 0) {
			AdSettings.setKey(keywords.toArray(new String[keywords.size()]));
		}
		AdTargeting.Gender gender = AdTargeting.getGender();
		if (gender != null) {
			if (gender == AdTargeting.Gender.MALE) {
				AdSettings.setSex(AdSettings.Sex.MALE);
			} else if (gender == AdTargeting.Gender.FEMALE) {
				AdSettings.setSex(AdSettings.Sex.FEMALE);
			}
		}
		String zip = AdTargeting.getZip();
		if (zip != null) {
			AdSettings.setZip(zip);
		}
	}

	@Override
	public void loadAd() {
		// randomAd must be non-null when loadAd runs, since its key and charge id are read here.
		InterstitialAd.setAppSid(context, randomAd.getKey());
		InterstitialAd.setAppSec(context, randomAd.getChargeId());
		// Each call replaces interstitialAd with a new instance, so showAd acts on the most
		// recently loaded ad.
		interstitialAd = new InterstitialAd(context,
				AdSize.VideoSwitch, null);
		interstitialAd.setListener(new InterstitialAdListener() {
			@Override
			public void onAdClick(InterstitialAd ad) {
				if (randomAd != null) {
					AdStatsManager.recordClick(randomAd.getId(),
							6,
							randomAd.getPublisherId());
					AdStatsManager.saveToFile();
				}
				LogUtils.d("BaiduInterstitialAdapter", "onAdClick");
				if (switchListener != null) {
					switchListener.onClick();
				}
			}

			@Override
			public void onAdDismissed() {// 广告关闭了
				LogUtils.d("BaiduInterstitialAdapter", "onAdDismissed");
				if (switchListener != null) {
					switchListener.onAdDismiss();
				}
			}

			@Override
			public void onAdFailed(String reason) {
				if (randomAd != null) {
					AdStatsManager.recordFail(randomAd.getId(),
							6,
							randomAd.getPublisherId());
					AdStatsManager.saveToFile();
				}
				LogUtils.d("BaiduInterstitialAdapter", "onAdFailed");
				if (switchListener != null) {
					switchListener.onFailedToReceiveAd();
				}
			}

			// Nothing is recorded on present; showAd records the show itself when it finds the ad
			// ready.
			@Override
			public void onAdPresent() {
			}

			@Override
			public void onAdReady() {
				LogUtils.d("BaiduInterstitialAdapter", "onAdReady");
				if (switchListener != null) {
					switchListener.onReceiveAd();
				}
			}

		});

		interstitialAd.loadAd();
	}

	public BaiduInterstitialAdapter(Context context, AdItem ad) {
		this.context = context;
		this.randomAd = ad;
	}

	@Override
	public void showAd(Context context) {
		if (interstitialAd == null) {
			LogUtils.d("BaiduInterstitialAdapter",
					"Ad is not ready, please load ad first!！");
		} else {
			// The show is recorded only when the ad is ready and shown below.
			if (randomAd != null && interstitialAd.isAdReady()) {
				AdStatsManager.recordShow(randomAd.getId(),
						6,
						randomAd.getPublisherId());
				AdStatsManager.saveToFile();
			}
			if (interstitialAd.isAdReady()) {
				// The context passed in, not the stored one, is used and cast to Activity, so it
				// must be an Activity.
				interstitialAd.showAd((Activity) context);
			}
		}

	}

}
