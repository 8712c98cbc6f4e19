/*
 * Handles a tap on an ad view: it takes the AdItem from the view's tag and either downloads it
 * in-app or opens its link in a browser. It then marks the ad's package as pushed and finishes the
 * activity.
 */
package com.ixvivel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torraro.AdItem;
import com.torraro.AdManager;

final class ItemClickListener implements View.OnClickListener {
	final RentPushActivity activity;
	
	ItemClickListener(RentPushActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		AdItem adItem = (AdItem) v.getTag();
		// Open type 2 is kept as is. Otherwise an item or global open type of 1 forces 1, so an
		// item of type 0 with a global type of 1 opens in the browser.
		if (adItem.openType != 2
				&& (adItem.openType == 1
				|| AdManager.getInstance(activity).getOpenType() == 1)) {
			adItem.openType = 1;
		}
		if (adItem.openType == 0) {
			activity.startDownload(adItem);
		}
		// 通过系统浏览器来打开和下载
		else if (adItem.openType == 1) {
			Intent newIntent = new Intent(activity, RentPushActivity.class);
			newIntent.putExtra("data", adItem);
			newIntent.putExtra("iconId", activity.iconResId);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(adItem.link));
			activity.startActivity(browserIntent);
		}
		// 通过浏览器打开广告
		else {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(adItem.link));
			activity.startActivity(browserIntent);
		}
		// 标记该广告已推送
		AdManager.getInstance(activity.getApplicationContext()).markPushed(
				adItem.packageName);
		activity.finish();
	}
}
