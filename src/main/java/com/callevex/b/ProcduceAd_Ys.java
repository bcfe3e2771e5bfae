/*
 * Builds one MyYsAds per factory and returns that same instance from each getAdapter call.
 */
package com.callevex.b;

public class ProcduceAd_Ys extends AdFactory {

	private MyYsAds ysAds;

	public ProcduceAd_Ys() {

		if (ysAds == null) {
			ysAds = new MyYsAds();
		}
	}

	@Override
	IBAds getAdapter() {
		return ysAds;
	}

}
