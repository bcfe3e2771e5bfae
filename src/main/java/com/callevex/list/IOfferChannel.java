package com.callevex.list;

import android.content.Context;
import android.os.Handler;

/**
 * One offer wall. Replies go to the handler: what 0 fail; 1 balance, 2 spent (arg1 channel code,
 * arg2 points, obj prop name); 3 custom plugin (obj label).
 */
public interface IOfferChannel {
	String TAG = "IOfferChannel";

	/**
	 * Must be set before the _handler calls, which answer only through it.
	 */
	void setHandler(Handler handler);

	/**
	 * The balance arrives as what 1.
	 */
	void getPoints_handler();

	/**
	 * Answers what 2 when spent, what 0 on failure.
	 */
	void spendOffer_handler(int points);

	void loadOffer();

	String getPropName();

	void setContext(Context ctx);

	void destroy(Context ctx);
}
