/*
 * Shows an AdMob banner that is built and loaded once per MyGoogle instance; later calls only
 * re-add it. When loading fails and Utils.adapterData holds more than one entry, the listener asks
 * the layout to invalidate its ad again.
 */
package com.callevex.b;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.Security;
import com.callevex.util.Utils;

public class MyGoogle implements IBAds {
	AdView adView;

	@Override
	public void invalidateAd(Context ctx, MyLinearLayout adlayout) throws Exception {
		invalidateGoogle(ctx, adlayout);
	}
	
	public void invalidateGoogle(final Context ctx,final MyLinearLayout adlayout) throws Exception{
		try{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The placement rule is read from MyLinearLayout.rule_verb.
			params.addRule(MyLinearLayout.rule_verb);
			if(adView == null){
				adView = new AdView(ctx);
				adView.setAdUnitId(Security.getInstance().getAdmobBannerId());
				adView.setAdSize(AdSize.BANNER);
				
				AdRequest adRequest = new AdRequest.Builder().build();
				// Only the first call requests an ad; later calls show whatever this view already
				// holds.
				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener(){
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						if(Utils.adapterData != null && Utils.adapterData.size()>1){
							adlayout.invalidateAd(ctx);
						}
					}
				});
			}
			adlayout.addView(adView,params);
			adlayout.invalidate();
		}catch(Exception e){
			// Any failure becomes a bare Exception without its cause.
			throw new Exception();
		}
	}

}
