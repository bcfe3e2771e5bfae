/*
 * Builds one MyBdMobAds in the constructor and returns that same instance from each getAdapter
 * call.
 */
package com.callevex.b;

import android.content.Context;

public class ProcduceAd_bd extends AdFactory {

	private IBAds bd;

	public ProcduceAd_bd(Context ctx) {

		if (bd == null) {
			bd = new MyBdMobAds();
		}
	}

	@Override
	IBAds getAdapter() {
		return bd;
	}

}
