package com.torraro;

import android.content.Intent;
import android.view.View;

final class MiniButtonListener implements View.OnClickListener {
	final AdLockService service;

	MiniButtonListener(AdLockService service) {
		this.service = service;
	}

	public final void onClick(View v) {
		service.removeOverlay();
		Intent intent = new Intent(service, AdLockService.class);
		intent.putExtra("mode", "mini");
		service.startService(intent);
	}
}
