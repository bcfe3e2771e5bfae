/*
 * Lazily created singleton for Adcocoa popup ads, gated by its spot flag. The constructor
 * initialises the SDK with the first Context passed in. show opens a popup that the back key can
 * close, and on error falls back to MySDK.showPopAd when more than one spot adapter is configured.
 * destory releases the SDK with that stored Context and clears the singleton.
 */
package com.callevex.spot;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adcocoa.sdk.AdcocoaPopupAd;
import com.adcocoa.sdk.AdcocoaPopupAdListener;
import com.callevex.ads.MySDK;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;

public class SpotCocoa implements ISpot {
	static SpotCocoa spot = null;
	Context ctx;

	private SpotCocoa(Context ctx) {

		this.ctx = ctx;
		if (isEffective()) {
			AdcocoaPopupAd.init(ctx);
		}
	}

	public static SpotCocoa getSpots(Context context) {
		if (spot == null)
			spot = new SpotCocoa(context);
		return spot;
	}

	@Override
	public boolean isEffective() {
		return Utils.cClass(Utils.C_SPOT_COCOA);
	}

	@Override
	public void show(final Activity ctx) {
		MyLog.d("Spots", ">>>>>>>>COCOA>>>showPopad>>>>>>>>");
		if (isEffective()) {
			Log.d("Spots", ">>>>>>>>COCOA>>>showPopad>>>>>2>>>");
			AdcocoaPopupAd.setCloseableOnBackPressd(true);
			AdcocoaPopupAd.open(ctx, new AdcocoaPopupAdListener() {

				public void onSucceed() {
				}

				public void onError(int errorCode, String errorMsg) {
					if (Utils.adapterData_spot != null&&Utils.adapterData_spot.size()>1) {
						MySDK.getSDK().showPopAd(ctx, false, true, false);
					}
				}
			});
		}

	}

	public void destory() {
		MyLog.d("Spots", ">>>>>>>>COCOA>>>finalize>>>>>>>>");
		if (isEffective()) {
			AdcocoaPopupAd.destroy(ctx);
		}
		spot = null;
	}
}
