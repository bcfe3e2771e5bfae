// Stand-in for the GDT (Tencent) ads SDK: banner view that stays empty (no ad is delivered).
package com.qq.e.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
	}

	public void fetchAd(AdRequest request) {
	}
}
