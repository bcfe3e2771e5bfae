// Stand-in for the Mediav (360 Juxiao) ads SDK: builds ad handles that deliver no ad.
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.view.ViewGroup;

public final class MediavSimpleAds {
	public static MediavAdView initSimpleBanner(ViewGroup container, Activity activity, String adSpaceId, boolean debug) {
		return new MediavAdView();
	}

	public static MediavAdView initSimpleInterstitial(Activity activity, String adSpaceId, boolean debug) {
		return new MediavAdView();
	}
}
