// Stand-in for the pgswap ("tm") offer-wall SDK: receives the outcome of a spend.
package com.pgswap.ads.listener;

public interface AdsAmountSpendListener {
	void onSpend(String currencyName, float amount);

	void onSpendFailed(String error);
}
