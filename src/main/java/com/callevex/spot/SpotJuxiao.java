package com.callevex.spot;

import android.app.Activity;

import com.mediav.ads.sdk.adcore.MediavAdEventListener;
import com.mediav.ads.sdk.adcore.MediavAdView;
import com.mediav.ads.sdk.adcore.MediavSimpleAds;
import com.callevex.ads.MySDK;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Configure;
import com.callevex.util.Utils;

/** 聚效插屏(360) */
public class SpotJuxiao implements ISpot {
	/**
	 * Singleton. The first Activity passed to getSpots is kept until a show call brings its own, and
	 * the argument of later getSpots calls is ignored.
	 */
	static SpotJuxiao spot = null;
	Activity ctx;

	private SpotJuxiao(Activity ctx) {
		this.ctx = ctx;
		if (isEffective()) {
			try {
				// Setup runs only once, here. If the SDK class is absent or setup throws,
				// mediavAdView stays null and show does nothing.
				mediavAdView = MediavSimpleAds.initSimpleInterstitial(ctx, Security.getInstance().getJX_spot(),Configure.LOG_ON);
				mediavAdView.setAdEventListener(new MediavAdEventListener() {

					@Override
					public void onAdviewIntoLandpage(MediavAdView adView) {
					}

					@Override
					public void onAdviewGotAdSucceed(MediavAdView adView) {
					}

					@Override
					public void onAdviewGotAdFail(MediavAdView adView) {
						MyLog.d("InterstitialAd", ">>>>>>>>>>>>>onAdviewGotAdFail");
						// Hands over to another spot network only when the spot list holds more
						// than one entry. It uses the Activity of the latest show call.
						if (Utils.adapterData_spot != null && Utils.adapterData_spot.size() > 1)
							MySDK.getSDK().showPopAd(SpotJuxiao.this.ctx, false, true, false);
					}

					@Override
					public void onAdviewDismissedLandpage(MediavAdView adView) {
					}

					@Override
					public void onAdviewDestroyed(MediavAdView adView) {
					}

					@Override
					public void onAdviewClosed(MediavAdView adView) {
					}

					@Override
					public void onAdviewClicked(MediavAdView adView) {
					}

				});

			} catch (Exception e) {
				MyLog.d("", "广点通插屏广告异常", e);
			}
		}
	}

	public static SpotJuxiao getSpots(Activity context) {
		if (spot == null)
			spot = new SpotJuxiao(context);
		return spot;
	}

	public boolean isEffective() {
		return Utils.cClass(Utils.C_BANNER_JX360);
	}

	private MediavAdView mediavAdView;

	@Override
	public void show(Activity ctx) {
		MyLog.d("Spots", ">>>>>>>>360>>>showPopad>>>>>>>>");
		this.ctx = ctx;
		if (isEffective() && mediavAdView != null) {
			mediavAdView.showAds(ctx);
		}
	}

}
