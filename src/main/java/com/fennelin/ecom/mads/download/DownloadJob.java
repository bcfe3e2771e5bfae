/*
 * Holds the state of one APK download: its source, target folder, byte counts and a percent value.
 * It forwards lifecycle events to an optional listener. start creates a DownloadTask, which drives
 * notifyStarted, setDownloadedSize and then notifyFinished or notifyFailed. notifyFinished and
 * notifyProgress read that task, so they rely on start having run first. Jobs compare equal by
 * their Apk, and so by URL.
 */
package com.fennelin.ecom.mads.download;

public class DownloadJob {
	private DownloadTask task;
	private int progress;
	private Apk apk;
	private String destination;
	private DownloadListener listener;
	private int totalSize;
	private int downloadedSize;

	public DownloadJob(Apk apk, String destination) {
		this.apk = apk;
		this.destination = destination;
		this.progress = 0;
	}

	public Apk getApk() {
		return apk;
	}

	public String getDestination() {
		return destination;
	}

	public int getProgress() {
		return progress;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
		int oldProgress = this.progress;
		// Long arithmetic keeps large byte counts from overflowing before the division; for
		// example, 512 of 2048 bytes gives 25. A total of zero or below, as when the length is
		// unknown, keeps progress at 0.
		this.progress = totalSize > 0 ? (int) (downloadedSize * 100L / totalSize) : 0;
		if (this.progress != oldProgress) {
			notifyProgress();
		}
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void start() {
		task = new DownloadTask(this);
		task.execute(new Void[0]);
	}

	public void notifyStarted() {
		if (listener != null) {
			listener.onStart(this);
		}
		this.progress = 0;
	}

	public void notifyFinished() {
		if (!task.isCancelled()) {
			if (listener != null) {
				listener.onComplete(this);
			}
			progress = 100;
		}
	}

	public void notifyFailed() {
		if (listener != null) {
			listener.onFail(this);
		}
	}

	public void notifyProgress() {
		if (!task.isCancelled() && listener != null) {
			listener.onProgress(this);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((apk == null) ? 0 : apk.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadJob other = (DownloadJob) obj;
		if (apk == null) {
			if (other.apk != null)
				return false;
		} else if (!apk.equals(other.apk))
			return false;
		return true;
	}
}
