package com.torraro.offers;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final InstallPromptRunnable prompt;

	DismissListener(InstallPromptRunnable prompt) {
		this.prompt = prompt;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
