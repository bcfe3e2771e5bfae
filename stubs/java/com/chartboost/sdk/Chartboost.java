// Stand-in for the Chartboost SDK: nothing is ever cached or shown (the delegate is never called).
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost {
	private static final Chartboost shared = new Chartboost();

	private Chartboost() {
	}

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	/**
	 * Always false here; Chartboost returns true when it closed a shown ad.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void cacheInterstitial(String location) {
	}

	public void showInterstitial() {
	}

	public boolean hasCachedInterstitial() {
		return false;
	}
}
