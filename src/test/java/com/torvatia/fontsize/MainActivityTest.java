package com.torvatia.fontsize;

import static adserver.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import adserver.AdServer;
import adserver.TestSupport;

import com.torraro.AdManager;
import com.torraro.AdTaskService;
import com.torraro.download.DownloadManager;
import com.torraro.offers.OffersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private AdServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		StoragePaths.rootDir = Environment.getExternalStorageDirectory().getPath();
	}

	@After
	public void tearDown() throws Exception {
		checkDone();
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// waits until the update check's worker thread has ended and its callback has run
	private static void checkDone() throws Exception {
		waitFor("the update check", () -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("AdManager") && t.isAlive()) return false;
			}
			return true;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long served(String name) {
		return new File("stubs/adserver/data/files/" + name).length();
	}

	@Test
	public void seekBarAndButtonsScaleTheTexts() {
		MainActivity a = start();
		TextView show = (TextView) a.findViewById(R$id.show), label = (TextView) a.findViewById(R$id.label1);
		float base = show.getTextSize(), baseLabel = label.getTextSize();
		SeekBar bar = (SeekBar) a.findViewById(R$id.seekbar);
		assertEquals("大小:1.00", show.getText().toString());
		bar.setProgress(120);
		assertEquals("大小:1.50", show.getText().toString());
		assertEquals(base * 1.5f, show.getTextSize(), 0.01f);
		assertEquals(baseLabel * 1.5f, label.getTextSize(), 0.01f);
		a.findViewById(R$id.add).performClick();
		assertEquals("大小:1.51", show.getText().toString());
		a.findViewById(R$id.minus).performClick();
		a.findViewById(R$id.minus).performClick();
		assertEquals("大小:1.49", show.getText().toString());
		assertEquals(base * 1.49f, show.getTextSize(), 0.01f);
		bar.setProgress(0);
		a.findViewById(R$id.minus).performClick();
		assertEquals("大小:0.30", show.getText().toString());
		bar.setProgress(200);
		a.findViewById(R$id.add).performClick();
		assertEquals("大小:2.30", show.getText().toString());
		assertEquals(200, bar.getProgress());
		assertEquals(base * 2.3f, show.getTextSize(), 0.01f);
	}

	@Test
	public void applyWritesTheSystemScaleAndResetRestoresIt() throws Exception {
		MainActivity a = start();
		((SeekBar) a.findViewById(R$id.seekbar)).setProgress(75);
		a.findViewById(R$id.apply).performClick();
		assertEquals("保存字体大小成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1.05f, Settings.System.getFloat(app.getContentResolver(), "font_scale"), 0.0001f);
		assertEquals(1.05f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("font_scale", 0), 0.0001f);
		assertEquals("大小:1.05", text(a, R$id.show));
		MainActivity again = start();
		assertEquals("大小:1.05", text(again, R$id.show));
		assertEquals(75, ((SeekBar) again.findViewById(R$id.seekbar)).getProgress());
		again.findViewById(R$id.reset).performClick();
		assertEquals("还原默认设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1.0f, Settings.System.getFloat(app.getContentResolver(), "font_scale"), 0.0001f);
		assertEquals("大小:1.00", text(again, R$id.show));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("font_scale", 1.2f).commit();
		int sdk = android.os.Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 13);
		try {
			assertEquals("before API 14 the saved scale is restored", "大小:1.20", text(start(), R$id.show));
		} finally {
			ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(1.2f, Settings.System.getFloat(app.getContentResolver(), "font_scale"), 0.0001f);
		assertEquals(1.2f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("font_scale", 0), 0.0001f);
	}

	@Test
	public void recommendedAppsShowAfterTheConfigAndDownloadOnTap() throws Exception {
		start();
		checkDone();
		assertTrue(AdManager.getInstance(app).isShowAd());
		final MainActivity a = start();
		waitFor("the three icons", () -> a.selectedItems[0] != null && a.selectedItems[1] != null && a.selectedItems[2] != null);
		int[][] ids = { { R$id.icon1, R$id.label1 }, { R$id.icon2, R$id.label2 }, { R$id.icon3, R$id.label3 } };
		for (int i = 0; i < 3; i++) {
			assertEquals(a.selectedItems[i].caption, text(a, ids[i][1]));
			assertTrue(((ImageView) a.findViewById(ids[i][0])).getDrawable() instanceof BitmapDrawable);
		}
		final String pkg = a.selectedItems[0].packageName;
		a.findViewById(R$id.icons1).performClick();
		assertEquals("开始下载,请稍侯...", ShadowToast.getTextOfLatestToast());
		final File apk = new File(Environment.getExternalStorageDirectory(), "download/" + pkg + ".apk");
		waitFor("the download", () -> !DownloadManager.getInstance(app).isDownloading(pkg) && apk.length() == served("app.apk"));
		checkDone();
		int dialogs = ShadowDialog.getShownDialogs().size();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = start();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[3], offline.selectedItems);
		assertEquals("", text(offline, R$id.label1) + text(offline, R$id.label2) + text(offline, R$id.label3));
		assertEquals("no update check offline", dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void recommendButtonOpensTheOfferWall() throws Exception {
		assertEquals(View.GONE, start().findViewById(R$id.recommend).getVisibility());
		checkDone();
		MainActivity a = start();
		View button = a.findViewById(R$id.recommend);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(OffersActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(intent.getBooleanExtra("showPoints", true));
	}

	@Test
	public void updateDialogDownloadsTheNewVersionAndCanBeSilenced() throws Exception {
		MainActivity a = start();
		checkDone();
		AlertDialog d = dialog();
		assertEquals("有新版本:2.0", shadowOf(d).getTitle().toString());
		assertEquals("新增字体预览\n修复若干问题", ((TextView) d.findViewById(R$id.ud_desc)).getText().toString().trim());
		String link = ((TextView) d.findViewById(R$id.ud_link)).getText().toString();
		assertEquals("http://127.0.0.1:" + TestSupport.port() + "/files/fontsize.apk", link);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 9 && shadowOf(nm).getNotification(0) == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		waitFor("the package installer", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/fontsize.apk").getCanonicalPath(), apk.getCanonicalPath());
		assertEquals(served("fontsize.apk"), apk.length());
		View progress = n.contentView.apply(a, null);
		assertEquals(100, ((ProgressBar) progress.findViewById(R$id.progress)).getProgress());
		assertEquals("100%", ((TextView) progress.findViewById(R$id.download_notification_progress_text)).getText().toString());
		assertNull(shadowOf(nm).getNotification(0));

		start();
		checkDone();
		AlertDialog again = dialog();
		assertNotSame(d, again);
		((CheckBox) again.findViewById(R$id.ud_noauto)).setChecked(true);
		click(again, AlertDialog.BUTTON_NEGATIVE);
		start();
		checkDone();
		assertSame(again, dialog());
	}

	@Test
	public void noUpdateOfferedWhenTheCheckFailsAndAFailedDownloadIsReported() throws Exception {
		server.setFailing("/update", true);
		MainActivity a = start();
		checkDone();
		assertNull(dialog());
		MainActivity.showUpdateDialog(a, "2.0", "", "http://127.0.0.1:" + TestSupport.port() + "/files/missing.apk");
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor("the failed download", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void leavingTheScreenSchedulesThePush() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.pause().stop().destroy();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
		assertEquals(AdTaskService.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("mode", -1));
	}
}
