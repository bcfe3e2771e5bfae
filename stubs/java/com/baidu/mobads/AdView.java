// Stand-in for the Baidu Mobads SDK: banner view that stays empty (no ad is delivered, the listener is never called).
package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	public AdView(Context context) {
		super(context);
	}

	public static void setAppSid(Context context, String appSid) {
	}

	public static void setAppSec(Context context, String appSec) {
	}

	public void setListener(AdViewListener listener) {
	}
}
