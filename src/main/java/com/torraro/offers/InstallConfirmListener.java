/*
 * Positive button of the existing-download dialog, which installs the downloaded file by passing
 * the prompt's activity, task and file to OffersActivity.installPackage.
 */
package com.torraro.offers;

import android.content.DialogInterface;

final class InstallConfirmListener implements DialogInterface.OnClickListener {
	final InstallPromptRunnable prompt;
	
	InstallConfirmListener(InstallPromptRunnable prompt) {
		this.prompt = prompt;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		OffersActivity.installPackage(prompt.activity, prompt.task, prompt.file);
	}
}
