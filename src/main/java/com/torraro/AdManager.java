/*
 * Gives the whole process one shared object holding the SDK settings in the Config preferences,
 * plus the image loader and the ad cache used by the services. checkUpdate runs startFetchAds on a
 * worker thread. That thread stores the fetched config, replaces the cached ads, prefetches the
 * next lock ad's image, starts AdLockService in "normal" mode when the lock switch is on, and
 * reports an update check to the callback on the main thread. Lock ads are kept as a JSON string
 * that is parsed again on each call, and the package of the last one shown selects the current and
 * next ad.
 */
package com.torraro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torraro.download.DownloadInfo;
import com.torraro.download.DownloadManager;
import com.torraro.download.DownloadType;
import com.torraro.imageloader.ImageLoader;
import com.torraro.offers.OffersActivity;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告SDK的入口
 */
public final class AdManager {
	private static AdManager instance = null;

	private Context context;
	private SharedPreferences preferences;
	private ImageLoader imageCache;
	private AdCache adCache;
	private UpdateCallback updateCallback;
	// 推送广告,由AdTaskService填充
	List<AdItem> pushAds = new ArrayList<AdItem>();

	private AdManager(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
		// ImageLoader在构造时创建Handler,须在主线程创建
		this.imageCache = new ImageLoader(context, new File(context.getCacheDir(), "images"));
	}

	/**
	 * Only the first caller's context is used, reduced to the application context; every later
	 * call gets the same instance.
	 */
	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isShowAd() {
		return preferences.getBoolean("showAd", false);
	}

	public boolean isLockSwitchOn() {
		return preferences.getBoolean("lockSwitch", false);
	}

	/**
	 * Defaults are milliseconds: one hour between lock ads and 5 s after screen-off, while pushes
	 * use one hour and 10 s.
	 */
	public long getLockInterval() {
		return preferences.getLong("lockInterval", 3600000L);
	}

	public long getLockDelay() {
		return preferences.getLong("lockDelay", 5000L);
	}

	public long getPushInterval() {
		return preferences.getLong("pushInterval", 3600000L);
	}

	public long getPushDelay() {
		return preferences.getLong("pushDelay", 10000L);
	}

	public int getOpenType() {
		return preferences.getInt("openType", 0);
	}

	public long getLastLockTime() {
		return preferences.getLong("lastLockTime", 0);
	}

	/**
	 * commit writes synchronously, so ScreenReceiver sees the new time on its next screen-off.
	 */
	public void setLastLockTime(long time) {
		preferences.edit().putLong("lastLockTime", time).commit();
	}

	public void setLastLock(String pkg) {
		preferences.edit().putString("lastLock", pkg).commit();
	}

	public long getLastPushTime() {
		return preferences.getLong("lastPushTime", 0);
	}

	public void setLastPushTime(long time) {
		preferences.edit().putLong("lastPushTime", time).commit();
	}

	public ImageLoader getImageCache() {
		return imageCache;
	}

	/**
	 * Created on first use with the application context; callers reach the database through its
	 * database field.
	 */
	public synchronized AdCache getAdCache(Context c) {
		if (adCache == null) {
			adCache = new AdCache(c.getApplicationContext());
		}
		return adCache;
	}

	// 缓存的广告中尚未安装的
	public List<AdInfo> getAvailableAds() {
		List<AdInfo> ads = getAdCache(context).database.loadAds();
		// Each check asks the package manager, and installed packages are dropped from the
		// returned list.
		for (Iterator<AdInfo> it = ads.iterator(); it.hasNext();) {
			if (isPackageInstalled(it.next().packageName)) {
				it.remove();
			}
		}
		return ads;
	}

	/**
	 * Entries for which fromJson returns null are skipped. Malformed JSON is logged, and the ads
	 * parsed before the error are returned.
	 */
	private List<ScreenAd> loadLockAds() {
		List<ScreenAd> ads = new ArrayList<ScreenAd>();
		String json = preferences.getString("lockAds", null);
		if (TextUtils.isEmpty(json)) {
			return ads;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				ScreenAd ad = ScreenAd.fromJson(context, array.getJSONObject(i));
				if (ad != null) {
					ads.add(ad);
				}
			}
		} catch (JSONException e) {
			Logger.log(AdManager.class, e.getMessage());
		}
		return ads;
	}

	/**
	 * Gives the position of the ad whose package equals lastLock, or 0 when nothing is stored or
	 * nothing matches.
	 */
	private int currentLockIndex(List<ScreenAd> ads) {
		String last = preferences.getString("lastLock", null);
		for (int i = 0; i < ads.size(); i++) {
			if (ads.get(i).packageName.equals(last)) {
				return i;
			}
		}
		return 0;
	}

	// 上次显示的锁屏广告,没有则为第一个
	public ScreenAd getCurrentLockAd() {
		List<ScreenAd> ads = loadLockAds();
		if (ads.isEmpty()) {
			return null;
		}
		return ads.get(currentLockIndex(ads));
	}

	public ScreenAd getNextLockAd() {
		List<ScreenAd> ads = loadLockAds();
		if (ads.isEmpty()) {
			return null;
		}
		// Wraps around: with 3 ads and the last at index 2, (2 + 1) % 3 = 0 gives the first; with
		// one ad, next equals current.
		return ads.get((currentLockIndex(ads) + 1) % ads.size());
	}

	public boolean isPackageInstalled(String pkg) {
		try {
			// Throws NameNotFoundException for a missing package, and any exception counts as not
			// installed.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void markPushed(String pkg) {
		// Keys are the package name plus "_pushed", kept in the same Config preferences as the
		// settings.
		preferences.edit().putBoolean(pkg + "_pushed", true).commit();
	}

	public boolean isPushed(String pkg) {
		return preferences.getBoolean(pkg + "_pushed", false);
	}

	// 安装包的下载目录: 有外部存储时为其download目录,否则为缓存目录
	public File getDownloadDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return new File(Environment.getExternalStorageDirectory(), "download");
		}
		return context.getCacheDir();
	}

	// 安装包已下载
	public boolean isDownloaded(String pkg) {
		// Looks only for <pkg>.apk in the current download directory, which changes with external
		// storage state.
		return new File(getDownloadDir(), pkg + ".apk").exists();
	}

	public synchronized List<AdItem> getRecommendList() {
		// Returns a copy, so iterating it is unaffected by later changes to pushAds.
		return new ArrayList<AdItem>(pushAds);
	}

	/**
	 * Sets a one-shot RTC alarm that does not wake the device. PendingIntent identity ignores
	 * extras, so this mode 0 alarm and ScreenReceiver's mode 9 alarm, both with request code 0,
	 * replace each other through FLAG_CANCEL_CURRENT.
	 */
	public void schedulePush() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AdTaskService.class);
		intent.putExtra("mode", 0);
		PendingIntent pi = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC, System.currentTimeMillis() + getPushDelay(), pi);
	}

	public void openPointsPage(Activity activity, boolean showPoints) {
		Intent intent = new Intent(activity, OffersActivity.class);
		intent.putExtra("showPoints", showPoints);
		activity.startActivity(intent);
	}

	public void showCustomAd(AdInfo ad) {
		DownloadInfo info = new DownloadInfo(ad.adId, DownloadType.Custom,
				ad.link, ad.title, ad.packageName, getDownloadDir(), ad.point,
				ad.tag, ad.memo, -1);
		DownloadManager.getInstance(context).startDownload(context, info);
	}

	/**
	 * Stores the callback for startFetchAds to read at its end, and a later call replaces it.
	 */
	public void checkUpdate(Activity activity, UpdateCallback callback) {
		this.updateCallback = callback;
		new WorkerThread(this, "AdManager", new InitTask(this, activity)).start();
	}

	/**
	 * Returns null when the fetch gives no entity or reading the body throws.
	 */
	static String fetchString(Context context, String url) {
		HttpEntity entity = NetUtils.fetchWithRetry(context, url);
		if (entity == null) {
			return null;
		}
		try {
			return NetUtils.readStream(entity.getContent());
		} catch (IOException e) {
			return null;
		}
	}

	// 在工作线程中:取配置、广告、锁屏广告,再检查应用更新
	static void startFetchAds(final AdManager manager, Context context) {
		// A null context falls back to the stored application context.
		if (context == null) {
			context = manager.context;
		}
		ConfigManager config = ConfigManager.getInstance(context);
		String adsId = NetUtils.getAdsId(context);
		String appId = NetUtils.getAppId(context);
		Handler mainHandler = new Handler(Looper.getMainLooper());

		// The config URL template takes the ads id and then the app id.
		String content = fetchString(context, String.format(config.configUrl, adsId, appId));
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject json = new JSONObject(content);
				// A missing "success" counts as success, and each setting absent from the JSON
				// keeps its current value.
				if (json.optBoolean("success", true)) {
					SharedPreferences.Editor editor = manager.preferences.edit();
					editor.putBoolean("showAd", json.optBoolean("showAd", manager.isShowAd()));
					editor.putBoolean("lockSwitch", json.optBoolean("lockSwitch", manager.isLockSwitchOn()));
					editor.putLong("lockInterval", json.optLong("lockInterval", manager.getLockInterval()));
					editor.putLong("lockDelay", json.optLong("lockDelay", manager.getLockDelay()));
					editor.putLong("pushInterval", json.optLong("pushInterval", manager.getPushInterval()));
					editor.putLong("pushDelay", json.optLong("pushDelay", manager.getPushDelay()));
					editor.putInt("openType", json.optInt("openType", manager.getOpenType()));
					JSONArray lockAds = json.optJSONArray("lockAds");
					if (lockAds != null) {
						editor.putString("lockAds", lockAds.toString());
					}
					editor.commit();

					// The same body is parsed as an offer list too. Cached ads are replaced only
					// when the parser reports success with a list, and only then is its adVer
					// saved as "version".
					OfferResponseParser parser = new OfferResponseParser();
					parser.parse(context, content);
					if (parser.success && parser.ads != null) {
						AdCacheDatabase database = manager.getAdCache(context).database;
						database.clearAds();
						database.saveAds(parser.ads);
						manager.preferences.edit().putInt("version", parser.adVer).commit();
					}
				}
			} catch (JSONException e) {
				Logger.log(AdManager.class, e.getMessage());
				config.reportError(e.getMessage());
			}
		}

		// 预先加载下次锁屏要显示的广告的图片
		final ScreenAd lockAd = manager.getNextLockAd();
		if (lockAd != null && !TextUtils.isEmpty(lockAd.logo)) {
			// Posted to the main thread instead of loaded on this worker thread, with code 0 and
			// no callback.
			mainHandler.post(new Runnable() {
				public void run() {
					manager.getImageCache().loadBitmap(lockAd.logo, 0, null);
				}
			});
		}

		// Ensures AdLockService has registered its screen-off receiver.
		if (manager.isLockSwitchOn()) {
			Intent intent = new Intent(context, AdLockService.class);
			intent.putExtra("mode", "normal");
			context.startService(intent);
		}

		// 检查应用更新
		boolean found = false;
		String versionName = null;
		String notes = null;
		String link = null;
		int versionCode = 0;
		try {
			// If the app's own package lookup fails, versionCode stays 0.
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		content = fetchString(context, String.format(config.updateUrl, appId, versionCode));
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.optBoolean("success", true)) {
					// With a local 12 and a server 13, found is true; a missing versionCode reads
					// as 0 and never reports an update.
					found = json.optInt("versionCode") > versionCode;
					versionName = json.optString("versionName");
					notes = json.optString("notes");
					link = json.optString("link");
				}
			} catch (JSONException e) {
				Logger.log(AdManager.class, e.getMessage());
			}
		}
		// The callback always runs on the main thread, even after a failed fetch, when it gets
		// false and null strings.
		final UpdateCallback callback = manager.updateCallback;
		if (callback != null) {
			final boolean updateFound = found;
			final String name = versionName;
			final String text = notes;
			final String url = link;
			mainHandler.post(new Runnable() {
				public void run() {
					callback.onUpdateChecked(updateFound, name, text, url);
				}
			});
		}

		// 工作线程的任务完成
		Looper looper = Looper.myLooper();
		// Quits this thread's own looper so the worker can finish, and never quits the main
		// looper.
		if (looper != null && looper != Looper.getMainLooper()) {
			looper.quit();
		}
	}

	/**
	 * Returns false until getInstance has run at least once.
	 */
	public static boolean isDebugBuild() {
		return instance != null
				&& (instance.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
