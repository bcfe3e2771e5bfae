// Stand-in for the Mediav (360 Juxiao) ads SDK: ad handle that shows nothing (the listener is never called).
package com.mediav.ads.sdk.adcore;

import android.app.Activity;

public class MediavAdView {
	MediavAdView() {
	}

	public void showAds(Activity activity) {
	}

	public void setAdEventListener(MediavAdEventListener listener) {
	}
}
