/*
 * Routes taps on the offer page: either launch the offer's installed app or redraw the page.
 */
package com.torraro.offers;

import android.view.View;

import com.torraro.NetUtils;

final class ActionClickListener implements View.OnClickListener {
	final OffersActivity activity;
	
	ActionClickListener(OffersActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Launching needs both the download button, found by resource name, and the label "打开";
		// every other tap re-initialises the page and shows currentOffer again.
		if ((v.getId() == activity.getResources().getIdentifier("android_adgame_btnDownload1", "id", activity.getPackageName()))
				&& (activity.actionText.getText().equals("打开"))) {
			NetUtils.launchPackageStrict(activity, activity.currentOffer.packageName);
		} else {
			activity.initPage();
			activity.showOffer(activity.currentOffer);
		}
	}
}
