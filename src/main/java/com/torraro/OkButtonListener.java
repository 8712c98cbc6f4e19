package com.torraro;

import android.view.View;

final class OkButtonListener implements View.OnClickListener {
	final AdLockService service;

	OkButtonListener(AdLockService service) {
		this.service = service;
	}

	public final void onClick(View v) {
		AdLockService.startDownload(service, service.mAd);
		service.removeOverlay();
	}
}
