/*
 * Lazily created singleton around the PayConnect SDK, and each method does nothing unless
 * Utils.cClass reports the pay flag. init must run before pay, because it registers the SDK and
 * stores the device id that pay sends as userId.
 */
package com.callevex.pay;

import android.content.Context;

import com.callevex.ads.Security;
import com.callevex.util.Configure;
import com.callevex.util.Utils;
import com.wanpu.pay.PayConnect;

public class PayUtil {

	public static PayUtil pu;

	private PayUtil() {
	}

	public static PayUtil get() {
		if (pu == null)
			pu = new PayUtil();
		return pu;
	}

	public void init(Context ctx) {
		if (Utils.cClass(Utils.C_PAY_WAP)) {
			PayConnect.getInstance(Security.getInstance().getAppwallKey(),
					Configure.getChannel(ctx), ctx);

			userId = PayConnect.getInstance(ctx).getDeviceId(ctx);
		}
	}

	public void pay(Context ctx, String goodsName, float price,
			IPayResultListener listener) {
		if (Utils.cClass(Utils.C_PAY_WAP)) {
			try {
				String goodsDesc = "购买" + goodsName;
				// The current time in milliseconds is the order id, so two calls in the same
				// millisecond share one id.
				String orderId = String.valueOf(System.currentTimeMillis());
				// 调用万普接口开始支付
				PayConnect.getInstance(ctx).pay(ctx, orderId, userId, price,
						goodsName, goodsDesc, notifyUrl, listener);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public void destory(Context ctx) {
		if (Utils.cClass(Utils.C_PAY_WAP)) {
			PayConnect.getInstance(ctx).close();
		}
	}

	// 通知服务器端，用户已经完成了某次交易
	public void payFinish(Context ctx, String orderId, int payType) {
		if (Utils.cClass(Utils.C_PAY_WAP)) {
			// 关闭支付小费用窗口
			PayConnect.getInstance(ctx).closePayView(ctx);
			// 通知服务器端，用户已经完成了某次交易
			PayConnect.getInstance(ctx).confirm(orderId, payType);
		}
	}
	/**
	 * Static and empty until init sets it; pay sends whatever it holds at the time.
	 */
	static String userId = "";
	String notifyUrl = "";
}
