/*
 * Shows a full-image spot through MySDK under the label "full". It counts as usable only when
 * Configure returns at least one full-spot ad.
 */
package com.callevex.spot;

import android.app.Activity;
import android.content.Context;

import com.callevex.ads.BPModel;
import com.callevex.ads.MySDK;
import com.callevex.log.MyLog;
import com.callevex.util.Configure;

import java.util.List;

 public class SpotMyFull implements ISpot {
     static SpotMyFull spot = null;
     Context ctx;
 
 	private SpotMyFull(Context ctx) {
 		this.ctx = ctx;
 	}
 
 	public static SpotMyFull getSpots(Context context) {
 		if (spot == null)
 			spot = new SpotMyFull(context);
 		return spot;
 	}
 
 	public boolean isEffective() {
 		// Uses the Context kept from the first getSpots call, not any show argument, and an empty
 		// list gives false.
 		List<BPModel> bpms=Configure.getSpotFullAds(ctx);
 		return bpms.size()>0;
     }
 
	@Override
	public void show(Activity ctx) {
        MyLog.d("Spots", ">>>>>>>>myfull>>>showPopad>>>>>>>>");
        	MySDK.getSDK().toSpotFullImg(ctx, "full");
	}
 }
