/*
 * Shows a SmartMad banner through a lazily created singleton that holds one SMAdBannerView. The
 * view is rebuilt only when the Context passed in is a different object from the view's own. Every
 * call moves that view into the given layout. When an ad fails and Utils.adapterData holds more
 * than one entry, the listener asks the layout to invalidate its ad again.
 */
package com.callevex.b;

import android.app.Activity;
import android.content.Context;

import cn.smartmad.ads.android.SMAdBannerListener;
import cn.smartmad.ads.android.SMAdBannerView;
import cn.smartmad.ads.android.SMAdInterstitial;
import cn.smartmad.ads.android.SMAdManager;
import cn.smartmad.ads.android.SMRequestEventCode;

import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;

public class MySmart implements IBAds {
	/**
	 * get has no locking; callers on a single thread always receive the same instance.
	 */
	static MySmart instance = null;
	private SMAdBannerView smAdBannerView;
	
	/**
	 * The private constructor makes get the only way to obtain an instance.
	 */
	private MySmart() {
	}

	public static MySmart get(){
		if(instance == null){
			instance  = new MySmart();
		}
		return instance;
	}
	
	public void invalidateSmart(final Context ctx,final MyLinearLayout adlayout) throws Exception {
		try{
			// SMAdManager settings are global. They are applied before a banner view is built: the
			// first one, and a new one for each new Activity, whose layout its listener then uses.
			if(smAdBannerView == null || smAdBannerView.getContext() != ctx){
				SMAdManager.setApplicationId(ctx, Security.getInstance().getSmartKey());
				SMAdManager.setDebuMode(false);
				SMAdManager.setAdRefreshInterval(20);
	    		SMAdBannerView.setAdAnimationType(3);
	    		SMAdInterstitial.setAnimationType(1);
	    		// ctx is cast to Activity here, so a non-Activity Context throws.
	    		smAdBannerView = new SMAdBannerView((Activity) ctx, Security.getInstance().getSmartSec(), 1);
	    		// The listener captures the ctx and adlayout of the call that built the view.
	    		// Because rebuilding happens only when the Context changes, a later call with
	    		// another layout in the same Activity still reports failures to the first layout.
	    		smAdBannerView.setSMAdBannerListener(new SMAdBannerListener() {
					
					@Override
					public void onReceivedAd(SMAdBannerView view) {
					}
					
					@Override
					public void onLeaveApplication(SMAdBannerView view) {
					}
					
					@Override
					public void onFailedToReceiveAd(SMAdBannerView view,
							SMRequestEventCode code) {
						MyLog.d("", ">>>>>>>fail>>smart>>>banner>>>> onFailedToReceiveAd");
						if(Utils.adapterData != null && Utils.adapterData.size()>1){
							adlayout.invalidateAd(ctx);
						}
					}
					
					@Override
					public void onExpandedAd(SMAdBannerView view) {
					}
					
					@Override
					public void onDetachedFromScreen(SMAdBannerView view) {
					}
					
					@Override
					public void onClosedAdExpand(SMAdBannerView view) {
					}
					
					@Override
					public void onClickedAd() {
					}
					
					@Override
					public void onAttachedToScreen(SMAdBannerView view,
							SMRequestEventCode code) {
					}
					
					@Override
					public void onAppSuspendForAd(SMAdBannerView view) {
					}
					
					@Override
					public void onAppResumeFromAd(SMAdBannerView view) {
					}
				});
			}
			// removeView does nothing when the view is not in adlayout. It lets repeated calls on
			// the same layout add the view again without a parent error.
			adlayout.removeView(smAdBannerView);
			adlayout.addView(smAdBannerView);
			adlayout.invalidate();
		}catch(Exception e){
			e.printStackTrace();
			// The trace is printed, then a bare Exception without its cause is thrown.
			throw new Exception();
		}
	}

	@Override
	public void invalidateAd(Context ctx, MyLinearLayout adlayout)
			throws Exception {
			invalidateSmart(ctx, adlayout);
		
	}

}
