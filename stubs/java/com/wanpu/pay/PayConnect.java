// Stand-in for the Wanpu pay SDK: every payment answers unpaid unless a test calls setPaidForTest(true).
package com.wanpu.pay;

import android.content.Context;
import android.provider.Settings;

public class PayConnect {
	private static PayConnect instance;
	private static boolean paid;

	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	public static PayConnect getInstance(String appKey, String channel, Context ctx) {
		return getInstance(ctx);
	}

	public static PayConnect getInstance(Context ctx) {
		if (instance == null)
			instance = new PayConnect();
		return instance;
	}

	public String getDeviceId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Answers before returning, with pay type 0; the real SDK first opens its payment screen.
	 */
	public void pay(Context ctx, String orderId, String userId, float price, String goodsName, String goodsDesc, String notifyUrl, PayResultListener l) {
		l.onPayFinish(ctx, orderId, paid ? 0 : -1, paid ? "支付成功" : "支付失败", 0, price, goodsName);
	}

	public void close() {
	}

	public void closePayView(Context ctx) {
	}

	public void confirm(String orderId, int payType) {
	}
}
