/*
 * Shows a Baidu banner and keeps one AdView per instance. On a video error the listener always
 * asks the layout to invalidate its ad. On an ad failure or a click, it does so only when
 * Utils.adapterData holds more than one entry. The app id and secret come from Security.
 */
package com.callevex.b;

import android.content.Context;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.Security;
import com.callevex.util.Utils;

import org.json.JSONObject;

public class MyBdMobAds implements IBAds {
	
	//应用发布id
	public static String APP_SID = "YOUR_APP_SID";
	//应用安全码
	public static String APP_SEC = "YOUR_APP_SEC";

	private AdView adView;
	

	public void invalidateBd(final Context ctx,final MyLinearLayout adlayout) {
		// The static AdView and AdSettings values (id, secret, keywords) are applied only before
		// the first AdView is built; later calls skip them.
		if(adView == null){
			AdView.setAppSid(ctx, Security.getInstance().getApp_Sid());
			AdView.setAppSec(ctx, Security.getInstance().getApp_Sec());
			AdSettings.setKey( new String[] {"baidu","china"} );
			adView = new AdView(ctx);
			
			adView.setListener(new AdViewListener() {
				
				@Override
				public void onVideoStart() {
				}
				
				@Override
				public void onVideoFinish() {
				}
				
				@Override
				public void onVideoError() {
					// Unlike the failure and click callbacks, a video error asks for a new ad
					// without checking Utils.adapterData.
					adlayout.invalidateAd(ctx);
				}
				
				@Override
				public void onVideoClickReplay() {
				}
				
				@Override
				public void onVideoClickClose() {
				}
				
				@Override
				public void onVideoClickAd() {
				}
				
				@Override
				public void onAdSwitch() {
				}
				
				@Override
				public void onAdShow(JSONObject info) {
				}
				
				@Override
				public void onAdReady(com.baidu.mobads.AdView view) {
				}
				
				@Override
				public void onAdFailed(String reason) {
					if(Utils.adapterData != null && Utils.adapterData.size()>1){
						adlayout.invalidateAd(ctx);
					}
				}
				
				@Override
				public void onAdClick(JSONObject info) {
					// A click also rotates the layout to another ad source when more than one is
					// listed.
					if(Utils.adapterData != null && Utils.adapterData.size()>1){
						adlayout.invalidateAd(ctx);
					}
				}
			});
		}
		// The same AdView is added again on every call.
		adlayout.addView(adView);
		adlayout.invalidate();
		
	}


	@Override
	public void invalidateAd(Context ctx, MyLinearLayout adlayout)
			throws Exception {
			invalidateBd(ctx,adlayout);
		
	}

	
}
