package com.torraro.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torraro.AdLockService;
import com.torraro.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个安装包,支持断点续传
 */
public final class DownloadTask implements Runnable {
	final DownloadManager manager;
	public DownloadInfo info;
	public int progress;
	public long downloadedBytes;
	public long totalSize;

	public DownloadTask(DownloadManager manager, DownloadInfo info) {
		this.manager = manager;
		this.info = info;
	}

	private void notify(String text, Intent intent, boolean done) {
		Context context = manager.context;
		Notification notification = new Notification(
				done ? android.R.drawable.stat_sys_download_done
						: android.R.drawable.stat_sys_download, text,
				System.currentTimeMillis());
		notification.flags = done ? Notification.FLAG_AUTO_CANCEL
				: Notification.FLAG_ONGOING_EVENT;
		PendingIntent pi = null;
		if (intent != null) {
			pi = PendingIntent.getService(context, info.taskId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notification.setLatestEventInfo(context, info.appName, text, pi);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(info.getNotifyId(), notification);
	}

	private void scheduleUpdate() {
		manager.handler.post(new Runnable() {
			public void run() {
				manager.notifier.scheduleUpdate();
			}
		});
	}

	private Intent serviceIntent(String mode) {
		Intent intent = new Intent(manager.context, AdLockService.class);
		intent.putExtra("mode", mode);
		intent.putExtra("DownloadParams", info);
		return intent;
	}

	@Override
	public final void run() {
		// 通知栏的id
		if (info.getNotifyId() == 0) {
			info.setNotifyId(info.taskId);
		}
		info.saveDir.mkdirs();
		final File file = new File(info.saveDir, info.getFileName() + ".apk");
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			long start = (file.exists() && info.downloadedSize > 0) ? info.downloadedSize : 0;
			conn = (HttpURLConnection) new URL(info.link).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				if (code != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("http " + code);
				}
				start = 0;
			}
			long length = conn.getContentLength();
			totalSize = length >= 0 ? start + length : -1;
			downloadedBytes = start;
			is = conn.getInputStream();
			fos = new FileOutputStream(file, start > 0);
			notify("正在下载...", null, false);
			byte[] buffer = new byte[8192];
			int n;
			int lastProgress = -1;
			while ((n = is.read(buffer)) != -1) {
				fos.write(buffer, 0, n);
				downloadedBytes += n;
				info.downloadedSize = (int) downloadedBytes;
				if (totalSize > 0) {
					progress = (int) (downloadedBytes * 100 / totalSize);
					info.setProgress(progress);
				}
				if (progress != lastProgress) {
					lastProgress = progress;
					notify("已下载:" + progress + "%", null, false);
					scheduleUpdate();
				}
			}
			fos.close();
			fos = null;
			progress = 100;
			info.setProgress(100);
			info.setFileName(file.getName());
			manager.tasks.remove(info.packageName);
			notify("下载完成,点击安装", serviceIntent("install"), true);
			scheduleUpdate();
			manager.handler.post(new Runnable() {
				public void run() {
					if (manager.listener != null) {
						manager.listener.onDownloadComplete(DownloadTask.this, file);
					}
				}
			});
		} catch (Exception e) {
			Logger.log(DownloadTask.class, e.getMessage());
			manager.tasks.remove(info.packageName);
			notify("下载中断,已下载:" + info.getProgress() + "%...点击续传",
					serviceIntent("redownload"), true);
			scheduleUpdate();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
