// Stand-in for the Wanpu pay SDK: receives the outcome of a payment (result code 0 means paid).
package com.wanpu.pay;

import android.content.Context;

public interface PayResultListener {
	void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString, int payType, float amount, String goodsName);
}
