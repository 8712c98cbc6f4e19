package com.torraro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixvivel.RentPushActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台任务: mode 0 推送广告, 6 上报安装, 9 显示锁屏广告
 */
public class AdTaskService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null) {
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		// 在主线程创建,ImageLoader需要主线程的Looper
		AdManager.getInstance(this);
		int mode = intent.getIntExtra("mode", -1);
		Logger.info(AdTaskService.class, "mode:" + mode);
		switch (mode) {
		case 0:
			new Thread() {
				public void run() {
					fetchPush();
					stopSelf(startId);
				}
			}.start();
			break;
		case 6:
			final int adId = intent.getIntExtra("adId", 0);
			final int type = intent.getIntExtra("type", 0);
			new Thread() {
				public void run() {
					reportInstall(adId, type);
					stopSelf(startId);
				}
			}.start();
			break;
		case 9:
			Intent lockIntent = new Intent(this, AdLockService.class);
			lockIntent.putExtra("mode", "lock");
			lockIntent.putExtra("show_type", 1);
			startService(lockIntent);
			stopSelf(startId);
			break;
		default:
			stopSelf(startId);
		}
		return Service.START_NOT_STICKY;
	}

	// 取推送广告,推送第一个未安装、未推送、未下载的
	final void fetchPush() {
		AdManager manager = AdManager.getInstance(this);
		String url = String.format(ConfigManager.getInstance(this).pushUrl,
				NetUtils.getAdsId(this), NetUtils.getAppId(this));
		String content = AdManager.fetchString(this, url);
		if (TextUtils.isEmpty(content)) {
			return;
		}
		List<AdItem> items = new ArrayList<AdItem>();
		try {
			JSONObject json = new JSONObject(content);
			if (!json.optBoolean("success", true)) {
				return;
			}
			JSONArray array = json.optJSONArray("ads");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					items.add(AdItem.fromJson(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			Logger.log(AdTaskService.class, e.getMessage());
			ConfigManager.getInstance(this).reportError(e.getMessage());
			return;
		}
		synchronized (manager) {
			manager.pushAds = items;
		}
		for (AdItem item : items) {
			if (manager.isPackageInstalled(item.packageName)
					|| manager.isPushed(item.packageName)
					|| manager.isDownloaded(item.packageName)) {
				continue;
			}
			int iconId = getApplicationInfo().icon;
			if (iconId == 0) {
				iconId = android.R.drawable.sym_action_email;
			}
			Intent intent = new Intent(this, RentPushActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("data", item);
			intent.putExtra("iconId", iconId);
			startActivity(intent);
			break;
		}
	}

	// 上报安装
	final void reportInstall(int adId, int type) {
		String url = String.format(ConfigManager.getInstance(this).installReportUrl,
				adId, type, NetUtils.getAppId(this));
		String content = AdManager.fetchString(this, url);
		Logger.log(AdTaskService.class, "install report:" + content);
	}
}
