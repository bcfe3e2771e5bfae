package com.fennelin.ecom.mads.download;

/** Events of a download job, called on the download's background thread. */
public interface DownloadListener {
	/**
	 * Implementations must switch to the main thread before touching any views.
	 */
	void onStart(DownloadJob job);

	void onProgress(DownloadJob job);

	void onComplete(DownloadJob job);

	void onFail(DownloadJob job);
}
