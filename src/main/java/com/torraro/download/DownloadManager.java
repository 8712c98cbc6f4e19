/*
 * Process-wide singleton that starts downloads and relays progress updates. startDownload checks
 * the network, refuses a package already in the task map, then stores a new DownloadTask under the
 * package name and runs it on its own thread. NotifyHandler reports to this manager, which
 * forwards each update to the single registered DownloadCallback.
 */
package com.torraro.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.torraro.NetUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadManager implements UpdateListener {

	NotificationManager notificationManager = null;
	private static DownloadManager instance = null;

	Context context;
	Handler handler = new Handler();
	NotifyHandler notifier = new NotifyHandler();
	DownloadCallback listener = null;

	ConcurrentHashMap tasks = new ConcurrentHashMap();

	private DownloadManager(Context context) {
		// Keeping the application context means the singleton does not hold on to the caller's
		// activity.
		this.context = context.getApplicationContext();
		notifier.setListener(this);
	}

	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	/**
	 * 修改某文件的权限
	 */
	public static boolean chmod(File file, String mode) {
		try {
			String[] cmd = { "chmod", mode, file.getPath() };
			Process process = Runtime.getRuntime().exec(cmd);
			// Blocks until the chmod process exits; only exit status 0 counts as success, and an
			// IOException or interruption yields false.
			int status = process.waitFor();
			if (status == 0) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	@Override
	public final void onUpdate() {
		if (listener != null) {
			listener.onUpdate();
		}
	}

	public final void startDownload(Context context, DownloadInfo downloadInfo) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (!NetUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
		} else {
			// A second request for a package already in the map only shows a toast.
			if (tasks.containsKey(downloadInfo.packageName)) {
				Toast.makeText(context, "正在下载,请稍侯...", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "开始下载,请稍侯...", Toast.LENGTH_SHORT).show();
				DownloadTask task = new DownloadTask(this, downloadInfo);
				tasks.put(downloadInfo.packageName, task);
				new Thread(task).start();
			}
		}
	}

	public final void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	/**
	 * downloadId must be a package name, since that is the key startDownload uses.
	 */
	public final boolean isDownloading(String downloadId) {
		return tasks.containsKey(downloadId);
	}

	public final DownloadTask getTask(String downloadId) {
		return (DownloadTask) tasks.get(downloadId);
	}

	public final ConcurrentHashMap getTasks() {
		return tasks;
	}

}
