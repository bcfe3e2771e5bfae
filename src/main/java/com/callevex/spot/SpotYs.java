/*
 * Loads and shows an interstitial ad, keeping one InterstitialAdSwitch that is loaded ahead of
 * time and reloaded after each dismissal. The constructor tries to create and load it without
 * showing. If no ad object resulted, the first show creates one with isShow true so that the first
 * ad received appears at once. Later show calls display a ready ad, or start another load and
 * leave that ad for a later show.
 */
package com.callevex.spot;

import android.app.Activity;
import android.content.Context;

import com.fennelin.ecom.mads.InterstitialAd;
import com.fennelin.ecom.mads.InterstitialAdSwitch;
import com.fennelin.ecom.mads.InterstitialAdSwitchListener;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;

/** 宜搜插屏 */
public class SpotYs implements ISpot {
	static SpotYs spot = null;
	Context ctx;

	private SpotYs(Context ctx) {
		this.ctx = ctx;
		create(false);
	}

	/**
	 * isShow only decides whether the first ad received from this load is shown at once.
	 */
	private void create(boolean isShow) {
		if (isEffective()) {
			try {
				interstitialAd = new InterstitialAdSwitch(ctx, InterstitialAd.AdSize.SIZE_300x250,Security.getInstance().getYsouKey());
				interstitialAd.loadAd();
				// A one-element array lets the anonymous listener clear the flag, which a final
				// local boolean would not allow.
				final boolean[] showNext = {isShow};
				// 广告监听
				interstitialAd.setInterstitialAdSwitchListener(new InterstitialAdSwitchListener() {

					@Override
					public void onReceiveAd() {
						MyLog.d("", "宜搜 广告已成功接收!");
						// With isShow true, only the first ad received is shown at once; the one
						// reloaded after dismissal waits for the next show.
						if(showNext[0]){
							showNext[0] = false;
							interstitialAd.showAd(ctx);
						}
					}

					@Override
					public void onFailedToReceiveAd() {
						MyLog.d("", "宜搜  广告接收失败!");
					}

					@Override
					public void onClick() {
						MyLog.d("", "广告被单击了!");
					}

					@Override
					public void onAdDismiss() {
						MyLog.d("", "广告被关闭!");
						// Reloading here keeps an ad ready for the next show call.
						interstitialAd.loadAd();
					}
				});
			} catch (Exception e) {
				MyLog.d("", "宜搜插屏广告异常", e);
			}
		}
	}

	public static SpotYs getSpots(Context context) {
		if (spot == null)
			spot = new SpotYs(context);
		return spot;
	}

	public boolean isEffective() {
		return Utils.cClass(Utils.C_BANNER_YSOU);
	}

	private InterstitialAdSwitch interstitialAd;

	@Override
	public void show(Activity ctx) {
		MyLog.d("Spots", ">>>>>>>>YS>>>showPopad>>>>>>>>");
		if (isEffective()) {
			// Null when the SDK was missing at construction or creation threw before the
			// assignment. The show's Activity then replaces the stored Context before create.
			if (interstitialAd == null) {
				this.ctx = ctx;
				create(true);
			} else {
				if (interstitialAd.isAdReady()) {
					System.out.println(">>>>>>>spot>>ys>>show>>>>>>>>");
					interstitialAd.showAd(ctx);
				} else {
					// Nothing is shown now, and the loaded ad waits for a later show call, since
					// showNext is false by this point.
					interstitialAd.loadAd();
				}
			}
		}
	}

}
