/*
 * Serializable record of one download's settings and progress, with public fields plus accessors
 * for file name, progress and notification id.
 */
package com.torraro.download;

import java.io.File;
import java.io.Serializable;

public final class DownloadInfo implements Serializable {

	public int taskId;
	public DownloadType type;
	public int downloadedSize;
	public String link;
	public String appName;
	/**
	 * DownloadManager keys its task map by this value, so it also serves as the download id.
	 */
	public String packageName;
	public String fileName;
	public String memo;

	public File saveDir;
	public int points;
	public int progress;
	public int notifyId;
	public String message;
	public int apkType;

	public DownloadInfo(int taskId, DownloadType type, String link, String appName, String packageName,
			File saveDir, int points, String message, String memo, int apkType) {
		this.taskId = taskId;
		this.type = type;
		// Counters start at zero; notifyId stays 0 until setNotifyId is called.
		this.downloadedSize = 0;

		this.link = link;
		this.appName = appName;
		this.packageName = packageName;

		this.saveDir = saveDir;
		this.points = points;

		this.progress = 0;
		// The file name defaults to the package name until setFileName replaces it.
		this.fileName = packageName;
		this.memo = memo;
		this.message = message;
		this.apkType = apkType;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final String getFileName() {
		return fileName;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	public final int getNotifyId() {
		return notifyId;
	}

}
