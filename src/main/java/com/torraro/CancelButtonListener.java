package com.torraro;

import android.view.View;

final class CancelButtonListener implements View.OnClickListener {
	final AdLockService service;

	CancelButtonListener(AdLockService service) {
		this.service = service;
	}

	public final void onClick(View v) {
		service.removeOverlay();
	}
}
