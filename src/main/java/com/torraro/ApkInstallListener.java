package com.torraro;

import android.content.DialogInterface;

import com.torraro.download.DownloadTask;

import java.io.File;

final class ApkInstallListener implements DialogInterface.OnClickListener {
	final AdLockService service;
	final DownloadTask task;
	final File file;

	ApkInstallListener(AdLockService service, DownloadTask task, File file) {
		this.service = service;
		this.task = task;
		this.file = file;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AdLockService.installApk(service, task, file);
	}
}
