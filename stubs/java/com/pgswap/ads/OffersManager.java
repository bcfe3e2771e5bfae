// Stand-in for the pgswap ("tm") offer-wall SDK: no offers; amount from a balance kept in SharedPreferences "offerwall_points", key "com.pgswap.ads".
package com.pgswap.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.pgswap.ads.listener.AdsAmountListener;
import com.pgswap.ads.listener.AdsAmountSpendListener;

public class OffersManager {
	private static OffersManager instance;
	private SharedPreferences prefs;
	private AdsAmountListener listener;

	public static OffersManager getInstance(Context ctx) {
		if (instance == null)
			instance = new OffersManager();
		instance.prefs = ctx.getSharedPreferences("offerwall_points", Context.MODE_PRIVATE);
		return instance;
	}

	public void setAdsAmountListener(AdsAmountListener l) {
		listener = l;
	}

	public void getAmount() {
		if (listener != null)
			listener.onAmount("points", prefs.getInt("com.pgswap.ads", 0));
	}

	public void spendAmount(int amount, AdsAmountSpendListener l) {
		int total = prefs.getInt("com.pgswap.ads", 0);
		if (amount > total) {
			l.onSpendFailed("not enough points");
			return;
		}
		prefs.edit().putInt("com.pgswap.ads", total - amount).commit();
		l.onSpend("points", amount);
	}

	public void showAdsOffers(String extraParams) {
	}

	@Override
	public void finalize() {
	}
}
