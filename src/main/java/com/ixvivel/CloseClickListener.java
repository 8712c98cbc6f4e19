package com.ixvivel;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final RentPushActivity activity;
	
	CloseClickListener(RentPushActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
