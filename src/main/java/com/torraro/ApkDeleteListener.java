package com.torraro;

import android.content.DialogInterface;

import java.io.File;

final class ApkDeleteListener implements DialogInterface.OnClickListener {
	final AdLockService service;
	final File file;

	ApkDeleteListener(AdLockService service, File file) {
		this.service = service;
		this.file = file;
	}

	public final void onClick(DialogInterface dialog, int which) {
		file.delete();
	}
}
