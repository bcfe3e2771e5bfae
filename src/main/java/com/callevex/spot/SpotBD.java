/*
 * Lazily created singleton that shows Baidu interstitials, gated by the Baidu banner flag. The
 * constructor sets the app credentials, creates the ad and starts a load. show displays the ad
 * when it is ready; otherwise it requests a load. Like the failure callback, it then falls back to
 * MySDK.showPopAd when more than one spot adapter is configured.
 */
package com.callevex.spot;

import android.app.Activity;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.callevex.ads.MySDK;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;

public class SpotBD implements ISpot {
	static SpotBD spot = null;
	Activity ctx;

	private SpotBD(final Activity ctx) {
		this.ctx = ctx;
		if (isEffective()) {
			try{
				InterstitialAd.setAppSec(ctx, Security.getInstance().getApp_Sec());
				InterstitialAd.setAppSid(ctx, Security.getInstance().getApp_Sid());
				interstitialAd = new InterstitialAd(ctx);
				interstitialAd.loadAd();
				interstitialAd.setListener(new InterstitialAdListener() {

					@Override
					public void onAdPresent() {
						MyLog.d("InterstitialAd", ">>>>>>baidu>>>>>onAdPresent");
					}

					@Override
					public void onAdDismissed() {
						MyLog.d("InterstitialAd",
								">>>>>>baidu>>>>>onAdDismissed");
						// Reloading after each dismissal lets the next show call find an ad ready.
						interstitialAd.loadAd();
					}

					@Override
					public void onAdFailed(String reason) {
						MyLog.d("InterstitialAd", ">>>>>>baidu>>>>>onAdFailed:"
								+ reason);
						if (Utils.adapterData_spot != null
								&& Utils.adapterData_spot.size() > 1) {
							// This uses the ctx field, which show updates, so the fallback targets
							// the latest Activity passed in.
							MySDK.getSDK().showPopAd(SpotBD.this.ctx, false, true, false);
						}
					}

					@Override
					public void onAdClick(InterstitialAd ad) {
						MyLog.d("InterstitialAd", ">>>>>>baidu>>>>>>>onAdClick");
					}

					@Override
					public void onAdReady() {
						MyLog.d("InterstitialAd", ">>>>>>baidu>>>>>onAdReady");
					}
				});
			} catch (Exception e) {
				MyLog.d("", "百度插屏广告异常",e);
			}
		}
	}
	private InterstitialAd interstitialAd;

	public static SpotBD getSpots(Activity context) {
		if (spot == null)
			spot = new SpotBD(context);
		return spot;
	}

	@Override
	public boolean isEffective() {
		return Utils.cClass(Utils.C_BANNER_BD);
	}

	@Override
	public void show(Activity ctx) {
		MyLog.d("Spots", ">>>>>>>>baidu>>>showPopad>>>>>>>>");
		this.ctx = ctx;
		if (isEffective()) {
			if (interstitialAd.isAdReady()) {
				MyLog.d("Spots", ">>>>>>>>baidu>>>showPopad>>>>>>isAdReady>>");
				interstitialAd.showAd(ctx);
			} else {
				// A not-ready ad is not waited for: the load serves a later call while the
				// fallback serves this one.
				interstitialAd.loadAd();
				MyLog.d("Spots", ">>>>>>>>baidu>>>showPopad>>>>>>loadAd>>");
				if (Utils.adapterData_spot != null
						&& Utils.adapterData_spot.size() > 1) {
					MySDK.getSDK().showPopAd(ctx, false, true, false);
				}
			}
		}
	}
}
