/*
 * Wraps the AppConnect pop-ad SDK behind a singleton that acts only when that class is found.
 * Construction registers the key and channel, then initialises the uninstall, ad-info and pop-ad
 * features. show registers again with its Activity and displays a pop ad. destory closes
 * AppConnect and clears the singleton, so the next getSpots builds and initialises a new one.
 */
package com.callevex.spot;

import android.app.Activity;
import android.content.Context;

import cn.x.ly.AppConnect;

import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Configure;
import com.callevex.util.Utils;

public class Spots implements ISpot {
	static Spots spot = null;
	Context ctx;

	private Spots(Context ctx) {
		this.ctx = ctx;
		if (isEffective()) {
			MyLog.d("Spots", ">>>>>>>>xaps>>>new Spots>>>>>>>>");
			// The keyed call comes first, and the later single-argument lookups rely on the
			// instance it sets up.
			AppConnect.getInstance(Security.getInstance().getAppwallKey(), Configure.getChannel(ctx), ctx);
			AppConnect.getInstance(ctx).initUninstallAd(ctx);
			AppConnect.getInstance(ctx).initAdInfo();
			AppConnect.getInstance(ctx).initPopAd(ctx);
		}
	}

	public static Spots getSpots(Context context) {
		if (spot == null)
			spot = new Spots(context);
		return spot;
	}

	public boolean isEffective() {
		return Utils.cClass("cn.x.ly.AppConnect");
	}

	@Override
	public void show(Activity ctx) {
		if (isEffective()) {
			MyLog.d("Spots", ">>>>>>>>xaps>>>showPopad>>>>>>>>");
			AppConnect.getInstance(Security.getInstance().getAppwallKey(), Configure.getChannel(ctx), ctx);
			AppConnect.getInstance(ctx).showPopAd(ctx);
		}
	}

	public void downloadAdApps(Context ctx) {

	}

	public void destory() {
		MyLog.d("Spots", ">>>>>>>>xaps>>>finalize>>>>>>>>");
		if (isEffective())
			AppConnect.getInstance(ctx).close();
		// Cleared even when the SDK is absent, so the next getSpots always constructs again.
		spot = null;
	}
}
