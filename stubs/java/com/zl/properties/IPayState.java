// Stand-in for the com.zl.properties payment SDK: the payment-state call-back GameMain implements.
package com.zl.properties;

public interface IPayState {
	void failure(String msg);

	void Success(String msg);
}
