package com.ixvivel.offers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ixvivel.AdManager;
import com.ixvivel.NetworkUtil;
import com.ixvivel.PointsManager;
import com.ixvivel.download.DownloadListener;
import com.ixvivel.download.DownloadManager;
import com.ixvivel.download.DownloadParams;
import com.ixvivel.download.DownloadTask;

import java.io.File;
import java.util.List;

public final class OfferInstallActivity extends Activity implements
	DownloadListener, Runnable {
	protected OfferHandler offerHandler;
	public SharedPreferences appListPrefs;
	private List installedApps = null;

	private boolean showPoints = true;

	private void loadState(Bundle state) {
		showPoints = state.getBoolean("showPoints");
	}

	/**
	 * Makes the downloaded file readable and reopens this activity in
	 * install mode for it.
	 */
	static void installDownloaded(OfferInstallActivity activity,
			DownloadTask task, File file) {
		DownloadManager.chmod(file, "644");
		Intent intent = new Intent(activity, OfferInstallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mode", "install");
		intent.putExtra("DownloadParams", task.params);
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
			return AdManager.getInstance(OfferInstallActivity.this)
					.isAppInstalled(packageName);
		}
		return false;
	}

	@Override
	public void onDownloadReset() {
		if (offerHandler != null) {
			offerHandler.reset();
		}
	}

	@Override
	public void onDownloadComplete(final DownloadTask task, final File file) {
		runOnUiThread(new DownloadCompleteRunnable(this, task, file));
	}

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
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		appListPrefs = getSharedPreferences("applist_" + getPackageName(), 0);
		String mode = getIntent().getStringExtra("mode");
		if (!TextUtils.isEmpty(mode)) {
			if (mode.equals("redownload")) {
				DownloadParams params = (DownloadParams) getIntent()
					.getSerializableExtra("DownloadParams");
				File apkFile = new File(params.saveDir, params.fileName()
						+ ".apk");
				params.downloadedSize = apkFile.exists() ? (int) apkFile.length()
					: 0;
				if (!NetworkUtil.isNetworkAvailable(OfferInstallActivity.this)) {
					Notification notification = new Notification(
							android.R.drawable.stat_sys_download, "正在下载...", 0);
					params.setId((int) SystemClock.elapsedRealtime());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.icon = android.R.drawable.stat_sys_download_done;
					Intent newIntent = new Intent(
							OfferInstallActivity.this,
							OfferInstallActivity.class);
					newIntent.putExtra("mode", "redownload");
					newIntent.putExtra("DownloadParams", params);
					notification.tickerText = "下载中断,已下载:"
						+ params.progressPercent() + "%...点击续传";
					PendingIntent contentIntent = PendingIntent.getActivity(
							OfferInstallActivity.this, params.id, newIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(
							OfferInstallActivity.this, params.fileName(),
							"下载中断,已下载:" + params.progressPercent()
							+ "%...点击续传", contentIntent);
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(params.getNotifyId(),
							notification);
					Toast.makeText(OfferInstallActivity.this, "网络连接失败,请重试",
							Toast.LENGTH_SHORT).show();
				} else {
					DownloadManager.getInstance(this).startDownload(this,
							params);
				}
				finish();
				return;
			} else if (mode.equals("install")) {
				// install
				final Intent tempIntent = new Intent();
				tempIntent.setAction("com.onion.ad.sdk.closeActivity");
				OfferInstallActivity.this.sendBroadcast(tempIntent);
				DownloadParams params = (DownloadParams) getIntent()
					.getSerializableExtra("DownloadParams");
				File file = new File(params.saveDir, params.fileName());
				String packageName = params.packageName;
				if (appListPrefs.getBoolean(packageName, false)
						|| isInstalled(params.packageName)) {
					params.points = 0;// refuse multi-install points
				}
				PointsManager.getInstance(this).recordInstall(params.id,
						params.appName, System.currentTimeMillis(),
						params.packageName, params.points,
						params.getNotifyId(), params.fileName(), params.channel,
						params.source, params.tag);
				Uri uri = Uri.fromFile(file);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(install);
				finish();
				return;
			} else if (mode.equals("download")) {
				DownloadParams params = (DownloadParams) getIntent()
					.getSerializableExtra("DownloadParams");
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File file = new File(Environment
							.getExternalStorageDirectory(), "download");
					params.saveDir = file;
				} else {
					params.saveDir = OfferInstallActivity.this.getCacheDir();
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
		if (density <= 0) {
			density = 1;
		}

		if (savedInstanceState != null) {
			loadState(savedInstanceState);
		} else {
			loadState(getIntent().getExtras());
		}
		if (showPoints) {
			offerHandler = new PointsOfferHandler(this);
		} else {
			offerHandler = new PlainOfferHandler(this);
		}
		offerHandler.start();
		appListPrefs = getSharedPreferences("applist_" + getPackageName(), 0);
		if (showPoints) {
			Toast.makeText(this, "免费下载安装软件赚取积分!",
				Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (offerHandler != null) {
			offerHandler.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (offerHandler != null) {
			OfferHandler handler = offerHandler;
		}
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
		if (offerHandler != null) {
			offerHandler.resume();
		}
		DownloadManager.getInstance(this).setListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showPoints", showPoints);
	}
}
