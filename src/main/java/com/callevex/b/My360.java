/*
 * Shows a DiandeBanner in the given MyLinearLayout and reuses one banner per My360 instance. When
 * the banner reports a failure and Utils.adapterData holds more than one entry, it asks the layout
 * to invalidate its ad again. That hands control back to the layout's rotation.
 */
package com.callevex.b;

import android.content.Context;
import android.widget.RelativeLayout;

import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;
import com.pubukeji.diandeows.adviews.DiandeBanner;
import com.pubukeji.diandeows.adviews.DiandeResultCallback;

public class My360 implements IBAds {
	
	DiandeBanner banner;
	
	@Override
	public void invalidateAd(Context ctx, MyLinearLayout adlayout)
			throws Exception {
		invalidate360(ctx, adlayout);
	}
	
	public void invalidate360(final Context ctx,final MyLinearLayout adlayout) throws Exception{
		try{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	    // The banner and its callback are built only on the first call. Later calls re-add the
    	    // same view, and the callback keeps the ctx and adlayout from that first call.
    	    if(banner == null){
				
				banner = new DiandeBanner(ctx,Security.getInstance().getDJ_banner());
				banner.setRequestCallBack(new DiandeResultCallback() {
					public void onSuccess(boolean result, String message){
						MyLog.d("", ">>>>>>>success>banner>>>>360>>>>>>>"+message);
						
					}
					public void onFailed(String errorMessage){
						MyLog.d("", ">>>>>>>fail>>360>>>banner>>>>"+errorMessage);
						if(Utils.adapterData != null && Utils.adapterData.size()>1){
							adlayout.invalidateAd(ctx);
						}
					}
					public void onAdShowSuccess(int code, String message){
					}
				});
			}
			adlayout.addView(banner, params);
			banner.show();
			adlayout.invalidate();
		}catch(Exception e){
			// Any failure is rethrown as a bare Exception without the original cause, so callers
			// learn only that this network failed.
			throw new Exception();
		}
	}

}
