/*
 * Wraps OffersManager as an IOfferChannel. getPoints_handler and spendOffer_handler only start
 * requests. The results come back through amountListener and spendListener, which post what 1 or 2
 * with arg1 3 and the amount in arg2, or an empty what 0 on error. init registers the balance
 * listener once, guarded by credit.
 */
package com.callevex.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pgswap.ads.AdsManager;
import com.pgswap.ads.OffersManager;
import com.pgswap.ads.listener.AdsAmountListener;
import com.pgswap.ads.listener.AdsAmountSpendListener;
import com.callevex.ads.Security;
import com.callevex.log.MyLog;

public class OfferChannel_tm implements IOfferChannel {
	private Handler mHandler;
	private Context ctx;

	private String propName;

	OffersManager credit;

	public OfferChannel_tm(Context ctx) {
		this.ctx = ctx;
		init();
	}

	public OfferChannel_tm() {

	}

	@Override
	public void setContext(Context ctx) {
		this.ctx = ctx;
		init();
	}

	/**
	 * amountListener is a field initializer, and those run before the constructor body, so it is
	 * already set when the constructor calls init.
	 */
	private void init() {
		if (credit == null) {
			AdsManager.getInstance(ctx).init(
					Security.getInstance().getTMAppId(),
					Security.getInstance().getTMAppKey());
			credit = OffersManager.getInstance(ctx);
			credit.setAdsAmountListener(amountListener);
		}
	}

	@Override
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void getPoints_handler() {
		// credit is null until the Context constructor or setContext has run, so calling this
		// first throws NullPointerException.
		credit.getAmount();
	}

	@Override
	public void spendOffer_handler(int points) {
		credit.spendAmount(points, spendListener);
	}

	@Override
	public void loadOffer() {
		String extraParams = "extarParams_str";
		OffersManager.getInstance(ctx).showAdsOffers(extraParams);
	}

	@Override
	public String getPropName() {
		return propName;
	}

	AdsAmountListener amountListener = new AdsAmountListener() {

		public void onAmount(String currency_name, float amount) {
			/**
			 * param:currency_name 虚拟货币名称。 amount 当前用户拥有的虚拟货币的点数。
			 */
			propName = currency_name;
			// The float amount is truncated toward zero, so 12.7 becomes 12.
			Message msg = mHandler.obtainMessage(1,
					3, (int) amount, propName);
			mHandler.sendMessage(msg);

			MyLog.d("", "" + propName + "" + amount);
		}

		@Override
		public void onAmountFailed(String error) {
			MyLog.d("", "发生错误了：" + error);
			mHandler.sendEmptyMessage(0);
		}
	};

	AdsAmountSpendListener spendListener = new AdsAmountSpendListener() {

		public void onSpend(String currency_name, float amount) {
			/**
			 * param:currency_name 虚拟货币名称。 amount 当前用户花费掉的点数。
			 */
			Message msg = mHandler.obtainMessage(2,
					3, (int) amount, propName);
			mHandler.sendMessage(msg);
			MyLog.d("", "" + currency_name + "" + amount + " " + currency_name);
		}

		@Override
		public void onSpendFailed(String error) {
			MyLog.d("", "发生错误了：" + error);
			mHandler.sendEmptyMessage(0);
		}
	};

	@Override
	public void destroy(Context ctx) {
		// Acts on the manager for the ctx passed here, not the stored one.
		OffersManager.getInstance(ctx).finalize();
	}

}
