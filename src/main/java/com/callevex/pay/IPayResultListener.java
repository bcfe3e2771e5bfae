/*
 * Turns the payment SDK's single finish callback into two hooks for subclasses. A result code of 0
 * calls success, with the goods name passed in the resultString slot, then toasts the SDK message
 * and amount; any other code calls fail with the SDK message.
 */
package com.callevex.pay;

import android.content.Context;
import android.widget.Toast;

import com.wanpu.pay.PayResultListener;

public abstract class IPayResultListener implements PayResultListener {

	public abstract void success(String orderId, String resultString,
			int payType, float payAmount);

	public abstract void fail(String resultString);

	@Override
	public void onPayFinish(Context payViewContext, String orderId,
			int resultCode, String resultString, int payType,
			float amount, String goodsName) {
		if (resultCode == 0) {
			success(orderId, goodsName, payType, amount);
			Toast.makeText(payViewContext, resultString + "：" + amount + "元",
					Toast.LENGTH_LONG).show();
		} else {
			fail(resultString);
		}
	}
}
