package com.fennelin.ecom.mads;

/** Receives the ad server's answer on the main thread. */
public interface AdResponseHandler {
	void processResponse(String response);

	void processError(String message);

	/**
	 * AdServerAccess uses this form for failures that have a cause, and the one-argument form on
	 * cancel.
	 */
	void processError(String message, Throwable throwable);
}
