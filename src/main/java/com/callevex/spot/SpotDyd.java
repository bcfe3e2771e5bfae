/*
 * Lazily created singleton that loads and shows Dout spot ads, gated by its spot flag, using the
 * application Context and the key from Security.
 */
package com.callevex.spot;

import android.app.Activity;
import android.content.Context;

import c.d.sp.Dout;

import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;

public class SpotDyd implements ISpot {
	static SpotDyd spot = null;
	Context m_ctx;

	private SpotDyd(Context ctx) {
		this.m_ctx = ctx;
		if (isEffective()) {
			sm = Dout.getInstance(m_ctx.getApplicationContext(), Security.getInstance().getDaoyouKey());
			sm.load(m_ctx.getApplicationContext());
		}
	}

	Dout sm;

	public static SpotDyd getSpots(Context context) {
		if (spot == null)
			spot = new SpotDyd(context);
		return spot;
	}

	@Override
	public boolean isEffective() {
		return Utils.cClass(Utils.C_SPOT_DYD);
	}

	@Override
	public void show(Activity ctx) {
		MyLog.d("Spots", ">>>>>>>>dyd>>>showPopad>>>>>>>>");

		if (isEffective()) {
			if (sm != null) {
				sm.show(ctx);
			} else {
				// sm is null only when the flag was off at construction. A new instance replaces
				// the singleton so that loading happens now.
				spot = new SpotDyd(ctx);
				spot.sm.show(ctx);
			}
		}

	}

}
