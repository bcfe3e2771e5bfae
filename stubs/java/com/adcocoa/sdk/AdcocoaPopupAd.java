// Stand-in for the Adcocoa ads SDK: pop-up ad that never opens (the listener is never called).
package com.adcocoa.sdk;

import android.app.Activity;
import android.content.Context;

public final class AdcocoaPopupAd {
	public static void init(Context context) {
	}

	public static void setCloseableOnBackPressd(boolean closeable) {
	}

	public static void open(Activity activity, AdcocoaPopupAdListener listener) {
	}

	public static void destroy(Context context) {
	}
}
