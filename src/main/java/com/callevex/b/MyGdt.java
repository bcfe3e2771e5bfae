/*
 * Shows a GDT banner and reuses one AdView per instance. On every call the view is removed, given
 * a fresh request, and added back centred horizontally. ctx must be an Activity because of the
 * cast.
 */
package com.callevex.b;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.Security;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

public class MyGdt implements IBAds{
	
	private AdView adv;

	public void invalidateGdt(final Context ctx,final MyLinearLayout adlayout) throws Exception{
		try{
			if(adv == null ){
				adv = new AdView((Activity) ctx, AdSize.BANNER,Security.getInstance().getGdtAppId(), Security.getInstance().getGdtAId());
			}
			// Removing the view first lets it be added to this layout again; addView throws if the
			// view still has a parent.
			adlayout.removeView(adv);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			AdRequest adr = new AdRequest();
			adr.setRefresh(31);
			adv.fetchAd(adr);
			adlayout.addView(adv,params);
			adlayout.invalidate();
		}catch(Exception e){
			e.printStackTrace();
			// The stack trace is printed, then a bare Exception without the cause is thrown to the
			// caller.
			throw new Exception();
		}

	}
	
	@Override
	public void invalidateAd(Context ctx, MyLinearLayout adlayout)
			throws Exception {
		invalidateGdt(ctx,adlayout);
		
	}

}
