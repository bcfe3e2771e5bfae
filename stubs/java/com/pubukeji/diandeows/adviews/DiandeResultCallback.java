// Stand-in for the Diande (Dianjin 360) ads SDK: banner result callback.
package com.pubukeji.diandeows.adviews;

public interface DiandeResultCallback {
	void onSuccess(boolean result, String message);

	void onFailed(String errorMessage);

	void onAdShowSuccess(int code, String message);
}
