/*
 * Passes every spot request to MySDK.toSpot with the show call's Activity. The singleton keeps a
 * Context it never reads, and isEffective always returns true, so nothing is checked before
 * showing.
 */
package com.callevex.spot;

import android.app.Activity;
import android.content.Context;

import com.callevex.ads.MySDK;
import com.callevex.log.MyLog;

 public class SpotMy implements ISpot {
     static SpotMy spot = null;
     Context ctx;
 
 	private SpotMy(Context ctx) {
 		this.ctx = ctx;
 	}
 
 	public static SpotMy getSpots(Context context) {
 		if (spot == null)
 			spot = new SpotMy(context);
 		return spot;
 	}
 
 	public boolean isEffective() {
 		return true;
     }
 
	@Override
	public void show(Activity ctx) {
        MyLog.d("Spots", ">>>>>>>>my>>>showPopad>>>>>>>>");
        	MySDK.getSDK().toSpot(ctx);
	}
 }
