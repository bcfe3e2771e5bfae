/*
 * Adapts the Gold points store to IOfferChannel and reports results to the handler set by
 * setHandler. Messages use what 1 for a balance and 2 for a spend, arg1 7 to mark this source,
 * arg2 for the points and obj for the currency name. A failure sends an empty message with what 0.
 */
package com.callevex.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.callevex.mylist.Gold;

public class OfferChannel_MyOffer implements IOfferChannel {
	private Handler mHandler;
	private Context ctx;
	
	private String propName;
	/**
	 * Holds the what value used by the next reply.
	 */
	int flag = 1;
	public OfferChannel_MyOffer(Context ctx) {
		this.ctx = ctx;
	}

	public OfferChannel_MyOffer() {
		
	}

	@Override
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void getPoints_handler() {
		flag = 1;
		// propName is set only here, so a spend reported before any balance query carries null.
		propName = Gold.getInstance().getPropName(ctx);
		int point = Gold.getInstance().getGold(ctx);
		Message msg = mHandler.obtainMessage(flag, 7, point, propName);
		mHandler.sendMessage(msg);
	}
	

	@Override
	public void spendOffer_handler(final int points) {
		flag = 2;
		Gold goldInstance = Gold.getInstance();
		goldInstance.spendGold(ctx, points, new Gold.GoldListener() {
			
			@Override
			public void success(final int currentPoint) {
				Message msg = mHandler.obtainMessage(flag, 7, currentPoint, propName);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void fail() {
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void loadOffer() {
		Gold.getInstance().loadOffer(ctx);
	}

	@Override
	public String getPropName() {
		return propName;
	}

	@Override
	public void setContext(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void destroy(Context ctx) {

	}
}
