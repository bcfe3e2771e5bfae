/*
 * Connects the Analytic offer SDK to IOfferChannel. Balance queries and spends run asynchronously.
 * Their listeners post handler messages with what 1 or 2, arg1 2 for this source and the amount in
 * arg2, or an empty what 0 on failure. The SDK is set up once per instance, through the Context
 * constructor or setContext.
 */
package com.callevex.list;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.apps.gamework.Analytic;
import com.google.android.apps.gamework.GetTotalListener;
import com.google.android.apps.gamework.SpendListener;
import com.callevex.ads.Security;
import com.callevex.cust.DianPActivity;
import com.callevex.cust.DianPService;
import com.callevex.log.MyLog;
import com.callevex.util.Configure;

public class OfferChannel_dianle implements IOfferChannel {
	private Handler mHandler;
	private Context ctx;
	
	private String propName;
	
	public OfferChannel_dianle(Context ctx) {
		this.ctx = ctx;
		init();
	}

	/**
	 * Leaves the SDK uninitialised until setContext is called.
	 */
	public OfferChannel_dianle() {
		
	}
	
	@Override
	public void setContext(Context ctx) {
		this.ctx = ctx;
		init();
	}
	
	boolean init = false;
	/**
	 * The context is cast to Activity, so ctx must be an Activity or init throws
	 * ClassCastException. The init flag keeps repeated setContext calls from initialising again.
	 */
	private void init(){
		if(!init){
			Analytic.init((Activity)ctx, Security.getInstance().getDianjoyKey(), Configure.getChannel(ctx));
			init = true;
			Analytic.setCustomActivity(DianPActivity.class.getName());
			Analytic.setCustomService(DianPService.class.getName());
		}
	}

	@Override
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void getPoints_handler() {
		Analytic.getTotal(new GetTotalListener() {
			
			@Override
			public void getTotalSuccessed(final String name, final long total) {
				propName = name;
				MyLog.d(TAG,""+total+""+name+"");
				// The long total is narrowed to int, so values above Integer.MAX_VALUE wrap.
				Message msg = mHandler.obtainMessage(1, 2, (int)total, propName);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void getTotalFailed(final String error) {
				MyLog.d(TAG,"");
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void spendOffer_handler(final int points) {
		Analytic.spend(points, new SpendListener() {
			
			@Override
			public void spendSuccess(final long spent) {
				MyLog.d(TAG, ""+spent);
				// propName is the name from the last balance reply, or null if none came first.
				Message msg = mHandler.obtainMessage(2, 2, (int)spent, propName);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void spendFailed(final String error) {
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void loadOffer() {
		Analytic.show();
	}

	@Override
	public String getPropName() {
		return propName;
	}

	@Override
	public void destroy(Context ctx) {

	}
	
	
}
