/*
 * Runs as a foreground service that draws ad overlays above other apps and drives APK downloads
 * and installs, choosing its action from the "mode" extra of each start intent. "normal" registers
 * a screen-off receiver, "lock" shows the lock ad's cached image with three buttons, "mini" shows
 * a small overlay at the left edge, and "download", "redownload" and "install" start a
 * DownloadManager task or hand a finished APK to the system installer. The overlay view v and
 * window manager wm are shared by the start modes and removeOverlay. Finished downloads arrive
 * through DownloadCallback and are passed on to handler as APK_EXISTS.
 */
package com.torraro;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.torraro.download.DownloadCallback;
import com.torraro.download.DownloadInfo;
import com.torraro.download.DownloadManager;
import com.torraro.download.DownloadTask;
import com.torraro.download.DownloadType;
import com.torraro.imageloader.ImageCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdLockService extends Service implements ImageCallback,
		DownloadCallback, Runnable {

	/**
	 * Holds the "applist_" preferences for this package; a true value under a package name zeroes
	 * that package's points at install.
	 */
	public SharedPreferences preferences;
	/**
	 * The overlay currently attached to wm, or null; removeOverlay detaches it and clears this
	 * field.
	 */
	View v;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	/**
	 * Shared by the lock and mini overlays; flags are OR-ed in, so FLAG_NOT_FOCUSABLE stays set
	 * once either has run.
	 */
	private WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams();
	ScreenAd mAd = null;
	/**
	 * Replaced on every isHomeForeground call with the package names of the launcher apps.
	 */
	List homeApps = new ArrayList<String>();

	private List installedApps = null;
	BroadcastReceiver screenStateReceiver = null;

	/**
	 * Saves under the "download" folder of external storage when it is mounted, otherwise in the
	 * app cache directory, and downloads the ad's countLockLink as a Lock task.
	 */
	static void startDownload(Context context, ScreenAd ad) {
		DownloadInfo taskInfo = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			taskInfo = new DownloadInfo(ad.adId, DownloadType.Lock,
					ad.countLockLink, ad.title, ad.packageName, new File(
							Environment.getExternalStorageDirectory(),
							"download"), ad.point, ad.tag, null, -1);
		} else {
			File file = context.getCacheDir();
			taskInfo = new DownloadInfo(ad.adId, DownloadType.Lock,
					ad.countLockLink, ad.title, ad.packageName, file, ad.point,
					ad.tag, null, -1);
		}
		DownloadManager
				.getInstance(context).startDownload(context, taskInfo);
	}

	// Lets the user install or delete an APK that was already downloaded
	static void showApkExistDialog(AdLockService service, DownloadTask task,
			File file) {
		// Each button's listener gets the service, and the install button also gets the task and
		// file.
		AlertDialog.Builder builder = new AlertDialog.Builder(service);
		builder.setTitle("温馨提示");
		builder.setMessage("该程序安装文件已存在于/sdcard/download/目录下，您可以直接安装或删除安装包！");
		builder.setPositiveButton("直接安装", new ApkInstallListener(service,
				task, file));
		builder.setNeutralButton("删除安装包", new ApkDeleteListener(service,
				file));
		builder.setNegativeButton("取消", new ApkDialogCancelListener(service));
		AlertDialog dialog = builder.create();
		// A service has no activity window, so the dialog needs a system-alert window type to show
		// at all, which depends on the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Uses the installedApps snapshot when one exists, matching on package name, and otherwise
	 * asks the package manager through AdManager.
	 */
	private boolean isPackageInstalled(String packageName) {
		if (installedApps != null) {
			for (Iterator iterator = installedApps.iterator(); iterator
					.hasNext();) {
				ApplicationInfo pkg = (ApplicationInfo) iterator.next();
				if (pkg.packageName.equals(packageName)) {
					return true;
				}
			}

			return false;
		} else {
			return AdManager.getInstance(this).isPackageInstalled(packageName);
		}
	}

	/**
	 * Makes the file world-readable with mode 644 so the installer can open it even in the private
	 * cache directory, then re-enters this service in "install" mode, carrying the task's
	 * DownloadInfo.
	 */
	static void installApk(AdLockService service, DownloadTask task, File file) {
		DownloadManager.chmod(file, "644");
		Intent intent = new Intent(service, AdLockService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mode", "install");
		intent.putExtra("DownloadParams", task.info);
		service.startService(intent);
	}

	/**
	 * Shows the overlay only once the current lock ad's image is cached. On a cache hit it
	 * restarts this service in "lock" mode with show_type 2. On a miss it loads the image with
	 * code 1 so that onImageLoaded does the same restart. With no ad it removes any overlay, and
	 * an ad with an empty logo does nothing; the local mAd hides the field.
	 */
	final void showLockScreen(Context context) {
		ScreenAd mAd = AdManager.getInstance(context).getCurrentLockAd();
		if (mAd == null) {
			this.removeOverlay();
		} else if (!TextUtils.isEmpty(mAd.logo)) {
			Bitmap bmp = AdManager.getInstance(context).getImageCache()
					.getCachedBitmap(mAd.logo);
			if (bmp != null) {
				Intent intent = new Intent(context, AdLockService.class);
				intent.putExtra("mode", "lock");
				intent.putExtra("show_type", 2);
				this.startService(intent);
				this.removeOverlay();
			} else {
				AdManager.getInstance(context).getImageCache()
						.loadBitmap(mAd.logo, 1, this);
			}
		}
	}

	/**
	 * Only code 1, sent by showLockScreen, opens the overlay. A null bitmap removes the overlay
	 * whatever the code, and so does a missing current ad.
	 */
	@Override
	public final void onImageLoaded(Bitmap b, String url, int code) {
		if (AdManager.getInstance(this).getCurrentLockAd() == null) {
			this.removeOverlay();
			return;
		}
		if (b != null) {
			switch (code) {
			case 1:
				Intent intent = new Intent(this, AdLockService.class);
				intent.putExtra("mode", "lock");
				intent.putExtra("show_type", 2);
				this.startService(intent);
				this.removeOverlay();
				break;
			}
		} else {
			this.removeOverlay();
		}
	}

	@Override
	public final void onUpdate() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Registers as the download listener, which onDestroy clears.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.preferences = this.getSharedPreferences(
				"applist_" + this.getPackageName(), Context.MODE_PRIVATE);
		DownloadManager.getInstance(this)
				.setListener(this);
	}

	DownloadTask downloadTask;
	File apkFile;

	/**
	 * Keeps the task and file in fields and queues APK_EXISTS on handler, so that the work happens
	 * on the handler's thread instead of here.
	 */
	@Override
	public final void onDownloadComplete(final DownloadTask downloadTask,
			final File apkFile) {
		Logger.debug(getClass(), "onApkExist");
		this.downloadTask = downloadTask;
		this.apkFile = apkFile;
		Message message = new Message();
		message.what = APK_EXISTS;
		handler.sendMessage(message);
	}

	/**
	 * Message codes for handler; removeOverlay drops any queued REFRESH_LOCK.
	 */
	static final int REFRESH_LOCK = 75136;
	static final int APK_EXISTS = 75137;

	/**
	 * With no overlay attached, this only clears the queued REFRESH_LOCK messages.
	 */
	final void removeOverlay() {
		if (v != null) {
			wm.removeView(v);
			v = null;
		}
		handler.removeMessages(REFRESH_LOCK);
	}

	Handler handler = new ServiceHandler(this);

	/**
	 * Gathers the packages of every activity that answers the HOME intent, then checks whether the
	 * top activity of the most recent running task belongs to one of them.
	 */
	public final boolean isHomeForeground() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent localIntent = new Intent(Intent.ACTION_MAIN);
		localIntent.addCategory(Intent.CATEGORY_HOME);
		for (ResolveInfo info : packageManager.queryIntentActivities(localIntent,
				PackageManager.MATCH_DEFAULT_ONLY)) {
			names.add(info.activityInfo.packageName);
		}
		
		homeApps = names;

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = activityManager
				.getRunningTasks(1);
		return homeApps.contains(rti.get(0).topActivity.getPackageName());
	}

	private int showType;

	/**
	 * Each start first puts the service in the foreground under notification id 123, which
	 * onDestroy cancels. A null intent skips every mode, and START_REDELIVER_INTENT asks the
	 * system to restart the service with the last intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int mId = 123;
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Debug.class), 0);
		notification.setLatestEventInfo(this, "通知栏", "通知栏简介", pendingIntent);
		startForeground(mId, notification);

		Logger.info(this.getClass(), "onStartCommand");
		if (intent != null) {
			String mode = intent.getStringExtra("mode");
			// Read for every mode but used only by "lock": 1 picks the next lock ad, and any other
			// value (2 from showLockScreen, or -1 when absent) picks the current one.
			showType = intent.getIntExtra("show_type", -1);

			Logger.info(this.getClass(), "mode:" + mode);
			if (!TextUtils.isEmpty(mode)) {
				if (mode.equals("download")) {
					Logger.info(this.getClass(), "ACTION_DOWNLOAD");
					DownloadInfo download = (DownloadInfo) intent
							.getSerializableExtra("DownloadParams");
					// Replaces whatever save directory the sender put in the DownloadInfo.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						download.saveDir = new File(
								Environment.getExternalStorageDirectory(),
								"download");
					} else {
						download.saveDir = getCacheDir();
					}
					DownloadManager.getInstance(this)
							.startDownload(this, download);
				} else if (mode.equals("install")) {
					// Broadcasts an action that asks listeners to close their activity before the
					// installer opens.
					Logger.info(this.getClass(), "ACTION_INSTALL");
					final Intent iNotify = new Intent();
					iNotify.setAction("com.onion.ad.sdk.closeActivity");
					sendBroadcast(iNotify);

					DownloadInfo taskInfo = (DownloadInfo) intent
							.getSerializableExtra("DownloadParams");
					File apkFile = new File(taskInfo.saveDir, taskInfo.getFileName());

					String pkg = taskInfo.packageName;
					// A package already marked in the applist preferences, or already installed,
					// is recorded with 0 points.
					if (preferences.getBoolean(pkg, false)
							|| isPackageInstalled(taskInfo.packageName)) {
						taskInfo.points = 0;
					}

					ConfigStore.getInstance(this).saveRecord(taskInfo.taskId,
							taskInfo.type, System.currentTimeMillis(),
							taskInfo.packageName, taskInfo.points,
							taskInfo.getNotifyId(), taskInfo.getFileName(),
							taskInfo.message, taskInfo.memo,
							taskInfo.apkType);

					// ACTION_VIEW with the APK MIME type opens the system installer, and the user
					// still has to confirm there.
					Uri uri = Uri.fromFile(apkFile);
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.setDataAndType(uri, "application/vnd.android.package-archive");
					startActivity(it);
				} else if (mode.equals("redownload")) {
					Logger.info(this.getClass(), "ACTION_REDOWNLOAD");
					DownloadInfo taskInfo = (DownloadInfo) intent
							.getSerializableExtra("DownloadParams");
					File file = new File(taskInfo.saveDir, taskInfo.getFileName()
							+ ".apk");
					// Resumes from the length of the partial file on disk, or from 0 when no file
					// exists.
					taskInfo.downloadedSize = file.exists() ? (int) file.length() : 0;

					// When offline it posts a notification instead of downloading, and tapping it
					// re-sends this same "redownload" intent. taskId is the PendingIntent request
					// code, so FLAG_UPDATE_CURRENT refreshes the extras of an earlier one for the
					// same task, while elapsedRealtime gives each notification a new id.
					if (!NetUtils.isNetworkAvailable(this)) {
						int icon = android.R.drawable.stat_sys_download;
						CharSequence tickerText = "正在下载...";
						Notification notification2 = new Notification(icon,
								tickerText, 0L);
						taskInfo.setNotifyId((int) SystemClock
								.elapsedRealtime());
						notification2.flags = Notification.FLAG_AUTO_CANCEL;
						notification2.defaults = Notification.DEFAULT_SOUND;
						notification2.icon = android.R.drawable.stat_sys_download_done;
						Intent intent2 = new Intent(this, AdLockService.class);
						intent2.putExtra("mode", "redownload");
						intent2.putExtra("DownloadParams", taskInfo);
						notification2.tickerText = "下载中断,已下载:" + taskInfo.getProgress()
								+ "%...点击续传";
						PendingIntent pi = PendingIntent.getService(this,
								taskInfo.taskId, intent2,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification2.setLatestEventInfo(this,
								taskInfo.getFileName(), "下载中断,已下载:"
										+ taskInfo.getProgress() + "%...点击续传",
								pi);
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.notify(taskInfo.getNotifyId(),
								notification2);
						Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT)
								.show();
					} else {
						DownloadManager.getInstance(this)
								.startDownload(this, taskInfo);
					}
				} else if (mode.equals("lock")) {
					// REFRESH_LOCK is queued before the view exists, and removeOverlay cancels it
					// again when no ad or image turns out to be available.
					Logger.info("ACTION_LOCK");
					Message message;
					message = new Message();
					message.what = REFRESH_LOCK;
					handler.sendMessage(message);
					// The layout and view ids are looked up by name at run time, so the host app
					// must contain resources with exactly these names.
					int layoutId = getResources().getIdentifier(
							"rent_lock_dialog_layout", "layout",
							this.getPackageName());
					v = LayoutInflater.from(this).inflate(layoutId, null);
					wm = (WindowManager) getApplicationContext()
							.getSystemService(Context.WINDOW_SERVICE);
					wmParams = overlayParams;
					wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
					wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					wmParams.gravity = Gravity.CENTER;
					wmParams.x = 0;
					wmParams.y = 0;
					wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.format = PixelFormat.RGBA_8888;
					// The view is added before the ad is chosen, and it is removed right away if
					// there is no ad or no cached image.
					wm.addView(v, wmParams);

					if (showType == 1)
						mAd = AdManager.getInstance(this).getNextLockAd();
					else
						mAd = AdManager.getInstance(this).getCurrentLockAd();

					if (mAd == null) {
						removeOverlay();
					} else {
						Bitmap logoBmp = AdManager.getInstance(this)
								.getImageCache().getCachedBitmap(mAd.logo);
						// Only an image already in the cache is shown; fetching happens in
						// showLockScreen.
						if (logoBmp == null) {
							removeOverlay();
						} else {
							// Records the time that ScreenReceiver compares against, and the
							// package that AdManager uses to find the current ad. This shifts
							// getNextLockAd one place on: with ads A, B, C and B last shown,
							// show_type 1 shows C, records C and then prefetches A's image.
							final long now = System.currentTimeMillis();
							AdManager.getInstance(getApplicationContext())
									.setLastLockTime(now);
							AdManager.getInstance(getApplicationContext()).setLastLock(mAd.packageName);

							if (AdManager.getInstance(this).getNextLockAd() != null)
								AdManager.getInstance(this).getImageCache()
										.loadBitmap(
												AdManager.getInstance(this)
														.getNextLockAd().logo,
												0, null);

							int screenImageId = getResources().getIdentifier(
									"screenImage", "id", getPackageName());
							ImageView screenImage = (ImageView) v
									.findViewById(screenImageId);
							screenImage.setImageBitmap(logoBmp);
							

							// The three buttons are also found by resource name; each listener
							// gets this service.
							int btnCancelId = getResources().getIdentifier("btnCancel",
									"id", getPackageName());
							((Button) v.findViewById(btnCancelId))
									.setOnClickListener(new CancelButtonListener(this));

							int btnOkId = getResources().getIdentifier("btnOk", "id",
									getPackageName());
							((Button) v.findViewById(btnOkId))
									.setOnClickListener(new OkButtonListener(this));

							int btnMiniId = getResources().getIdentifier("btn_mini",
									"id", getPackageName());
							((Button) v.findViewById(btnMiniId))
									.setOnClickListener(new MiniButtonListener(this));
						}
					}
				} else if (mode.equals("mini")) {
					Message message;
					message = new Message();
					message.what = REFRESH_LOCK;
					handler.sendMessage(message);

					int layoutId = getResources().getIdentifier("rent_more",
							"layout", this.getPackageName());
					v = LayoutInflater.from(this).inflate(layoutId, null);
					wm = (WindowManager) getApplicationContext()
							.getSystemService(Context.WINDOW_SERVICE);
					wmParams = overlayParams;
					wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
					wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					// Anchored at the left edge, with y = 150 moving it 150 pixels below the
					// vertical centre.
					wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					wmParams.x = 0;
					wmParams.y = 150;
					wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.format = PixelFormat.RGBA_8888;
					wm.addView(v, wmParams);
					((Button) v.findViewWithTag("btnMini"))
							.setOnClickListener(new MiniClickListener(this));
				} else if (mode.equals("normal") && screenStateReceiver == null) {
					screenStateReceiver = new ScreenReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_SCREEN_OFF);
					registerReceiver(screenStateReceiver, filter);
					Logger.info("ACTION_NORMAL");
				}
			}

			// Reloads the same preferences that onCreate opened.
			this.preferences = getSharedPreferences(
					"applist_" + this.getPackageName(), Context.MODE_PRIVATE);
		}

		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * Undoes what onCreate and onStartCommand set up: the notification, the download listener, the
	 * receiver and the overlay.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		int mId = 123;
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(mId);
		DownloadManager.getInstance(this).setListener(null);
		if (screenStateReceiver != null)
			unregisterReceiver(screenStateReceiver);
		removeOverlay();
	}

	@Override
	public void run() {
	}

}
