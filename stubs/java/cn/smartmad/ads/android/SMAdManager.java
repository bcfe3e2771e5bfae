// Stand-in for the SmartMAD ads SDK: global settings (accepted and ignored).
package cn.smartmad.ads.android;

import android.content.Context;

public final class SMAdManager {
	public static void setApplicationId(Context context, String appId) {
	}

	public static void setDebuMode(boolean debug) {
	}

	public static void setAdRefreshInterval(int seconds) {
	}
}
