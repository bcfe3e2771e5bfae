/*
 * Lazily created singleton for GDT interstitials, gated by the GDT banner flag. show only requests
 * a load. The listener shows the ad as a popup once it arrives, and on failure falls back to
 * MySDK.showPopAd when more than one spot adapter is configured.
 */
package com.callevex.spot;

import android.app.Activity;

import com.callevex.ads.MySDK;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;

public class SpotGdt implements ISpot {
	static SpotGdt spot = null;
	Activity ctx;
	private InterstitialAd interstitialAd;

	private SpotGdt(final Activity ctx) {
		this.ctx = ctx;
		if (isEffective()) {
			try {
				interstitialAd = new InterstitialAd(ctx, Security.getInstance().getGdtAppId(), Security.getInstance()
						.getGdtAId_spot());
				interstitialAd.setAdListener(new InterstitialAdListener() {

					@Override
					public void onBack() {
						MyLog.d("InterstitialAd", ">>>>>>>>>>>>>onBack");
					}

					@Override
					public void onFail() {
						MyLog.d("InterstitialAd", ">>>>>>>>>>>>>onAdFailed");
						if (Utils.adapterData_spot != null && Utils.adapterData_spot.size() > 1) {
							// This uses the ctx field, which show updates before each load, so the
							// fallback targets the Activity of the latest show call.
							MySDK.getSDK().showPopAd(SpotGdt.this.ctx, false, true, false);
						}
					}

					@Override
					public void onAdReceive() {
						MyLog.d("InterstitialAd", ">>>>>>>>>>>>>onAdReceive");
						interstitialAd.showAsPopupWindown();
					}

				});
			} catch (Exception e) {
				MyLog.d("", "广点通插屏广告异常",e);
			}
		}
	}

	public static SpotGdt getSpots(Activity context) {
		if (spot == null)
			spot = new SpotGdt(context);
		return spot;
	}

	@Override
	public boolean isEffective() {
		return Utils.cClass(Utils.C_BANNER_GDT);
	}

	@Override
	public void show(Activity ctx) {
		MyLog.d("Spots", ">>>>>>>>gdt>>>showPopad>>>>>>>>");
		this.ctx = ctx;
		if (isEffective()) {
			// There is no readiness check: each call starts a new load, and the ad appears only
			// through onAdReceive.
			interstitialAd.loadAd();
		}
	}
}
