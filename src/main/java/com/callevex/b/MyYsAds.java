/*
 * Shows a banner from the AdSwitchLayout library inside a MyLinearLayout, creating the banner view
 * on the first call and reusing it on later calls. The banner's listener asks the host layout to
 * reload its ad after a failed request or a click, but only when Utils.adapterData holds more than
 * one entry.
 */
package com.callevex.b;

import android.app.Activity;
import android.content.Context;

import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.AdSwitchListener;
import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.Security;
import com.callevex.util.Utils;

public class MyYsAds implements IBAds{
	
	private AdSwitchLayout adSwitchLayout=null;
	@Override
	public void invalidateAd(final Context ctx,final MyLinearLayout adlayout)
			throws Exception {
		this.invalidateYs(ctx, adlayout);
	}
	
	public void invalidateYs(final Context ctx,final MyLinearLayout adlayout){
		// The banner is built once per instance; the cast requires ctx to be an Activity, or a
		// ClassCastException is thrown.
		if(this.adSwitchLayout==null){
			// 初始化广告
			adSwitchLayout = new AdSwitchLayout((Activity) ctx, AdSwitchLayout.AdType.BANNER,
					Security.getInstance().getYsouKey());
			// 添加广告回调监听器
			adSwitchLayout.setAdSwitchListener(new AdSwitchListener() {
				// 展示广告
				@Override
				public void onShowAd() {
				}

				// 收到广告
				@Override
				public void onReceiveAd() {
				}

				// 请求广告失败
				@Override
				public void onFailedToReceiveAd() {
					// With zero or one entry in Utils.adapterData there is nothing else to rotate
					// to, so the layout is left as it is.
					if(Utils.adapterData!=null&&Utils.adapterData.size()>1)
					adlayout.invalidateAd(ctx);
				}

				// 点击事件
				@Override
				public void onClick() {
					if(Utils.adapterData!=null&&Utils.adapterData.size()>1)
					adlayout.invalidateAd(ctx);
				}
			});
		}
		adlayout.addView(adSwitchLayout);
		adlayout.invalidate();
	}

}
