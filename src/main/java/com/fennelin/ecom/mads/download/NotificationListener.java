/*
 * Shows a status-bar notification for each download and keeps it in step with the job, using the
 * id from DownloadManager as the notification id. onStart builds a custom RemoteViews layout and
 * stores it, with the notification, in fields. onProgress changes those same objects and reposts
 * them, so it depends on onStart having run first. On completion the notification is replaced by
 * one that opens the saved APK for install; on failure it is cancelled. Both paths remove the job
 * from the manager.
 */
package com.fennelin.ecom.mads.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.fennelin.ecom.mads.service.DownloadService;

import java.io.File;

public class NotificationListener implements DownloadListener {
	private NotificationManager notificationManager = null;
	private Notification notification;
	private RemoteViews contentView;
	private DownloadManager downloadManager = null;

	private DownloadService service;

	private Context context;

	public NotificationListener(NotificationManager notificationManager,
			DownloadManager downloadManager, DownloadService service) {
		this.notificationManager = notificationManager;
		this.downloadManager = downloadManager;
		this.service = service;
		this.context = service.getApplicationContext();
	}

	@Override
	public void onComplete(DownloadJob job) {
		showCompleteNotification(job);
		// The completion notification is posted first, while the job still has an id.
		downloadManager.removeJob(job);
	}

	@Override
	public void onFail(DownloadJob job) {
		// The id is read before removeJob, since removal deletes the URL's id from the manager's
		// map.
		int id = downloadManager.getJobId(job);
		downloadManager.removeJob(job);
		notificationManager.cancel(id);
	}

	@Override
	public void onStart(DownloadJob job) {
		showStartNotification(job);
	}

	@Override
	public void onProgress(DownloadJob job) {
		// View ids are looked up by name at run time through getIdentifier, so the layout and
		// these ids must exist in the app's resources.
		contentView
				.setTextViewText(
						context.getResources().getIdentifier(
								"notificationPercent", "id",
								context.getPackageName()),
						new StringBuilder().append(job.getProgress())
								.append("%").toString());
		contentView.setProgressBar(
				context.getResources().getIdentifier("notificationProgress",
						"id", context.getPackageName()), 100,
				job.getProgress(), false);
		// Reposting under the same id updates the existing notification instead of adding a new
		// one.
		notificationManager.notify(downloadManager.getJobId(job), notification);
	}

	private void showStartNotification(DownloadJob job) {
		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);
		contentView = new RemoteViews(context.getPackageName(), context
				.getResources().getIdentifier(
						"fennelin_ecom_mads_download_notification", "layout",
						context.getPackageName()));
		contentView.setTextViewText(
				context.getResources().getIdentifier("notificationTitle", "id",
						context.getPackageName()), "正在下载 - "
						+ job.getApk().getName());
		contentView.setTextViewText(
				context.getResources().getIdentifier("notificationPercent",
						"id", context.getPackageName()), "0%");
		contentView.setProgressBar(
				context.getResources().getIdentifier("notificationProgress",
						"id", context.getPackageName()), 100, 0, false);
		Intent stopIntent = new Intent("android.intent.action.STOP_BROADCAST");

		notification.contentIntent = PendingIntent.getBroadcast(
				service.getApplicationContext(), 0, stopIntent, 0);
		notification.contentView = contentView;
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(downloadManager.getJobId(job), notification);
	}

	private void showCompleteNotification(DownloadJob job) {
		Uri uri = Uri.fromFile(new File(job.getDestination(), job.getApk()
				.getName()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type lets the system installer handle this view intent for the
		// saved file.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent pendingInstall = PendingIntent.getActivity(service, 0,
				intent, 0);
		int icon = android.R.drawable.stat_sys_download_done;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();
		notification = new Notification.Builder(service).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(job.getApk().getName())
				.setContentText("下载成功，点击安装").setContentIntent(pendingInstall).build();
		notificationManager.notify(downloadManager.getJobId(job), notification);
	}
}
