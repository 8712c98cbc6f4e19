package com.torraro;

import static adserver.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import adserver.TestSupport;

import com.ixvivel.RentPushActivity;
import com.torraro.download.DownloadCallback;
import com.torraro.download.DownloadInfo;
import com.torraro.download.DownloadManager;
import com.torraro.download.DownloadTask;
import com.torraro.download.DownloadType;
import com.torvatia.fontsize.R$id;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
	Application app;
	AdManager m;
	String base;
	File dl;
	byte[] apk;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		m = AdManager.getInstance(app);
		base = "http://127.0.0.1:" + TestSupport.port();
		dl = new File(Environment.getExternalStorageDirectory(), "download");
		apk = Files.readAllBytes(Paths.get("stubs/adserver/data/files/app.apk"));
	}

	DownloadInfo info(int id, String pkg, int points, String tag) {
		return new DownloadInfo(id, DownloadType.AppOffer, base + "/files/app.apk?id=" + id, pkg, pkg, dl, points, tag, "memo", 1);
	}

	Intent lockService(String mode, DownloadInfo info) {
		return new Intent(app, AdLockService.class).putExtra("mode", mode).putExtra("DownloadParams", info);
	}

	void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	void packageEvent(String action, String pkg) {
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(action))) {
			r.onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int stat(String key) throws Exception {
		Matcher mt = Pattern.compile("\"" + key + "\":(\\d+)").matcher(TestSupport.stats());
		assertTrue(mt.find());
		return Integer.parseInt(mt.group(1));
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	List<View> views() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	void top(String pkg) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test // job 1: checkUpdate fetches and stores config, ads and lock ads, starts the lock service
	public void checkUpdateStoresConfigAndStartsLockService() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		install("com.example.beta");
		final List<Object> got = new ArrayList<Object>();
		m.checkUpdate(a, (f, n, t, l) -> got.addAll(Arrays.asList(f, n, t, l)));
		waitFor("update callback", () -> !got.isEmpty());
		assertEquals(Arrays.asList(true, "2.0", "新增字体预览\n修复若干问题", base + "/files/fontsize.apk"), got);
		List<String> ads = new ArrayList<String>();
		for (AdInfo ad : m.getAvailableAds()) {
			ads.add(ad.packageName + ad.point);
		}
		assertEquals(Arrays.asList("com.example.alpha10", "com.example.gamma30", "com.example.delta40"), ads);
		SharedPreferences cfg = app.getSharedPreferences("Config", 0);
		assertTrue(m.isShowAd() && m.isLockSwitchOn() && cfg.contains("lockDelay") && cfg.contains("pushInterval"));
		assertEquals("com.example.alpha", m.getCurrentLockAd().packageName);
		assertEquals("com.example.beta", m.getNextLockAd().packageName);
		m.setLastLock("com.example.beta");
		assertEquals("com.example.beta", m.getCurrentLockAd().packageName);
		assertEquals("com.example.alpha", m.getNextLockAd().packageName);
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(AdLockService.class.getName(), s.getComponent().getClassName());
		assertEquals("normal", s.getStringExtra("mode"));
	}

	@Test // job 2: download with progress, resume, duplicate refusal, no network
	public void downloadResumesRefusesDuplicatesAndNeedsNetwork() throws Exception {
		DownloadManager dm = DownloadManager.getInstance(app);
		final Object[] done = new Object[2];
		dm.setListener(new DownloadCallback() {
			public void onUpdate() {
			}

			public void onDownloadComplete(DownloadTask task, File file) {
				done[0] = task;
				done[1] = file;
			}
		});
		network(false);
		dm.startDownload(app, info(2, "com.example.beta", 0, ""));
		assertEquals("网络连接失败,请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(dm.isDownloading("com.example.beta"));
		network(true);
		DownloadInfo info = info(1, "com.example.alpha", 10, "");
		File file = new File(dl, "com.example.alpha.apk");
		dl.mkdirs();
		Files.write(file.toPath(), Arrays.copyOf(apk, 1200));
		info.downloadedSize = 1200;
		dm.startDownload(app, info);
		dm.startDownload(app, info);
		assertEquals("正在下载,请稍侯...", ShadowToast.getTextOfLatestToast());
		waitFor("download", () -> done[1] != null);
		DownloadTask task = (DownloadTask) done[0];
		assertEquals(file, done[1]);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(100, task.progress);
		assertEquals(5000, task.totalSize);
		assertEquals("com.example.alpha.apk", task.info.getFileName());
		assertEquals("下载完成,点击安装", shadowOf(nm()).getNotification(1).tickerText);
		assertFalse(dm.isDownloading("com.example.alpha"));
	}

	@Test // job 3: PACKAGE_ADDED after a recorded download awards points, reports, signs; REMOVED unsigns
	public void installedOfferAwardsPointsAndReportsInstall() throws Exception {
		ServiceController<AdLockService> c = Robolectric.buildService(AdLockService.class).create();
		for (DownloadInfo i : new DownloadInfo[] { info(11, "com.example.offer01", 10, ""), info(12, "com.example.offer02", 50, "注册") }) {
			i.setNotifyId(i.taskId + 100);
			nm().notify(i.taskId + 100, new Notification());
			c.withIntent(lockService("install", i)).startCommand(0, i.taskId);
		}
		int installs = stat("installs");
		waitFor("a later install time", () -> System.currentTimeMillis() > app.getSharedPreferences("Config", 0).getLong("com.example.offer02_t", 0));
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.offer01");
		assertEquals("获得10积分", ShadowToast.getTextOfLatestToast());
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.offer02");
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("注册并体验3分钟"));
		List<String> alarms = new ArrayList<String>();
		for (ScheduledAlarm a : alarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			alarms.add(i.getAction() + i.getStringExtra("tips") + i.getIntExtra("mode", -1));
		}
		Collections.sort(alarms);
		assertEquals(Arrays.asList("android.ad.ACTION_SHOW_TIP获得50积分-1", "null" + "null" + 0), alarms);
		ConfigStore.getInstance(app).queryCount(n -> assertEquals(60, n));
		List<String> signs = new ArrayList<String>();
		for (AppInfo s : m.getAdCache(app).getRecentSigns()) {
			signs.add(s.packageName);
		}
		assertEquals(Arrays.asList("com.example.offer01", "com.example.offer02"), signs);
		assertNull(shadowOf(nm()).getNotification(111));
		assertNull(shadowOf(nm()).getNotification(112));
		for (int k = 0; k < 2; k++) {
			Intent report = shadowOf(app).getNextStartedService();
			assertEquals(6, report.getIntExtra("mode", -1));
			Robolectric.buildService(AdTaskService.class, report).create().startCommand(0, 1);
		}
		waitFor("install reports", () -> stat("installs") == installs + 2);
		assertTrue(TestSupport.stats().contains("\"11:4\"") && TestSupport.stats().contains("\"12:4\""));
		for (ScheduledAlarm a : alarms()) {
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
		}
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.offer01");
		assertTrue(alarms().isEmpty());
		assertEquals("com.example.offer02", m.getAdCache(app).getRecentSigns().get(0).packageName);
		assertEquals(1, m.getAdCache(app).getRecentSigns().size());
	}

	@Test // job 4: push picks the first ad not installed, not pushed, not downloaded
	public void pushStartsFirstFreshAd() throws Exception {
		install("com.example.push1");
		m.markPushed("com.example.push2");
		dl.mkdirs();
		File push3 = new File(dl, "com.example.push3.apk");
		push3.createNewFile();
		for (int run = 0; run < 2; run++) {
			final AdTaskService s = Robolectric.buildService(AdTaskService.class,
					new Intent(app, AdTaskService.class).putExtra("mode", 0)).create().startCommand(0, 1).get();
			waitFor("push fetch", () -> shadowOf(s).isStoppedBySelf());
			push3.delete();
		}
		Intent a = shadowOf(app).getNextStartedActivity();
		assertEquals(RentPushActivity.class.getName(), a.getComponent().getClassName());
		assertEquals("com.example.push3", ((AdItem) a.getSerializableExtra("data")).packageName);
		assertNotEquals(0, a.getIntExtra("iconId", 0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test // job 5: config fetch (two lock ads) -> screen off -> alarm -> lock overlay of the next ad, preloaded by the fetch; mini, cancel, home check, OK -> download -> apk dialog
	public void lockScreenAdOverlay() throws Exception {
		Robolectric.buildService(AdLockService.class).create().get().onImageLoaded(null, "", 1);
		final boolean[] fetched = new boolean[1];
		m.checkUpdate(Robolectric.buildActivity(Activity.class).create().get(), (f, n, t, l) -> fetched[0] = true);
		waitFor("the config fetch", () -> fetched[0]);
		ServiceController<AdLockService> c = Robolectric.buildService(AdLockService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		m.setLastLockTime(System.currentTimeMillis());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(alarms().isEmpty());
		m.setLastLockTime(0);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Intent alarm = shadowOf(alarms().get(0).operation).getSavedIntent();
		assertEquals(9, alarm.getIntExtra("mode", -1));
		Robolectric.buildService(AdTaskService.class, alarm).create().startCommand(0, 1);
		Intent lock = shadowOf(app).getNextStartedService();
		assertEquals("lock", lock.getStringExtra("mode"));
		assertEquals(1, lock.getIntExtra("show_type", 0));
		final ScreenAd next = m.getNextLockAd();
		assertNotEquals(m.getCurrentLockAd().packageName, next.packageName);
		waitFor("the preloaded lock image", () -> m.getImageCache().getCachedBitmap(next.logo) != null);
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		top("com.example.home");
		c.withIntent(lock).startCommand(0, 2);
		Bitmap shown = ((BitmapDrawable) ((ImageView) views().get(0).findViewById(R$id.screenImage)).getDrawable()).getBitmap();
		assertSame(m.getImageCache().getCachedBitmap(next.logo), shown);
		assertEquals(next.packageName, m.getCurrentLockAd().packageName);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		views().get(0).findViewById(R$id.btn_mini).performClick();
		assertTrue(views().isEmpty());
		c.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		views().get(0).findViewWithTag("btnMini").performClick();
		assertTrue(views().isEmpty());
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals("lock", again.getStringExtra("mode"));
		c.withIntent(again).startCommand(0, 4);
		views().get(0).findViewById(R$id.btnCancel).performClick();
		assertTrue(views().isEmpty());
		c.withIntent(again).startCommand(0, 5);
		top("com.example.other");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(views().isEmpty());
		top("com.example.home");
		c.withIntent(again).startCommand(0, 6);
		views().get(0).findViewById(R$id.btnOk).performClick();
		assertTrue(views().isEmpty());
		waitFor("apk dialog", () -> ShadowDialog.getLatestDialog() != null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("温馨提示", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent inst = shadowOf(app).getNextStartedService();
		assertEquals("install", inst.getStringExtra("mode"));
		AdLockService s = c.get();
		File apkFile = new File(dl, next.packageName + ".apk");
		assertEquals(apkFile, s.apkFile);
		for (int b : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			s.onDownloadComplete(s.downloadTask, s.apkFile);
			idle();
			d = (AlertDialog) ShadowDialog.getLatestDialog();
			d.getButton(b).performClick();
			idle();
			assertFalse(d.isShowing());
			assertEquals(b == DialogInterface.BUTTON_NEGATIVE, apkFile.exists());
		}
	}

	@Test // job 6: AdLockService modes download, install, redownload
	public void lockServiceDownloadInstallRedownload() throws Exception {
		ServiceController<AdLockService> c = Robolectric.buildService(AdLockService.class).create();
		DownloadInfo d = info(21, "com.example.gamma", 30, "");
		d.saveDir = null;
		c.withIntent(lockService("download", d)).startCommand(0, 1);
		waitFor("download and its apk dialog", () -> ShadowDialog.getLatestDialog() != null);
		File f = new File(dl, "com.example.gamma.apk");
		assertArrayEquals(apk, Files.readAllBytes(f.toPath()));
		c.withIntent(shadowOf(shadowOf(nm()).getNotification(21).contentIntent).getSavedIntent()).startCommand(0, 2);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(Uri.fromFile(f), view.getData());
		SharedPreferences cfg = app.getSharedPreferences("Config", 0);
		assertEquals(Arrays.asList(21, 4, 30, 21, "com.example.gamma.apk"), Arrays.asList(cfg.getInt("com.example.gamma_id", 0),
				cfg.getInt("com.example.gamma_type", 0), cfg.getInt("com.example.gamma_p", 0),
				cfg.getInt("com.example.gamma_n", 0), cfg.getString("com.example.gamma_f", null)));
		install("com.example.delta");
		c.withIntent(lockService("install", info(22, "com.example.delta", 40, ""))).startCommand(0, 3);
		assertEquals(0, cfg.getInt("com.example.delta_p", -1));
		DownloadInfo r = info(23, "com.example.alpha", 10, "");
		r.setProgress(40);
		Files.write(new File(dl, "com.example.alpha.apk").toPath(), Arrays.copyOf(apk, 2000));
		network(false);
		c.withIntent(lockService("redownload", r)).startCommand(0, 4);
		assertEquals("网络连接失败,请重试", ShadowToast.getTextOfLatestToast());
		Notification n = null;
		for (Notification x : shadowOf(nm()).getAllNotifications()) {
			n = "下载中断,已下载:40%...点击续传".equals(String.valueOf(x.tickerText)) ? x : n;
		}
		assertTrue(shadowOf(n.contentIntent).isServiceIntent());
		network(true);
		c.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 5);
		waitFor("resumed download", () -> !DownloadManager.getInstance(app).isDownloading("com.example.alpha"));
		assertArrayEquals(apk, Files.readAllBytes(new File(dl, "com.example.alpha.apk").toPath()));
	}

	@Test // rules: whole days between dates; broken offer JSON fails and reports the error
	public void daysBetweenAndBrokenOfferJson() throws Exception {
		Date d = new Date(1000000000000L);
		long h = 3600000L;
		assertEquals(0, NetUtils.daysBetween(d, d));
		assertEquals(1, NetUtils.daysBetween(new Date(d.getTime() + 47 * h), d));
		assertEquals(2, NetUtils.daysBetween(new Date(d.getTime() + 48 * h), d));
		assertEquals(-2, NetUtils.daysBetween(d, new Date(d.getTime() + 48 * h)));
		int errors = stat("errors");
		for (String json : new String[] { "{\"success\":true,\"ads\":[{\"advId\":1}]}", "not json" }) {
			OfferResponseParser p = new OfferResponseParser();
			p.parse(app, json);
			assertFalse(p.success);
		}
		assertEquals(errors + 2, stat("errors"));
	}
}
