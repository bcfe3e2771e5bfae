package com.callevex.list;

/** Result of a points spend through CustOffer. */
public interface CallBack {
	/**
	 * Gets the actionCode of the Action that was paid for.
	 */
	void success(String actionCode);

	void fail();
}
