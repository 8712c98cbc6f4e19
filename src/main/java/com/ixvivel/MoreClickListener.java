package com.ixvivel;

import android.view.View;

import com.torraro.AdManager;

final class MoreClickListener implements View.OnClickListener {
	final RentPushActivity activity;
	
	MoreClickListener(RentPushActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		AdManager.getInstance(activity).openPointsPage(activity, false);
	}
}
