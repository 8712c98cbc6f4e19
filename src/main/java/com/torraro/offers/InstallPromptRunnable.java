/*
 * Shows a dialog offering to install an already downloaded package file, delete it, or cancel.
 * Each button gets a listener built from this runnable, which carries the activity, download task
 * and file those listeners act on.
 */
package com.torraro.offers;

import android.app.AlertDialog;

import com.torraro.download.DownloadTask;

import java.io.File;

final class InstallPromptRunnable implements Runnable {
	final OffersActivity activity;
	final DownloadTask task;
	final File file;
	
	InstallPromptRunnable(OffersActivity activity, DownloadTask task,
			File file) {
		this.activity = activity;
		this.task = task;
		this.file = file;
	}
	
	@Override
	public final void run() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("温馨提示");
		dialog.setMessage("该程序安装文件已存在于/sdcard/download/目录下，您可以直接安装或删除安装包！");
		dialog.setPositiveButton("直接安装", new InstallConfirmListener(this));
		dialog.setNeutralButton("删除安装包", new DeleteFileListener(this));
		dialog.setNegativeButton("取消", new DismissListener(this));
		dialog.show();
	}
}
