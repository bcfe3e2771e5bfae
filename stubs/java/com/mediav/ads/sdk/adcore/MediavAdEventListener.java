// Stand-in for the Mediav (360 Juxiao) ads SDK: ad event listener.
package com.mediav.ads.sdk.adcore;

public interface MediavAdEventListener {
	void onAdviewIntoLandpage(MediavAdView adView);

	void onAdviewGotAdSucceed(MediavAdView adView);

	void onAdviewGotAdFail(MediavAdView adView);

	void onAdviewDismissedLandpage(MediavAdView adView);

	void onAdviewDestroyed(MediavAdView adView);

	void onAdviewClosed(MediavAdView adView);

	void onAdviewClicked(MediavAdView adView);
}
