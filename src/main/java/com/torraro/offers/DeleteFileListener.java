package com.torraro.offers;

import android.content.DialogInterface;

final class DeleteFileListener implements DialogInterface.OnClickListener {
	final InstallPromptRunnable prompt;

	DeleteFileListener(InstallPromptRunnable prompt) {
		this.prompt = prompt;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		prompt.file.delete();
	}
}
