package com.torraro.offers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torraro.AdInfo;
import com.torraro.AdManager;
import com.torraro.download.DownloadInfo;
import com.torraro.download.DownloadManager;

/**
 * One offer wall shown inside OffersActivity.
 */
public abstract class OfferPage {
	public final Activity activity;

	OfferComparator adInfoComparator = new OfferComparator(this);

	OfferPage(Activity activity) {
		this.activity = activity;
	}

	final int resolveId(String name, String type) {
		return activity.getResources().getIdentifier(name, type,
				activity.getPackageName());
	}

	final void setContentLayout(int layoutId) {
		activity.setContentView(layoutId);
	}

	final View findViewById(int id) {
		return activity.findViewById(id);
	}

	final View findViewByTag(String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	final Context getAppContext() {
		return activity.getApplicationContext();
	}

	final boolean isInstalled(String packageName) {
		return AdManager.getInstance(activity).isPackageInstalled(packageName);
	}

	final boolean wasShown(String packageName) {
		return AdManager.getInstance(activity).isPushed(packageName);
	}

	final boolean isOfferVisible(AdInfo ad) {
		return !TextUtils.isEmpty(ad.packageName);
	}

	final void startDownload(DownloadInfo info) {
		DownloadManager.getInstance(activity).startDownload(activity, info);
	}

	public abstract void initPage();

	public abstract void refresh();

	public abstract void onPageResume();

	public abstract void onPageDestroy();

	public abstract void onUpdate();
}
