package com.torraro;

/**
 * 检查更新的结果回调,在主线程调用
 */
public interface UpdateCallback {
	void onUpdateChecked(boolean found, String versionName, String notes, String link);
}
