/*
 * Builds the in-house banner: a MyAdView that MyAdviewDataAdapter fills, added to the layout. ctx
 * is cast to Activity before runOnUiThread, so a non-Activity Context throws ClassCastException.
 * The view work then runs on the UI thread.
 */
package com.callevex.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callevex.ads.MyAdView;
import com.callevex.ads.MyAdviewDataAdapter;
import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.MySDK;
import com.callevex.mylist.MoreActivity;
import com.callevex.util.Utils;

public class MyAds implements IBAds {

	@Override
	public void invalidateAd(final Context ctx, MyLinearLayout adlayout) throws Exception {
		invalidateMyAdBanner(ctx,adlayout);
	}
	
	private void invalidateMyAdBanner(final Context ctx,final MyLinearLayout adlayout){
		((Activity) ctx).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MyAdView myAdview = new MyAdView(ctx);
				myAdview.setBackgroundResource(Utils.getDrawableId(ctx, "base_banner_bg"));
				myAdview.setCallback(new MyAdView.CallBack(){
					@Override
					public void onClick(Uri uri) {
						// Links starting with "http", which includes https, open in MoreActivity
						// with the URI as data. Other URIs go to MySDK.toPlayUri, and any failure
						// there is ignored.
						if(uri.toString().startsWith("http")){
							Intent intent = new Intent(ctx, MoreActivity.class);
							intent.setData(uri);
							ctx.startActivity(intent);
						}else{
							try{
								MySDK.getSDK().toPlayUri(ctx, uri);
							}catch(Exception e){
								
							}
						}
					}
					
				});
				// Each call creates, fills and adds a new MyAdView; views from earlier calls stay
				// in the layout.
				new MyAdviewDataAdapter(ctx, myAdview).autofillADDatas(true);
				adlayout.addView(myAdview);
			}
		});
		
	}

}
