/*
 * Starts a download the moment it is constructed: it ensures the download folder exists, creates a
 * DownloadTask for the URL, posts an ongoing notification with the task's file name, then starts a
 * DownloadThread given this object. The thread and the DownloadHandler both receive this object,
 * so its package-private fields are their shared state. A null URL stops after the folder step,
 * and any exception during setup sends message 3 to the handler in place of starting the thread.
 */
package com.torvatia.fontsize;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import java.io.File;

public final class Downloader {
	String downloadDir;
	NotificationManager notificationManager;
	Context context;
	DownloadTask task;
	String fileName;
	Notification notification;
	boolean running;
	Handler handler;

	private String url;

	public Downloader(Context context, String url) {
		downloadDir = StoragePaths.rootDir+"/download";
		handler = new DownloadHandler(this);
		this.context = context;
		this.url = url;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		File file = new File(downloadDir);
		// mkdir creates only the last folder, so StoragePaths.rootDir must already exist for this
		// to succeed.
		if (!file.exists()) {
			file.mkdir();
		}
		if (this.url != null) {
			if (task == null) {
				try {
					task = new DownloadTask(this.context, this.url, downloadDir);
					fileName = task.getFileName();
					long when = System.currentTimeMillis();
					notification = new Notification(android.R.drawable.stat_sys_download_done, "开始下载", when);
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					RemoteViews rv = new RemoteViews(context.getPackageName(), R$layout.download_notification_layout);
					rv.setTextViewText(R$id.fileName, fileName);
					notification.contentView = rv;
					Intent notificationIntent = new Intent(this.context, android.app.Notification.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.contentIntent = pendingIntent;
					// Posted under id 0, so it replaces any earlier notification this app posted
					// with that id.
					notificationManager.notify(0, notification);

					Thread t = new DownloadThread(this);
					t.start();
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			}
		}
	}
}
