// Stand-in for the pgswap ("tm") offer-wall SDK: setup only, does nothing.
package com.pgswap.ads;

import android.content.Context;

public class AdsManager {
	public static AdsManager getInstance(Context ctx) {
		return new AdsManager();
	}

	public void init(String appId, String appKey) {
	}
}
