package com.callevex.b;

import android.content.Context;

import com.callevex.ads.MyLinearLayout;

/** AdChina banner: its SDK is not in this build, so the layout moves on to the next network. */
class MyChina implements IBAds {
	@Override
	public void invalidateAd(Context ctx, MyLinearLayout adlayout) throws Exception {
		// Each call counts a hop, so a quick run of calls ends the round on own ads.
		adlayout.invalidateAd(ctx);
	}
}
