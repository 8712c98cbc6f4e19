package com.ixvivel;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	final RentPushActivity activity;
	
	ButtonClickListener(RentPushActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.startDownload(activity.pushData);
		activity.finish();
	}
}
