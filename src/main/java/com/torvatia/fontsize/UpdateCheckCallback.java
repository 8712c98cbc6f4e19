package com.torvatia.fontsize;

import android.text.format.DateUtils;

import com.torraro.UpdateCallback;

/**
 * 检查更新的回调: 有新版本且距上次提示超过一天时弹出更新对话框
 */
final class UpdateCheckCallback implements UpdateCallback {
	final MainActivity activity;

	UpdateCheckCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onUpdateChecked(boolean found, String versionName, String notes, String link) {
		if (found && System.currentTimeMillis() - activity.lastUpdateCheck > DateUtils.DAY_IN_MILLIS) {
			MainActivity.showUpdateDialog(activity, versionName, notes, link);
		}
	}
}
