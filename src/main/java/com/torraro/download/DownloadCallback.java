/*
 * Adds a completion hook, given the task and its file, to update notifications.
 */
package com.torraro.download;

import java.io.File;

public interface DownloadCallback extends UpdateListener {

	public void onDownloadComplete(DownloadTask task, File file);
}
