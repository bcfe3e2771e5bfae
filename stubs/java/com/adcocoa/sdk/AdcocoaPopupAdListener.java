// Stand-in for the Adcocoa ads SDK: pop-up ad listener.
package com.adcocoa.sdk;

public interface AdcocoaPopupAdListener {
	void onSucceed();

	void onError(int errorCode, String errorMsg);
}
