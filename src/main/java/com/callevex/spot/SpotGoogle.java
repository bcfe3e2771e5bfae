/*
 * Lazily created singleton for AdMob interstitials, gated by the AdMob banner flag. create builds
 * the ad, starts its first load and registers a listener. The listener reloads on the UI thread
 * after each close and falls back to MySDK.showPopAd on a load failure when more than one spot
 * adapter is configured. show displays a loaded ad; otherwise it requests a load and falls back at
 * once.
 */
package com.callevex.spot;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.callevex.ads.MySDK;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;

public class SpotGoogle implements ISpot {
	static SpotGoogle spot = null;
	Activity ctx;

	private SpotGoogle(Activity ctx) {
		this.ctx = ctx;
		if (isEffective()) {
			create(ctx);
		}
	}

	private InterstitialAd interstitial;

	private void create(final Activity act) {
		interstitial = new InterstitialAd(act);
		interstitial.setAdUnitId(Security.getInstance().getAdmobSpotId());
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				MyLog.d("Spots", ">>>>>>>>admob>>>showPopad>>>>>>>>onAdLoaded");
			}

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				MyLog.d("Spots", ">>>>>>>>admob>>>showPopad>>>>>>>>onAdFailedToLoad");
				if (Utils.adapterData_spot != null && Utils.adapterData_spot.size() > 1) {
					// ctx here is the field set at construction, not the Activity passed to a
					// later show.
					MySDK.getSDK().showPopAd(ctx, false, true, false);
				}

			}

			public void onAdClosed() {
				super.onAdClosed();
				// The reload is posted through the Activity given to create so that it runs on
				// that Activity's UI thread.
				act.runOnUiThread(new Runnable() {
					public void run() {
						interstitial.loadAd(new AdRequest.Builder().build());
					}
				});

				MyLog.d("Spots", ">>>>>>>>admob>>>showPopad>>>>>>>>onAdClosed");
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void onDestroy() {
		// Releases the Activity and the ad; the next getSpots builds them with the Activity of then.
		spot = null;
	}

	public static SpotGoogle getSpots(Activity context) {
		if (spot == null)
			spot = new SpotGoogle(context);
		return spot;
	}

	@Override
	public boolean isEffective() {
		return Utils.cClass(Utils.C_BANNER_ADMOB);
	}

	@Override
	public void show(Activity ctx) {

		if (isEffective()) {
			if (interstitial != null) {
				MyLog.d("Spots", ">>>>>>>>admob>>>showPopad>>>>>>>>&&ad.isReady():" + interstitial.isLoaded());
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {
					interstitial.loadAd(new AdRequest.Builder().build());
					if (Utils.adapterData_spot != null && Utils.adapterData_spot.size() > 1) {
						MySDK.getSDK().showPopAd(ctx, false, true, false);
					}
				}
			} else {
				if (interstitial == null) {
					// Reached only when the flag was off at construction. This call just starts
					// the first load, so nothing shows until a later show call.
					create(ctx);
				} else
					interstitial.loadAd(new AdRequest.Builder().build());
			}
		}

	}

}
