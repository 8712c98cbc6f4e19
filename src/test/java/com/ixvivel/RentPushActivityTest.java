package com.ixvivel;

import static adserver.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import adserver.TestSupport;

import com.torraro.AdItem;
import com.torraro.AdManager;
import com.torraro.AdTaskService;
import com.torraro.download.DownloadManager;
import com.torraro.offers.OffersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RentPushActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	private static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	private static boolean loaded(View v) {
		return ((ImageView) v).getDrawable() instanceof BitmapDrawable;
	}

	private static List<View> rows(Activity a) {
		List<View> rows = new ArrayList<View>();
		ViewGroup list = (ViewGroup) view(a, "android_ad_scrollContentLayout");
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag() instanceof AdItem) rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static File apk(String pkg) {
		return new File(Environment.getExternalStorageDirectory(), "download/" + pkg + ".apk");
	}

	private boolean started(String pkg) {
		return DownloadManager.getInstance(app).isDownloading(pkg) || apk(pkg).exists();
	}

	@Test
	public void pushScreenShowsTheAdAndItsRecommendationsAndActs() throws Exception {
		Robolectric.buildService(AdTaskService.class, new Intent().putExtra("mode", 0)).create().startCommand(0, 1);
		waitFor("the push screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		AdItem ad = (AdItem) intent.getSerializableExtra("data");
		assertEquals("com.example.push1", ad.packageName);
		final RentPushActivity a = Robolectric.buildActivity(RentPushActivity.class, intent).setup().get();
		assertEquals("阅读器", text(a, "android_ad_txtName"));
		assertEquals("版本:1.2 大小:4.9K", text(a, "android_ad_txtSize"));
		assertEquals("海量小说免费读", text(a, "android_ad_txtMemo"));
		assertEquals("支持多种格式，夜间模式护眼。", text(a, "android_ad_txtDetail"));
		final List<View> rows = rows(a);
		final int icon = view(a, "android_ad_imgIcon").getId();
		assertEquals(3, rows.size());
		assertEquals("新品推荐：相机", ((TextView) rows.get(1).findViewById(view(a, "android_ad_txtName").getId())).getText().toString());
		waitFor("the images", () -> loaded(view(a, "android_ad_imgIcon")) && loaded(view(a, "android_ad_leftImage"))
				&& loaded(view(a, "android_ad_rightImage")) && loaded(rows.get(1).findViewById(icon))
				&& loaded(rows.get(2).findViewById(icon)));
		assertEquals(View.VISIBLE, view(a, "android_ad_moveRecommend").getVisibility());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(ad.id);
		assertEquals(ad.title, n.tickerText.toString());
		assertEquals(intent.getIntExtra("iconId", 0), n.icon);
		assertEquals("rent_noti_layout", app.getResources().getResourceEntryName(n.contentView.getLayoutId()));
		View noti = n.contentView.apply(app, null);
		TextView title = noti.findViewById(app.getResources().getIdentifier("textTitle", "id", app.getPackageName()));
		TextView memo = noti.findViewById(app.getResources().getIdentifier("textIntro", "id", app.getPackageName()));
		assertEquals(ad.title + "/" + ad.memo, title.getText() + "/" + memo.getText());
		view(a, "android_ad_btnClose").performClick();
		assertTrue(a.isFinishing());

		RentPushActivity b = Robolectric.buildActivity(RentPushActivity.class, intent).setup().get();
		view(b, "android_ad_btnMore").performClick();
		assertEquals(OffersActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		AdItem browse = (AdItem) rows(b).get(2).getTag(), fetch = (AdItem) rows(b).get(1).getTag();
		assertEquals(1, browse.openType);
		rows(b).get(2).performClick();
		Intent view = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(browse.link, view.getDataString());
		assertFalse(started(browse.packageName));
		rows(b).get(1).performClick();
		assertTrue(started(fetch.packageName));
		assertTrue(AdManager.getInstance(app).isPushed(browse.packageName) && AdManager.getInstance(app).isPushed(fetch.packageName));
		view(b, "android_ad_btnDownload1").performClick();
		assertTrue(started(ad.packageName));
		assertNull(shadowOf(nm).getNotification(ad.id));
		assertTrue(b.isFinishing());
		long size = new File("stubs/adserver/data/files/app.apk").length();
		waitFor("the downloads", () -> apk(ad.packageName).length() == size && apk(fetch.packageName).length() == size
				&& DownloadManager.getInstance(app).getTasks().isEmpty());

		PackageInfo installed = new PackageInfo();
		installed.packageName = browse.packageName;
		shadowOf(app.getPackageManager()).installPackage(installed);
		RentPushActivity c = Robolectric.buildActivity(RentPushActivity.class, intent).setup().get();
		assertEquals(0, rows(c).size());
		assertEquals(View.GONE, view(c, "android_ad_moveRecommend").getVisibility());
	}

	@Test
	public void withoutAnAdItJustFinishes() {
		assertTrue(Robolectric.buildActivity(RentPushActivity.class, new Intent()).setup().get().isFinishing());
	}
}
