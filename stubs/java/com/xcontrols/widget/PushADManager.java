// Stand-in for the Dianle (Dianjoy) push SDK: delivers no push ad.
package com.xcontrols.widget;

import android.content.Context;

public class PushADManager {
	public static void init(Context ctx, String appKey, String tag) {
	}

	public static void setCustomActivity(String className) {
	}

	public static void setCustomService(String className) {
	}

	public static void setCustomReceiver(String className) {
	}

	public static void getPushAD(Context ctx) {
	}
}
