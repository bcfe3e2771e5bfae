/*
 * Spot placeholder that never shows anything. isEffective always returns false, and the
 * constructor and show discard its result, so show only writes a log line.
 */
package com.callevex.spot;

import android.app.Activity;
import android.content.Context;

import com.callevex.log.MyLog;

public class SpotZm implements ISpot {
	static SpotZm spot = null;
	Context ctx;

	private SpotZm(Context ctx) {
		this.ctx = ctx;
		isEffective();
	}

	public static SpotZm getSpots(Context context) {
		if (spot == null)
			spot = new SpotZm(context);
		return spot;
	}

	public boolean isEffective() {
		return false;
	}

	@Override
	public void show(Activity ctx) {
		MyLog.d("Spots", ">>>>>>>>ZM>>>showPopad>>>>>>>>");
		isEffective();
	}

}
