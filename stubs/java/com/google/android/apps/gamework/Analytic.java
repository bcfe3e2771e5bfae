// Stand-in for the Dianle (Dianjoy) offer SDK: no offers; total from a balance kept in SharedPreferences "offerwall_points", key "com.google.android.apps.gamework".
package com.google.android.apps.gamework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Analytic {
	private static SharedPreferences prefs;

	/**
	 * The app key and channel are ignored, unlike the real SDK, which registers the app with them.
	 */
	public static void init(Activity act, String appKey, String channel) {
		prefs = act.getSharedPreferences("offerwall_points", Context.MODE_PRIVATE);
	}

	public static void setCustomActivity(String className) {
	}

	public static void setCustomService(String className) {
	}

	public static void getTotal(GetTotalListener l) {
		l.getTotalSuccessed("points", prefs.getInt("com.google.android.apps.gamework", 0));
	}

	public static void spend(int points, SpendListener l) {
		int total = prefs.getInt("com.google.android.apps.gamework", 0);
		if (points > total) {
			l.spendFailed("not enough points");
			return;
		}
		prefs.edit().putInt("com.google.android.apps.gamework", total - points).commit();
		l.spendSuccess(points);
	}

	public static void show() {
	}
}
