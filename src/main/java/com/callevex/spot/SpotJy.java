/*
 * Shows a JY interstitial through a lazily created singleton. Nothing is prepared at construction,
 * and each show call gets the JyM instance from the application context, key and channel, sets its
 * mode, then shows it.
 */
package com.callevex.spot;

import android.app.Activity;
import android.content.Context;

import c.s.jy.JyM;

import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Configure;
import com.callevex.util.Utils;

public class SpotJy implements ISpot {
	static SpotJy spot = null;
	Context ctx;

	private SpotJy(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * The Context of the first call is kept, and the argument of later calls is ignored.
	 */
	public static SpotJy getSpots(Context context) {
		if (spot == null)
			spot = new SpotJy(context);
		return spot;
	}

	public boolean isEffective() {
		return Utils.cClass(Utils.C_SPOT_JY);
	}

	@Override
	public void show(Activity ctx) {
		if (isEffective()) {
			MyLog.d("Spots", ">>>>>>>>JY>>>showPopad>>>>>>>");
			JyM jo = JyM.getInstance(ctx.getApplicationContext(), Security.getInstance().getJyKey(), Configure.getChannel(ctx));
			jo.setMode(false,1);
			jo.show(ctx.getApplicationContext());
		}
	}

}
