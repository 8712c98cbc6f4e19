package com.ixvivel;

import android.view.View;

import com.torraro.AdManager2;

final class MoreClickListener implements View.OnClickListener {
	final RentPushActivity activity;
	
	MoreClickListener(RentPushActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		AdManager2.getInstance(activity).openPointsPage(activity, false);
	}
}
