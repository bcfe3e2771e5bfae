/*
 * Shows a Mediav banner through MediavSimpleAds. A new view is built on every call and placed
 * straight into adlayout. ctx must be an Activity because of the casts. When an ad fails and
 * Utils.adapterData holds more than one entry, the listener asks the layout to invalidate its ad
 * again.
 */
package com.callevex.b;

import android.app.Activity;
import android.content.Context;

import com.mediav.ads.sdk.adcore.MediavAdEventListener;
import com.mediav.ads.sdk.adcore.MediavAdView;
import com.mediav.ads.sdk.adcore.MediavSimpleAds;
import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Configure;
import com.callevex.util.Utils;

public class MyJuxiao implements IBAds {

	private MediavAdView mediavAdView = null;
	@Override
	public void invalidateAd(Context ctx, MyLinearLayout adlayout)
			throws Exception {
		invalidateJuxiao(ctx, adlayout);
	}
	
	public void invalidateJuxiao(final Context ctx,final MyLinearLayout adlayout) throws Exception{
		try{
			// adlayout is passed to initSimpleBanner, so no addView follows here, and
			// Configure.LOG_ON is passed through. The field is replaced on each call, so only the
			// latest view is kept.
			mediavAdView = MediavSimpleAds.initSimpleBanner(adlayout, (Activity) ctx, Security.getInstance().getJX_banner(), Configure.LOG_ON);
            mediavAdView.showAds((Activity) ctx);
			mediavAdView.setAdEventListener(new MediavAdEventListener() {

				@Override
				public void onAdviewIntoLandpage(MediavAdView adview) {
				}

				@Override
				public void onAdviewGotAdSucceed(MediavAdView adview) {
				}

				@Override
				public void onAdviewGotAdFail(MediavAdView adview) {
					MyLog.d("", ">>>>>>>fail>>360>>>banner>>>> onAdviewGotAdFail");
					if(Utils.adapterData != null && Utils.adapterData.size()>1){
						// Re-invalidating lets the layout move on to another listed source.
						adlayout.invalidateAd(ctx);
					}
				}

				@Override
				public void onAdviewDismissedLandpage(MediavAdView adview) {
					
				}

				@Override
				public void onAdviewDestroyed(MediavAdView adview) {
					
				}

				@Override
				public void onAdviewClosed(MediavAdView adview) {
					
				}

				@Override
				public void onAdviewClicked(MediavAdView adview) {
					
				}
			});
			adlayout.invalidate();
		}catch(Exception e){
			// Failures are rethrown as a bare Exception without the original cause.
			throw new Exception();
		}
	}

}
