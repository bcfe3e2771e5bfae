/*
 * Runs one DownloadJob. doInBackground hands off to doDownload, which signals start, calls
 * download, and then signals finish or failure from the result. download opens a GET connection
 * and records the reported length as the job's total. It then ensures the target folder exists,
 * replaces any old file of the same name, and streams the body into it, adding each read to the
 * job's byte count.
 */
package com.fennelin.ecom.mads.download;

import com.fennelin.ecom.mads.AsyncTaskEx;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 使用 asyncTask实现下载任务
 * 
 */
public class DownloadTask extends AsyncTaskEx {
	private static String TAG = DownloadTask.class.getSimpleName();
	private DownloadJob job;

	public DownloadTask(DownloadJob job) {
		super();
		this.job = job;
	}

	public static boolean download(DownloadJob job) throws IOException {
		Apk apk = job.getApk();
		String destination = job.getDestination();

		URL u = new URL(apk.getUrl());
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setConnectTimeout(120 * 1000);
		c.setReadTimeout(120 * 1000);
		c.setRequestMethod("GET");
		c.connect();

		// getContentLength returns -1 when the server sends no length, which leaves the job's
		// progress at 0.
		job.setTotalSize(c.getContentLength());

		// If the destination folder doesn't exist, create it
		try {
			// mkdirs returns false when the folder already exists, so false is not treated as an
			// error here.
			boolean success = (new File(destination)).mkdirs();
			if (success) {
				LogUtils.i(TAG, "Directory: " + destination + " created");
			}
		} catch (Exception e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e(TAG, "Error creating folder", e);
			return false;
		}
		File downloadingApk = new File(destination, apk.getName());
		if (downloadingApk.exists()) {
			downloadingApk.delete();
		}

		FileOutputStream f = new FileOutputStream(downloadingApk);
		try {
			InputStream in = c.getInputStream();
			if (in == null) {
				return false;
			}
			byte[] buffer = new byte[1024];
			int lenght = 0;
			// Each read of up to 1024 bytes adds its length to the job, which may trigger a
			// progress notice.
			while ((lenght = in.read(buffer)) > 0) {
				f.write(buffer, 0, lenght);
				job.setDownloadedSize(job.getDownloadedSize() + lenght);
			}
		} finally {
			if (f != null) {
				f.close();
			}
			if (c != null) {
				c.disconnect();
			}
		}
		return true;
	}

	protected Void doDownload(Void... params) {
		job.notifyStarted();
		boolean done = false;
		try {
			done = download(job);
		} catch (IOException e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e(TAG, "Download file faild!", e);
		}
		if (done) {
			job.notifyFinished();
		} else {
			job.notifyFailed();
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return doDownload((Void[]) params);
	}
}
