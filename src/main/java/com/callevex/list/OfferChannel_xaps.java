/*
 * Adapts AppConnect to IOfferChannel. init logs in once with the app-wall key and the install
 * channel; later calls reuse that instance through getInstance(ctx). Balance replies go through an
 * anonymous notifier with what 1, while spends report through this object's own
 * UpdatePointsNotifier methods with what taken from flag. Every message carries arg1 0 and the
 * points in arg2, or is an empty what 0 on failure.
 */
package com.callevex.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.x.ly.AppConnect;
import cn.x.ly.UpdatePointsNotifier;

import com.callevex.ads.Security;
import com.callevex.log.MyLog;
import com.callevex.util.Configure;

public class OfferChannel_xaps implements IOfferChannel, UpdatePointsNotifier {
	private Handler mHandler;
	private Context ctx;

	private String propName;
	int flag = 1;

	/**
	 * Skips init; setContext must run before any call that uses AppConnect.
	 */
	public OfferChannel_xaps() {
	}

	public OfferChannel_xaps(Context ctx) {
		this.ctx = ctx;
		init();
	}

	boolean init = false;

	private void init() {
		if (!init) {
			MyLog.d(TAG,
					">>>>>>>>>>>>>>>MySDK.APPWALL_ID:"
							+ Security.getInstance().getAppwallKey());
			AppConnect.getInstance(Security.getInstance().getAppwallKey(),
					Configure.getChannel(ctx), ctx); // 登录接口
			AppConnect.getInstance(ctx).setWebViewTransparent(true);
			AppConnect.getInstance(ctx).initPopAd(ctx); // 初始化插播广告
			init = true;
		}
	}

	@Override
	public void setContext(Context ctx) {
		this.ctx = ctx;
		init();
	}

	@Override
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void getPoints_handler() {
		// A notifier of its own, so a spend started meanwhile cannot change this reply's code.
		AppConnect.getInstance(ctx).getPoints(new UpdatePointsNotifier() {
			public void getUpdatePoints(String name, int points) {
				propName = name;
				mHandler.sendMessage(mHandler.obtainMessage(1, 0, points, name));
			}

			public void getUpdatePointsFailed(String error) {
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void spendOffer_handler(int points) {
		// Sets flag to 2 before the request so getUpdatePoints reports the reply as a spend. flag
		// is never reset, and this object is passed as the notifier only here.
		flag = 2;
		AppConnect.getInstance(ctx).spendPoints(points, this);
	}

	@Override
	public void loadOffer() {
		// 显示推荐广告
		AppConnect.getInstance(ctx).showAppOffers(ctx);
	}

	@Override
	public String getPropName() {
		return propName;
	}

	@Override
	public void getUpdatePoints(final String name, final int points) {
		// Also updates propName, so later messages use the name from the spend reply.
		this.propName = name;
		Message msg = mHandler.obtainMessage(flag, 0, points,
				propName);
		mHandler.sendMessage(msg);
	}

	@Override
	public void getUpdatePointsFailed(final String error) {
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void destroy(final Context ctx) {
		AppConnect.getInstance(ctx).close();
	}

}
