/*
 * Requests and shows a Smartmad interstitial, and on failure hands over to another spot network.
 * Construction sets the application id and the global SDK settings once, and only when the SDK
 * class is detected. Each show call builds a new SMAdInterstitial, registers this object as its
 * listener and requests an ad, which onReceiveAd shows as soon as it arrives. The Activity of the
 * latest show call is kept for the failure hand-over.
 */
package com.callevex.spot;

import android.app.Activity;

import cn.smartmad.ads.android.SMAdBannerView;
import cn.smartmad.ads.android.SMAdInterstitial;
import cn.smartmad.ads.android.SMAdInterstitialListener;
import cn.smartmad.ads.android.SMAdManager;
import cn.smartmad.ads.android.SMRequestEventCode;

import com.callevex.ads.MySDK;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;

/** SMART插屏 */
public class SpotSmart implements ISpot, SMAdInterstitialListener {
	static SpotSmart spot = null;
	/**
	 * Set at construction and replaced by every show call, so the failure callback uses the most
	 * recent Activity.
	 */
	Activity ctx;
	/**
	 * Replaced on every show call, so only the latest request's interstitial is referenced here.
	 */
	SMAdInterstitial mSMAdInterstitial;

	private SpotSmart(Activity ctx) {
		this.ctx = ctx;
		if (isEffective()) {
			// An exception while configuring is logged and swallowed, and construction still
			// completes.
			try {
				SMAdManager.setApplicationId(ctx,
						Security.getInstance().getSmartKey());
				SMAdManager.setDebuMode(false);
				SMAdManager.setAdRefreshInterval(20);
				SMAdBannerView.setAdAnimationType(3);
		        SMAdInterstitial.setAnimationType(1);
			} catch (Exception e) {
				MyLog.d("", "Smart插屏广告异常", e);
			}
		}
	}

	/**
	 * The first Activity is kept until a show call brings its own, and the argument of later calls
	 * is ignored.
	 */
	public static SpotSmart getSpots(Activity context) {
		if (spot == null)
			spot = new SpotSmart(context);
		return spot;
	}

	public boolean isEffective() {
		return Utils.cClass(Utils.C_BANNER_SMART);
	}

	@Override
	public void show(Activity ctx) {
		MyLog.d("Spots", ">>>>>>>>smart>>>showPopad>>>>>>>>");
		this.ctx = ctx;
		// When the SDK class is not found, nothing is requested and no failure callback or
		// hand-over follows.
		if (isEffective()) {
			mSMAdInterstitial = new SMAdInterstitial(ctx,
					Security.getInstance().getSmartSec());
			mSMAdInterstitial.setSMAdInterstitialListener(this);
			mSMAdInterstitial.requestAd();
		}
	}

	@Override
	public void onReceiveAd(SMAdInterstitial interstitial) {
		// Shows the interstitial that arrived, as soon as it arrives.
		interstitial.show();
		MyLog.d("InterstitialAd", ">>>>>>>>smart>>>>>onReceiveAd");
	}

	@Override
	public void onLeaveApplication(SMAdInterstitial interstitial) {
	}

	@Override
	public void onFailedToReceiveAd(SMAdInterstitial interstitial, SMRequestEventCode code) {
		MyLog.d("InterstitialAd", ">>>>>>>>smart>>>>>onFailedToReceiveAd code:"+code);
		// On failure, hands over to another spot network only when the spot list holds more than
		// one entry. It uses the Activity of the latest show call.
		if(Utils.adapterData_spot!=null&&Utils.adapterData_spot.size()>1)
			MySDK.getSDK().showPopAd(ctx, false, true, false);
	}

	@Override
	public void onDetachedFromScreen(SMAdInterstitial interstitial) {
	}

	@Override
	public void onClickAd() {
	}

	@Override
	public void onAttachedToScreen(SMAdInterstitial interstitial) {
	}

}
