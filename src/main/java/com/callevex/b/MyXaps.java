/*
 * Adds a new LinearLayout to adlayout on each call and asks AppConnect to show its banner inside
 * it; any failure is rethrown as a bare Exception.
 */
package com.callevex.b;

import android.content.Context;
import android.widget.LinearLayout;

import cn.x.ly.AppConnect;

import com.callevex.ads.MyLinearLayout;

public class MyXaps implements IBAds {

	@Override
	public void invalidateAd(Context ctx, MyLinearLayout adlayout) throws Exception {
		invalidateXaps(ctx, adlayout);
	}
	
	public void invalidateXaps(final Context ctx,final MyLinearLayout adlayout) throws Exception{
		try{
			// Containers from earlier calls are not removed, so repeated calls stack them.
			LinearLayout linear =new LinearLayout(ctx);
			adlayout.addView(linear);
			AppConnect.getInstance(ctx).showBannerAd(
					ctx, linear);
		}catch(Exception e){
			throw new Exception();
		}
	}

}
