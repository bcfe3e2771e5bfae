/*
 * Process-wide registry of active download jobs, keyed by APK URL, that also gives each job an
 * integer id. enqueue only sends an intent to DownloadService. addJob, removeJob and getJobId
 * share one lock, so the job list and the id map change together.
 */
package com.fennelin.ecom.mads.download;

import android.content.Context;
import android.content.Intent;

import com.fennelin.ecom.mads.service.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManager {
	private Map<String, Integer> jobIds = new HashMap<String, Integer>();
	private Lock lock = new ReentrantLock();
	/**
	 * Ids count upward from this starting value, so the first added job gets one more than it.
	 */
	private int lastJobId = 668668;
	private ArrayList<DownloadJob> jobs;
	private Context context;
	private static DownloadManager instance;

	private DownloadManager(Context ctx) {
		this.context = ctx;
		jobs = new ArrayList<DownloadJob>();
	}

	public static synchronized DownloadManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new DownloadManager(ctx);
		}
		return instance;
	}

	public void enqueue(Apk apk) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction("add_to_download");
		intent.putExtra("apk", apk);
		context.startService(intent);
	}

	public boolean addJob(DownloadJob downloadJob) {
		lock.lock();
		try {
			for (DownloadJob dJob : jobs) {
				if (dJob.getApk().getUrl()
						.equals(downloadJob.getApk().getUrl())) {
					// A job whose URL is already listed is rejected, so one URL is downloaded only
					// once at a time.
					return false;
				}
			}
			jobs.add(downloadJob);
			jobIds.put(downloadJob.getApk().getUrl(), ++lastJobId);
			return true;
		} finally {
			lock.unlock();
		}
	}

	public void removeJob(DownloadJob job) {
		lock.lock();
		try {
			jobs.remove(job);
			jobIds.remove(job.getApk().getUrl());
		} finally {
			lock.unlock();
		}
	}

	public int getJobId(DownloadJob job) {
		lock.lock();
		try {
			return jobIds.get(job.getApk().getUrl());
		} finally {
			lock.unlock();
		}
	}
}
