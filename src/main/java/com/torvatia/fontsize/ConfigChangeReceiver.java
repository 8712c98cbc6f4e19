package com.torvatia.fontsize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * API 14 以前: 配置改变时重新应用字体大小
 */
final class ConfigChangeReceiver extends BroadcastReceiver {
	final MainActivity activity;

	ConfigChangeReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		MainActivity.refreshFontSize(activity);
	}
}
