package com.torraro;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler {
	final AdLockService service;

	ServiceHandler(AdLockService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 75136:
			// 桌面不在前台时移除浮层,否则每秒再检查
			if (service.isHomeForeground()) {
				sendEmptyMessageDelayed(75136, 1000);
			} else {
				service.removeOverlay();
			}
			break;
		case 75137:
			AdLockService.showApkExistDialog(service, service.downloadInfo,
					service.apkFile);
			break;
		}
	}
}
