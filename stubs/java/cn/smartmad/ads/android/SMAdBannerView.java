// Stand-in for the SmartMAD ads SDK: banner view that stays empty (no ad is delivered, the listener is never called).
package cn.smartmad.ads.android;

import android.app.Activity;
import android.view.View;

public class SMAdBannerView extends View {
	public SMAdBannerView(Activity activity, String adSpaceId, int size) {
		super(activity);
	}

	public static void setAdAnimationType(int type) {
	}

	public void setSMAdBannerListener(SMAdBannerListener listener) {
	}
}
