/*
 * Handles only intents whose action is "add_to_download". It builds a DownloadJob for the
 * serialized Apk extra, writing into FileUtils' download dir for this package, and attaches a
 * NotificationListener for progress. The job starts only if DownloadManager accepts it. Nothing
 * binds to the service.
 */
package com.fennelin.ecom.mads.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fennelin.ecom.mads.download.Apk;
import com.fennelin.ecom.mads.download.DownloadJob;
import com.fennelin.ecom.mads.download.DownloadManager;
import com.fennelin.ecom.mads.download.NotificationListener;
import com.fennelin.ecom.mads.util.FileUtils;

/** Runs the "add_to_download" intents of DownloadManager, with a progress notification. */
public class DownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding is refused by returning null.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Other actions, and a null intent, are ignored, but the service still returns its start
		// mode.
		if (intent != null && "add_to_download".equals(intent.getAction())) {
			DownloadManager manager = DownloadManager.getInstance(this);
			DownloadJob job = new DownloadJob((Apk) intent.getSerializableExtra("apk"), FileUtils.getDownloadDir(getPackageName()).getPath());
			job.setListener(new NotificationListener((NotificationManager) getSystemService(NOTIFICATION_SERVICE), manager, this));
			// When addJob returns false the new job is dropped without starting, and its listener
			// is never called.
			if (manager.addJob(job)) {
				job.start();
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// just to deliver a null intent.
		return START_NOT_STICKY;
	}
}
