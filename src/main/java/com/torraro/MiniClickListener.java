package com.torraro;

import android.view.View;

final class MiniClickListener implements View.OnClickListener {
	final AdLockService service;

	MiniClickListener(AdLockService service) {
		this.service = service;
	}

	public final void onClick(View v) {
		service.showLockScreen(service);
	}
}
