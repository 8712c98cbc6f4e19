package com.torraro;

import android.content.Context;
import android.content.SharedPreferences;

import com.torraro.download.DownloadType;

/**
 * 下载记录与积分,存在"Config"中
 */
public final class ConfigStore {
	private static ConfigStore instance = null;
	private SharedPreferences preferences;

	private ConfigStore(Context context) {
		preferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
	}

	public static synchronized ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore(context.getApplicationContext());
		}
		return instance;
	}

	// 记录下载的安装包,安装后由PackageEventReceiver读取
	public void saveRecord(int taskId, DownloadType type, long time,
			String pkg, int points, int notifyId, String fileName,
			String message, String memo, int apkType) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(pkg + "_id", taskId);
		editor.putInt(pkg + "_type", type.getValue());
		editor.putLong(pkg + "_t", time);
		editor.putInt(pkg + "_p", points);
		editor.putInt(pkg + "_n", notifyId);
		editor.putString(pkg + "_f", fileName);
		editor.putString(pkg + "_m", message);
		editor.putString(pkg + "_memo", memo);
		editor.putInt(pkg + "_apkType", apkType);
		editor.commit();
	}

	public synchronized void add(int points) {
		int total = preferences.getInt("points", 0);
		preferences.edit().putInt("points", total + points).commit();
	}

	public void queryCount(CountCallback callback) {
		callback.onCount(preferences.getInt("points", 0));
	}
}
