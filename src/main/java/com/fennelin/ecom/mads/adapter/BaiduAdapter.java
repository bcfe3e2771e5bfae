/*
 * Shows Baidu banner ads inside an AdSwitchLayout and reports their events back to it. A static
 * block copies AdTargeting values into the global AdSettings once, when the class loads.
 * loadBanner then builds an AdView, hands it to the layout's handler and asks the layout to
 * schedule its next rotation. Baidu calls the AdViewListener methods, which record clicks,
 * failures and shows through AdStatsManager, save the stats file each time, and forward the event
 * to the layout's switch listener. Every method reads the layout through switchLayoutRef and the
 * Activity through the layout, and skips the work that needs them when either yields null.
 */
package com.fennelin.ecom.mads.adapter;

import android.app.Activity;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.AdTargeting;
import com.fennelin.ecom.mads.util.AdStatsManager;
import com.fennelin.ecom.mads.util.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.json.JSONObject;

public class BaiduAdapter extends AdAdapter implements AdViewListener {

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
		// Empty sets are skipped as well as null ones, so a set with no entries never reaches
		// setHob.
		if (hobs != null && hobs.size() > 0) {
			AdSettings.setHob(hobs.toArray(new String[hobs.size()]));
		}
		Set<String> keywords = AdTargeting.getKeywords();
		if (keywords != null && keywords.size() > 0) {
			AdSettings.setKey(keywords.toArray(new String[keywords.size()]));
		}
		AdTargeting.Gender gender = AdTargeting.getGender();
		// Only MALE and FEMALE are mapped; any other Gender leaves the SDK sex untouched.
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

	public BaiduAdapter(AdSwitchLayout adSwitchLayout, AdRation ration) {
		super(adSwitchLayout, ration);
		LogUtils.d("BaiduAdapter", "Create BaiduAdapter");
	}

	@Override
	public void loadBanner() {
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			final Activity activity = adSwitchLayout.activityReference.get();
			if (activity != null) {
				// The app id and secret come from the ration's key and charge id and are set
				// before the AdView is built.
				AdView.setAppSid(activity, ration.getKey());
				AdView.setAppSec(activity, ration.getChargeId());
				AdView adView = new AdView(activity);
				adView.setListener(this);
				// The view is posted to the layout's handler rather than added here, and
				// rotateThreadedDelayed then asks the layout to schedule its next switch.
				adSwitchLayout.adSwitchManager.resetIterator();
				adSwitchLayout.handler.post(new AdSwitchLayout.PushViewTask(
						adSwitchLayout, adView));
				adSwitchLayout.rotateThreadedDelayed();
			}
		}
	}

	@Override
	public void onAdClick(JSONObject info) {
		// Stats are recorded and saved even when the layout is gone. The 2 passed here is the same
		// in every record call of this class.
		if (ration != null) {
			AdStatsManager.recordClick(ration.getId(),
					2, ration.getPublisherId());
			AdStatsManager.saveToFile();
		}
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			if (adSwitchLayout.getAdSwitchListener() != null)
				adSwitchLayout.getAdSwitchListener().onClick();
			final Activity activity = adSwitchLayout.activityReference.get();
			if (activity != null) {
				// Re-applies the ration's id and secret after the event, the same pair that
				// loadBanner set.
				if (ration != null) {
					AdView.setAppSid(activity, ration.getKey());
					AdView.setAppSec(activity, ration.getChargeId());
				}
			}
		}
	}

	@Override
	public void onAdFailed(String reason) {
		if (ration != null) {
			AdStatsManager.recordFail(ration.getId(),
					2, ration.getPublisherId());
			AdStatsManager.saveToFile();
		}
		LogUtils.d("BaiduAdapter", reason);
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			if (adSwitchLayout.getAdSwitchListener() != null)
				adSwitchLayout.getAdSwitchListener().onFailedToReceiveAd();

			LogUtils.d("BaiduAdapter", "fetch ad error!");
			final Activity activity = adSwitchLayout.activityReference.get();
			if (activity != null) {
				if (ration != null) {
					AdView.setAppSid(activity, ration.getKey());
					AdView.setAppSec(activity, ration.getChargeId());
				}
			}
		}
	}

	@Override
	public void onAdReady(AdView view) {
		// nothing for banner type
	}

	@Override
	public void onAdShow(JSONObject info) {
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			// Unlike a click or a failure, a show is recorded only while the layout is still
			// reachable.
			if (ration != null) {
				AdStatsManager.recordShow(ration.getId(),
						2, ration.getPublisherId());
				AdStatsManager.saveToFile();
			}
			if (adSwitchLayout.getAdSwitchListener() != null)
				adSwitchLayout.getAdSwitchListener().onShowAd();
			LogUtils.d("BaiduAdapter", "广告展示");
			final Activity activity = adSwitchLayout.activityReference.get();
			if (activity != null) {
				if (ration != null) {
					AdView.setAppSid(activity, ration.getKey());
					AdView.setAppSec(activity, ration.getChargeId());
				}
			}
		}
	}

	/**
	 * Baidu's switch callback is what the layout's listener receives as a received ad.
	 */
	@Override
	public void onAdSwitch() {
		AdSwitchLayout adSwitchLayout = switchLayoutRef.get();
		if (adSwitchLayout != null) {
			if (adSwitchLayout.getAdSwitchListener() != null)
				adSwitchLayout.getAdSwitchListener().onReceiveAd();
			LogUtils.d("BaiduAdapter", "广告接收");
		}
	}

	/**
	 * These video callbacks are required by AdViewListener and do nothing here.
	 */
	@Override
	public void onVideoClickAd() {
	}

	@Override
	public void onVideoClickClose() {
	}

	@Override
	public void onVideoClickReplay() {
	}

	@Override
	public void onVideoError() {
	}

	@Override
	public void onVideoFinish() {
	}

	@Override
	public void onVideoStart() {
	}
}
