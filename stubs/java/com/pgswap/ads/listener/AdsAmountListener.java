// Stand-in for the pgswap ("tm") offer-wall SDK: receives the amount held.
package com.pgswap.ads.listener;

public interface AdsAmountListener {
	void onAmount(String currencyName, float amount);

	void onAmountFailed(String error);
}
