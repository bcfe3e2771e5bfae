// Stand-in for the Diande (Dianjin 360) ads SDK: banner view that stays empty (the callback is never called).
package com.pubukeji.diandeows.adviews;

import android.content.Context;
import android.view.View;

public class DiandeBanner extends View {
	public DiandeBanner(Context context, String adId) {
		super(context);
	}

	public void setRequestCallBack(DiandeResultCallback callback) {
	}

	public void show() {
	}
}
