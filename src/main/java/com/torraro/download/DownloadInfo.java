package com.torraro.download;

import java.io.File;
import java.io.Serializable;

public final class DownloadInfo implements Serializable {

	public int taskId;
	public DownloadType type;
	public int status;
	public String key;
	public String name;
	public String url;
	public String title;
	public String summary;

	public File file;
	public int notifyId;
	public int progress;
	public int totalSize;
	public String imageUrl;
	public int priority;

	public DownloadInfo(int taskId, DownloadType type, String key, String name, String url,
			File file, int notifyId, String imageUrl, String summary, int priority) {
		this.taskId = taskId;
		this.type = type;
		this.status = 0;

		this.key = key;
		this.name = name;
		this.url = url;

		this.file = file;
		this.notifyId = notifyId;

		this.progress = 0;
		this.title = url;
		this.summary = summary;
		this.imageUrl = imageUrl;
		this.priority = priority;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public final int getTotalSize() {
		return totalSize;
	}

}
