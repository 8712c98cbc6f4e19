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
		case AdLockService.REFRESH_LOCK:
			// 桌面不在前台时移除浮层,否则每秒再检查
			if (service.isHomeForeground()) {
				sendEmptyMessageDelayed(AdLockService.REFRESH_LOCK, 1000);
			} else {
				service.removeOverlay();
			}
			break;
		case AdLockService.APK_EXISTS:
			AdLockService.showApkExistDialog(service, service.downloadTask,
					service.apkFile);
			break;
		}
	}
}
