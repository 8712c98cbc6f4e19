package com.torraro;

import android.content.DialogInterface;

final class ApkDialogCancelListener implements DialogInterface.OnClickListener {
	final AdLockService service;

	ApkDialogCancelListener(AdLockService service) {
		this.service = service;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
