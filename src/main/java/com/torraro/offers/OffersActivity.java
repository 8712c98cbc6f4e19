/*
 * Acts on the intent's "mode" extra: "redownload", "install" and "download" each start a download
 * or the system package installer and then finish without showing a screen. Without a matching
 * mode, it shows either a single offer's detail page (when a "data" extra is present) or a wall
 * page chosen by showPoints. While resumed it is the DownloadManager listener: progress updates go
 * to the current page, and completed downloads post an InstallPromptRunnable on the UI thread.
 * installPackage reopens this activity in install mode, which records the install in ConfigStore
 * and launches the installer.
 */
package com.torraro.offers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torraro.AdInfo;
import com.torraro.AdManager;
import com.torraro.NetUtils;
import com.torraro.ConfigStore;
import com.torraro.download.DownloadCallback;
import com.torraro.download.DownloadManager;
import com.torraro.download.DownloadInfo;
import com.torraro.download.DownloadTask;
import com.torraro.download.DownloadType;
import com.torraro.imageloader.ImageCallback;

import java.io.File;
import java.util.List;

public final class OffersActivity extends Activity implements
	DownloadCallback, Runnable, ImageCallback {
	/**
	 * Stays null in detail mode and in the mode branches, so every lifecycle callback null-checks
	 * it.
	 */
	protected OfferPage offerPage;
	/**
	 * Install mode reads a boolean keyed by package name from these preferences; a true value
	 * zeroes the offer's points. It is assigned before the mode dispatch so that branch can read
	 * it.
	 */
	public SharedPreferences appListPrefs;
	/**
	 * When non-null, isInstalled scans this list of ApplicationInfo instead of asking AdManager.
	 */
	private List installedApps = null;

	/**
	 * Restored from saved state or intent extras; true builds a PointsWallPage, false a
	 * RecommendWallPage.
	 */
	private boolean showPoints = true;

	// 单个应用详情页
	AdInfo currentOffer;
	int adapterType;
	TextView actionText;
	private ImageView iconView;

	/**
	 * Resolves the view id by resource name in the host package at runtime, so layouts are matched
	 * by string names rather than compiled ids.
	 */
	private View findViewByName(String name) {
		return findViewById(getResources().getIdentifier(name, "id",
				getPackageName()));
	}

	/**
	 * Shows currentOffer on the detail layout.
	 */
	void initPage() {
		// Reads currentOffer throughout, so it must be set before this runs.
		setContentView(getResources().getIdentifier("rent_apkdetail_layout",
				"layout", getPackageName()));
		((TextView) findViewByName("android_adgame_txtName"))
				.setText(currentOffer.title);
		((TextView) findViewByName("android_adgame_txtMemo"))
				.setText(currentOffer.memo);
		((TextView) findViewByName("android_adgame_txtPoint")).setText("送"
				+ currentOffer.point + "积分");
		iconView = (ImageView) findViewByName("android_adgame_imgIcon");
		// A cached bitmap is shown at once; otherwise the default app icon is shown and an async
		// load is started with this activity as callback, and onImageLoaded swaps the icon in
		// later.
		Bitmap bitmap = AdManager.getInstance(this).getImageCache()
				.getCachedBitmap(currentOffer.logo);
		if (bitmap == null) {
			iconView.setImageResource(android.R.drawable.sym_def_app_icon);
			AdManager.getInstance(this).getImageCache()
					.loadBitmap(currentOffer.logo, 0, this);
		} else {
			iconView.setImageBitmap(bitmap);
		}
		actionText = (TextView) findViewByName("android_adgame_btnDownload1");
		// The button label depends on whether the offer's package is already installed.
		if (isInstalled(currentOffer.packageName)) {
			actionText.setText("打开");
		} else {
			actionText.setText("下载");
		}
		actionText.setOnClickListener(new ActionClickListener(this));
		findViewByName("android_adgame_btnNext").setOnClickListener(
				new NextOfferClickListener(this));
		findViewByName("android_adgame_btnClose").setOnClickListener(
				new CloseButtonListener(this));
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url, int pos) {
		// Matching the url against the current logo drops late results for an image that no longer
		// belongs to the shown offer.
		if (bitmap != null && currentOffer != null
				&& url.equals(currentOffer.logo)) {
			iconView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Downloads the offer.
	 */
	public void showOffer(AdInfo ad) {
		// Builds an AppOffer download into AdManager's download directory; ad.point is unboxed, so
		// it must be non-null.
		DownloadInfo info = new DownloadInfo(ad.adId, DownloadType.AppOffer,
				ad.link, ad.title, ad.packageName, AdManager.getInstance(this)
						.getDownloadDir(), ad.point.intValue(), ad.tag,
				ad.memo, ad.sortOrder);
		DownloadManager.getInstance(this).startDownload(this, info);
	}

	private void loadState(Bundle state) {
		// getBoolean yields false when the key is missing, so a bundle without "showPoints"
		// selects the recommend wall.
		showPoints = state.getBoolean("showPoints");
	}

	/**
	 * Makes the downloaded file readable and reopens this activity in
	 * install mode for it.
	 */
	static void installPackage(OffersActivity activity,
			DownloadTask task, File file) {
		// Mode 644 lets the system installer, running in another process, read a file this app
		// wrote.
		DownloadManager.chmod(file, "644");
		Intent intent = new Intent(activity, OffersActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mode", "install");
		// The task's own DownloadInfo is passed so install mode works from the same file name,
		// package and points.
		intent.putExtra("DownloadParams", task.info);
		activity.startActivity(intent);
	}

	@Override
	public void run() {

	}

	/**
	 * @return whether package is installed
	 */
	private boolean isInstalled(final String packageName) {
		if (installedApps != null) {
			for (Object installedApp : installedApps) {
				if (((ApplicationInfo) installedApp).packageName
						.equals(packageName)) {
					return true;
				}
			}
		} else {
			return AdManager.getInstance(OffersActivity.this)
					.isPackageInstalled(packageName);
		}
		return false;
	}

	@Override
	public void onUpdate() {
		if (offerPage != null) {
			offerPage.onUpdate();
		}
	}

	@Override
	public void onDownloadComplete(final DownloadTask task, final File file) {
		// Posts to the main thread because the prompt touches UI.
		runOnUiThread(new InstallPromptRunnable(this, task, file));
	}

	/**
	 * Per-process caches; -1 and 0 mean not yet computed, so each is measured once by the first
	 * activity created.
	 */
	private static int iconSize = -1;
	private static float density = 0;

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState
	 *            savedInstanceState
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for it to apply to the window.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		appListPrefs = getSharedPreferences("applist_" + getPackageName(), Context.MODE_PRIVATE);
		String mode = getIntent().getStringExtra("mode");
		if (!TextUtils.isEmpty(mode)) {
			if (mode.equals("redownload")) {
				DownloadInfo params = (DownloadInfo) getIntent()
					.getSerializableExtra("DownloadParams");
				File apkFile = new File(params.saveDir, params.getFileName()
						+ ".apk");
				// Resumes from any partial file: a 300000-byte partial .apk gives downloadedSize
				// 300000, a missing one gives 0.
				params.downloadedSize = apkFile.exists() ? (int) apkFile.length()
					: 0;
				// When offline, a notification is posted that reopens this activity in redownload
				// mode with the same params, so tapping it retries from the saved size.
				if (!NetUtils.isNetworkAvailable(OffersActivity.this)) {
					Notification notification = new Notification(
							android.R.drawable.stat_sys_download, "正在下载...", 0);
					// The notify id is taken from elapsedRealtime truncated to int, giving each
					// interrupted attempt its own notification.
					params.setNotifyId((int) SystemClock.elapsedRealtime());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.icon = android.R.drawable.stat_sys_download_done;
					Intent newIntent = new Intent(
							OffersActivity.this,
							OffersActivity.class);
					newIntent.putExtra("mode", "redownload");
					newIntent.putExtra("DownloadParams", params);
					notification.tickerText = "下载中断,已下载:"
						+ params.getProgress() + "%...点击续传";
					// The request code is the task id and FLAG_UPDATE_CURRENT replaces the extras,
					// so each task keeps one pending intent carrying its latest params.
					PendingIntent contentIntent = PendingIntent.getActivity(
							OffersActivity.this, params.taskId, newIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(
							OffersActivity.this, params.getFileName(),
							"下载中断,已下载:" + params.getProgress()
							+ "%...点击续传", contentIntent);
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(params.getNotifyId(),
							notification);
					Toast.makeText(OffersActivity.this, "网络连接失败,请重试",
							Toast.LENGTH_SHORT).show();
				} else {
					DownloadManager.getInstance(this).startDownload(this,
							params);
				}
				// Every mode branch ends here without building any page.
				finish();
				return;
			} else if (mode.equals("install")) {
				// install
				final Intent tempIntent = new Intent();
				// Sends this broadcast before the installer is launched.
				tempIntent.setAction("com.onion.ad.sdk.closeActivity");
				OffersActivity.this.sendBroadcast(tempIntent);
				DownloadInfo params = (DownloadInfo) getIntent()
					.getSerializableExtra("DownloadParams");
				File file = new File(params.saveDir, params.getFileName());
				String packageName = params.packageName;
				// An offer already flagged in the preferences or already installed has its points
				// set to 0, so reinstalling earns nothing.
				if (appListPrefs.getBoolean(packageName, false)
						|| isInstalled(params.packageName)) {
					params.points = 0;// refuse multi-install points
				}
				// The record is saved with the current time before the installer is started.
				ConfigStore.getInstance(this).saveRecord(params.taskId,
						params.type, System.currentTimeMillis(),
						params.packageName, params.points,
						params.getNotifyId(), params.getFileName(), params.message,
						params.memo, params.apkType);
				Uri uri = Uri.fromFile(file);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(install);
				finish();
				return;
			} else if (mode.equals("download")) {
				DownloadInfo params = (DownloadInfo) getIntent()
					.getSerializableExtra("DownloadParams");
				// Downloads go to a "download" folder on external storage when it is mounted,
				// otherwise to the app's internal cache directory.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File file = new File(Environment
							.getExternalStorageDirectory(), "download");
					params.saveDir = file;
				} else {
					params.saveDir = OffersActivity.this.getCacheDir();
				}
				DownloadManager.getInstance(this).startDownload(this, params);
				finish();
				return;
			}
		}

		if (iconSize == -1) {
			iconSize = (int) getResources().getDimension(
					android.R.dimen.app_icon_size);
		}
		if (density == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			density = metrics.density;
		}
		// Falls back to 1 when the display reports a non-positive density.
		if (density <= 0) {
			density = 1;
		}

		// A "data" extra selects detail mode, which skips the wall setup and state loading below.
		currentOffer = (AdInfo) getIntent().getSerializableExtra("data");
		if (currentOffer != null) {
			adapterType = getIntent().getIntExtra("adapterType", 0);
			initPage();
			return;
		}

		// Saved state takes precedence over the launching intent's extras.
		if (savedInstanceState != null) {
			loadState(savedInstanceState);
		} else {
			loadState(getIntent().getExtras());
		}
		if (showPoints) {
			offerPage = new PointsWallPage(this);
		} else {
			offerPage = new RecommendWallPage(this);
		}
		offerPage.initPage();
		appListPrefs = getSharedPreferences("applist_" + getPackageName(), Context.MODE_PRIVATE);
		// The points reminder is shown only on the points wall.
		if (showPoints) {
			Toast.makeText(this, "免费下载安装软件赚取积分!",
				Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (offerPage != null) {
			offerPage.onPageDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the listener here and setting it in onResume means only the foreground activity
		// receives download updates.
		DownloadManager.getInstance(this).setListener(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		loadState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (offerPage != null) {
			offerPage.onPageResume();
		}
		DownloadManager.getInstance(this).setListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity builds the same kind of wall.
		outState.putBoolean("showPoints", showPoints);
	}
}
