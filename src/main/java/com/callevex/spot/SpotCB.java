/*
 * Lazily created singleton around the shared Chartboost instance, gated by the Chartboost spot
 * flag. create starts a session whose delegate allows every request and display, re-caches after a
 * dismissal and falls back to MySDK.showPopAd on a load failure when more than one spot adapter is
 * configured. The host Activity must forward onStart, onStop, back presses and onDestroy.
 * onDestroy clears both statics.
 */
package com.callevex.spot;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.callevex.ads.MySDK;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;

public class SpotCB implements ISpot {
	static SpotCB spot = null;
	Activity ctx;

	private SpotCB(Activity ctx) {
		this.ctx = ctx;
		if(isEffective()) {
			create();
		}
		
	}

	/**
	 * Both onCreate and the failure fallback use the ctx field, which is the Activity from
	 * construction; the Activity given to show is never stored.
	 */
	private void create(){
		cb = Chartboost.sharedChartboost();
		String appId = Security.getInstance().getCB_Id();
		String appSignature = Security.getInstance().getCB_Signature();
		cb.onCreate(ctx, appId, appSignature, new ChartboostDelegate() {
			@Override
			public boolean shouldRequestMoreApps() {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>shouldRequestMoreApps");
				return true;
			}

			@Override
			public void didDismissInterstitial(String location) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>didDismissInterstitial  arg0:+arg0");
				// Caching again at the dismissed location keeps an ad ready for the next
				// showInterstitial.
				cb.cacheInterstitial(location);
			}

			@Override
			public boolean shouldRequestInterstitialsInFirstSession() {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>shouldRequestInterstitialsInFirstSession");
				return true;
			}

			@Override
			public void didFailToLoadUrl(String url) {
			}

			@Override
			public void didFailToLoadMoreApps() {
			}

			@Override
			public void didFailToLoadInterstitial(String location) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>fail>>>>>arg:"+location+"   Utils.adapterData_spot:"+Utils.adapterData_spot);
				if (Utils.adapterData_spot != null
						&& Utils.adapterData_spot.size() > 1) {
					MySDK.getSDK().showPopAd(ctx, false, true, false);
				}
			}

			@Override
			public void didDismissMoreApps() {
			}

			@Override
			public void didClickMoreApps() {
			}

			@Override
			public void didClickInterstitial(String location) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>didClickInterstitial  arg0:"
								+ location);
			}

			@Override
			public void didCloseMoreApps() {
			}

			@Override
			public void didCloseInterstitial(String location) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>didCloseInterstitial  arg0:"
								+ location);
			}

			@Override
			public boolean shouldRequestInterstitial(String location) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>shouldRequestInterstitial  arg0:"
								+ location);
				return true;
			}

			@Override
			public void didCacheMoreApps() {
			}

			@Override
			public void didCacheInterstitial(String location) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>didCacheInterstitial  arg0:"
								+ location);
			}

			@Override
			public boolean shouldDisplayMoreApps() {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>shouldDisplayMoreApps");
				return true;
			}

			@Override
			public boolean shouldDisplayLoadingViewForMoreApps() {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>shouldDisplayLoadingViewForMoreApps");
				return true;
			}

			@Override
			public boolean shouldDisplayInterstitial(String location) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>cb>>>shouldDisplayInterstitial  arg0:"
								+ location);
				return true;
			}

			@Override
			public void didShowMoreApps() {
				System.out.println(">>>>>>>>>>>>>>>>>>>>cb>>>didShowMoreApps");
			}

			@Override
			public void didShowInterstitial(String location) {
				System.out.println(">>>>>>>>>>>>>>>>>>>>cb>>>show>>arg:"+location);
			}

		});
		cb.startSession();
	}

	/**
	 * Static and shared by every instance. It is null until create runs and again after onDestroy,
	 * which is why each lifecycle method checks it first.
	 */
	private static Chartboost cb;

	public void onStart() {
		if(cb!=null)
		cb.onStart(ctx);
	}

	public void onStop() {
		if(cb!=null){
			cb.onStop(ctx);
		}

	}

	/**
	 * With no Chartboost instance this returns false, so the caller handles the back press itself.
	 * Otherwise the SDK reports whether it consumed the press.
	 */
	public boolean onBack() {
		if (cb == null) {
			return false;
		} else {
			return cb.onBackPressed();
		}
	}

	public void onDestroy() {
		if(cb!=null)
		cb.onDestroy(ctx);
		// Clearing both statics makes the next getSpots build a new instance, which calls create
		// again with its own Activity.
		cb=null;
		System.out.println(">>>>>>>>>>destory spot cb");
		spot = null;
	}

	public static SpotCB getSpots(Activity context) {
		if (spot == null)
			spot = new SpotCB(context);
		return spot;
	}

	@Override
	public boolean isEffective() {
		return Utils.cClass(Utils.C_SPOT_CB);
	}

	@Override
	public void show(Activity ctx) {
		MyLog.d("Spots", ">>>>>>>>cb>>>showPopad>>>>>>>>");
		if (isEffective()) {
			System.out.println(">>>>>>>>>>>>>cb>>>showPopad>>>>>>>>>>>>>>>>>");
			if (cb != null) {
				cb.showInterstitial();

				String str = "Loading Interstitial";
				// This check runs after showInterstitial and only picks the log text.
				if (cb.hasCachedInterstitial()) {
					str = "Loading Interstitial From Cache";
				}
				MyLog.d("SpotCB", str);
			} else {
				// Reached when the flag was off at construction, or when this object is used after
				// onDestroy. create then uses the stored Activity, not the parameter.
				create();
				cb.showInterstitial();
			}
		}

	}

}
