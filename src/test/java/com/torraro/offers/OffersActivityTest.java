package com.torraro.offers;

import static adserver.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adserver.AdServer;
import adserver.TestSupport;

import com.torraro.AdInfo;
import com.torraro.AdManager;
import com.torraro.AppInfo;
import com.torraro.ConfigManager;
import com.torraro.ConfigStore;
import com.torraro.download.DownloadInfo;
import com.torraro.download.DownloadManager;
import com.torraro.download.DownloadTask;
import com.torraro.download.DownloadType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Date;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {
	private AdServer server;
	private Application app;
	private File dir;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		dir = new File(Environment.getExternalStorageDirectory(), "download");
	}

	@After
	public void tearDown() {
		DownloadManager.getInstance(app).setListener(null);
	}

	private static OffersActivity open(Intent intent) {
		return Robolectric.buildActivity(OffersActivity.class, intent).setup().get();
	}

	private static OffersActivity openWall(boolean showPoints) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.getInstance(host).openPointsPage(host, showPoints);
		return open(shadowOf(host).getNextStartedActivity());
	}

	private void install(String pkg, boolean launcher) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		if (launcher) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addActivityIfNotPresent(main);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	private static View child(View parent, String tag) {
		return parent.findViewWithTag(tag);
	}

	private static String text(View parent, String tag) {
		return ((TextView) parent.findViewWithTag(tag)).getText().toString();
	}

	private static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier("android_adgame_" + name, "id", a.getPackageName()));
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	// Recommend wall: three lists, OfferComparator order, ten at a time with the footer, a row downloads, an installed row reads 打开.
	@Test
	public void recommendWallSortsPagesTenAtATimeAndRowsDownloadOrOpen() throws Exception {
		AdManager.getInstance(app).markPushed("com.example.offer05");
		install("com.example.offer08", false);
		OffersActivity a = openWall(false);
		RecommendWallPage page = (RecommendWallPage) a.offerPage;
		waitFor("the offers", () -> page.allAdapter.getCount() == 10);
		Integer[] points = new Integer[10];
		for (int i = 0; i < 10; i++) points[i] = ((AdInfo) page.allAdapter.getItem(i)).point;
		assertEquals("[60, 50, 25, 20, 15, 12, 10, 8, 5, 80]", Arrays.toString(points));
		assertEquals(7, page.signAdapter.getCount());
		assertEquals(5, page.otherAdapter.getCount());
		assertEquals(0, page.signList.getFooterViewsCount() + page.otherList.getFooterViewsCount());
		assertEquals("打开", text(page.allList.findViewWithTag("com.example.offer08"), "txtOperation"));
		RecommendItemView row = (RecommendItemView) page.allList.findViewWithTag("com.example.offer02");
		assertEquals("安装", text(row, "txtOperation"));
		child(row, "offersItem").performClick();
		assertTrue(DownloadManager.getInstance(a).isDownloading("com.example.offer02"));
		a.onUpdate();
		assertEquals(View.VISIBLE, child(row, "progressBar").getVisibility());
		AbsListView.OnScrollListener more = ReflectionHelpers.getField(page.allList, "mOnScrollListener");
		for (int count : new int[] { 12, 12 }) {
			assertEquals(1, page.allList.getFooterViewsCount());
			page.allList.setSelection(page.allList.getCount() - 2);
			waitFor("the end of the list", () -> page.allList.getLastVisiblePosition() == page.allList.getCount() - 1);
			more.onScrollStateChanged(page.allList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertEquals(count, page.allAdapter.getCount());
		}
		assertEquals(0, page.allList.getFooterViewsCount());
	}

	// Recommend wall: a failed first load asks to retry; 取消 closes, 重试 loads the lists.
	@Test
	public void recommendWallFailedLoadOffersRetryOrCancel() throws Exception {
		server.setFailing("/offers", true);
		OffersActivity a = openWall(false);
		waitFor("the retry dialog", () -> dialog() != null && dialog().isShowing());
		assertEquals("获取列表数据失败，请重试!", message());
		RecommendWallPage empty = (RecommendWallPage) a.offerPage;
		for (ListView list : new ListView[] { empty.allList, empty.signList })
			assertSame("each list lays out its own footer", list, list.getChildAt(0).getParent());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		ShadowDialog.reset();
		OffersActivity b = openWall(false);
		waitFor("the retry dialog", () -> dialog() != null && dialog().isShowing());
		server.setFailing("/offers", false);
		click(AlertDialog.BUTTON_POSITIVE);
		waitFor("the offers", () -> ((RecommendWallPage) b.offerPage).allAdapter.getCount() == 10);
		assertFalse(b.isFinishing());
	}

	// In a debug build, a response the parser rejects toasts 解析数据出错 and asks to retry, on both walls.
	@Test
	public void debugBuildToastsARejectedResponse() throws Exception {
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ConfigManager.getInstance(app).offersUrl = link(0) + "&ads=%s&type=%s&ver=%s&app=%s";
		for (boolean showPoints : new boolean[] { false, true }) {
			ShadowDialog.reset();
			openWall(showPoints);
			waitFor("the retry dialog", () -> dialog() != null && dialog().isShowing());
			assertEquals("解析数据出错", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	// Points wall: lists with 送N积分, the balance, sign rows; signing opens the app and adds 5 points, or fails; a reused row shows its own offer's label and points.
	@Test
	public void pointsWallShowsOffersPointsAndSignRows() throws Exception {
		ConfigStore.getInstance(app).add(7);
		install("com.example.signme", true);
		install("com.example.gone", false);
		for (String pkg : new String[] { "com.example.signme", "com.example.gone" }) {
			AppInfo sign = new AppInfo();
			sign.packageName = pkg;
			sign.createdDate = sign.modifiedDate = new Date(System.currentTimeMillis() - 36 * 3600000L);
			AdManager.getInstance(app).getAdCache(app).saveSign(sign);
		}
		OffersActivity a = openWall(true);
		PointsWallPage wall = (PointsWallPage) a.offerPage;
		waitFor("the offers", () -> wall.allAdapter.getCount() == 14);
		assertEquals("7", text(a.getWindow().getDecorView(), "txtPoints"));
		assertEquals(7, wall.type1Adapter.getCount());
		assertEquals(5, wall.type2Adapter.getCount());
		assertEquals("送80积分", text(wall.allList.findViewWithTag("com.example.offer05"), "txtPoints"));
		SignItemView signMe = null, gone = null;
		for (int i = 0; i < 2; i++) {
			SignItemView row = (SignItemView) wall.allList.getChildAt(i);
			assertEquals("签到", text(row, "txtSignOrOpen"));
			if (row.sign.packageName.equals("com.example.gone")) gone = row; else signMe = row;
		}
		child(gone, "signLayout").performClick();
		assertEquals("未能找到该应用，签到失败！", ShadowToast.getTextOfLatestToast());
		child(signMe, "signLayout").performClick();
		assertEquals("签到成功，获得5积分", ShadowToast.getTextOfLatestToast());
		assertEquals("com.example.signme", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(12, app.getSharedPreferences("Config", 0).getInt("points", 0));
		OfferItemView row = (OfferItemView) wall.allList.findViewWithTag("com.example.offer05");
		install("com.example.offer05", false);
		row.bind(0, offer("com.example.offer05"), 0);
		assertEquals("安装注册", text(row, "txtOperation"));
		assertEquals(View.GONE, child(row, "txtPoints").getVisibility());
		row.bind(0, offer("com.example.offer01"), 0);
		assertEquals("安装", text(row, "txtOperation"));
		assertEquals(View.VISIBLE, child(row, "txtPoints").getVisibility());
		assertEquals("送10积分", text(row, "txtPoints"));
	}

	private static AdInfo offer(String pkg) {
		for (AdInfo ad : PointsWallPage.allOffers) if (ad.packageName.equals(pkg)) return ad;
		return null;
	}

	// One offer from a points-wall row: its details, download, next offer of the list, open when installed, close.
	@Test
	public void oneOfferShowsItAndGoesNextClosesDownloadsOrOpens() throws Exception {
		install("com.example.offer08", true);
		OffersActivity wallActivity = openWall(true);
		PointsWallPage wall = (PointsWallPage) wallActivity.offerPage;
		waitFor("the offers", () -> wall.allAdapter.getCount() == 12);
		child(wall.allList.findViewWithTag("com.example.offer05"), "offersItem").performClick();
		Intent intent = shadowOf(wallActivity).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("adapterType", -1));
		OffersActivity a = open(intent);
		assertEquals("音乐盒", text(a, "txtName"));
		assertEquals("注册账号后获得积分", text(a, "txtMemo"));
		assertEquals("送80积分", text(a, "txtPoint"));
		assertNotNull(((ImageView) view(a, "imgIcon")).getDrawable());
		view(a, "btnDownload1").performClick();
		assertTrue(DownloadManager.getInstance(a).isDownloading("com.example.offer05"));
		view(a, "btnNext").performClick();
		assertTrue(a.isFinishing());
		OffersActivity next = open(shadowOf(a).getNextStartedActivity());
		assertEquals("菜谱大全", text(next, "txtName"));
		TextView action = (TextView) view(next, "btnDownload1");
		assertEquals("打开", action.getText().toString());
		action.performClick();
		assertEquals("com.example.offer08", shadowOf(next).getNextStartedActivity().getComponent().getPackageName());
		view(next, "btnClose").performClick();
		assertTrue(next.isFinishing());
	}

	private static String link(int id) throws Exception {
		return "http://127.0.0.1:" + TestSupport.port() + "/files/app.apk?id=" + id;
	}

	// A finished download prompts: install (records it, opens the installer), cancel, or delete the file.
	@Test
	public void finishedDownloadPromptsInstallDeleteOrCancel() throws Exception {
		AdInfo offer = new AdInfo();
		offer.adId = 13;
		offer.title = "记事本";
		offer.packageName = "com.example.offer03";
		offer.link = link(13);
		offer.point = 15;
		OffersActivity a = open(new Intent(app, OffersActivity.class).putExtra("data", offer));
		view(a, "btnDownload1").performClick();
		waitFor("the install prompt", () -> dialog() != null && dialog().isShowing());
		assertEquals("温馨提示", shadowOf(dialog()).getTitle().toString());
		File apk = new File(dir, "com.example.offer03.apk");
		assertEquals(5000, apk.length());
		click(AlertDialog.BUTTON_POSITIVE);
		Intent installIntent = shadowOf(a).getNextStartedActivity();
		assertEquals("install", installIntent.getStringExtra("mode"));
		OffersActivity installer = open(installIntent);
		SharedPreferences config = app.getSharedPreferences("Config", 0);
		assertEquals(13, config.getInt("com.example.offer03_id", 0));
		assertEquals(15, config.getInt("com.example.offer03_p", 0));
		assertEquals("com.example.offer03.apk", config.getString("com.example.offer03_f", null));
		Intent view = shadowOf(installer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(apk.getPath(), view.getData().getPath());
		assertTrue(installer.isFinishing());
		DownloadTask task = new DownloadTask(DownloadManager.getInstance(a), (DownloadInfo) installIntent.getSerializableExtra("DownloadParams"));
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			assertTrue(apk.exists());
			a.onDownloadComplete(task, apk);
			click(button);
			assertFalse(dialog().isShowing());
		}
		assertFalse(apk.exists());
	}

	// Modes download and redownload: download into the download dir; without network notify and toast; resume from the part.
	@Test
	public void downloadModesStartOrResumeTheDownload() throws Exception {
		DownloadInfo info = new DownloadInfo(13, DownloadType.AppOffer, link(13), "记事本", "com.example.offer03", app.getCacheDir(), 15, "", "", 2);
		OffersActivity a = open(new Intent(app, OffersActivity.class).putExtra("mode", "download").putExtra("DownloadParams", info));
		assertTrue(a.isFinishing());
		File apk = new File(dir, "com.example.offer03.apk");
		waitFor("the download", () -> apk.length() == 5000 && !DownloadManager.getInstance(app).isDownloading("com.example.offer03"));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		File part = new File(dir, "com.example.offer07.apk");
		FileOutputStream out = new FileOutputStream(part);
		out.write(new byte[2000]);
		out.close();
		DownloadInfo resume = new DownloadInfo(17, DownloadType.AppOffer, link(17), "单词卡", "com.example.offer07", dir, 25, "", "", 2);
		resume.setProgress(40);
		open(new Intent(app, OffersActivity.class).putExtra("mode", "redownload").putExtra("DownloadParams", resume));
		assertEquals("网络连接失败,请重试", ShadowToast.getTextOfLatestToast());
		Notification n = null;
		for (Notification each : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if ("下载中断,已下载:40%...点击续传".equals(String.valueOf(each.tickerText))) n = each;
		assertNotNull(n);
		shadowOf(cm).setActiveNetworkInfo(network);
		open(shadowOf(n.contentIntent).getSavedIntent());
		waitFor("the resumed download", () -> part.length() == 5000 && !DownloadManager.getInstance(app).isDownloading("com.example.offer07"));
		byte[] whole = Files.readAllBytes(new File("stubs/adserver/data/files/app.apk").toPath());
		byte[] got = Files.readAllBytes(part.toPath());
		assertEquals(0, got[0]);
		assertArrayEquals(Arrays.copyOfRange(whole, 2000, 5000), Arrays.copyOfRange(got, 2000, 5000));
	}
}
