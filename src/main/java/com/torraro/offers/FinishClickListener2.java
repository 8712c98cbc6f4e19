package com.torraro.offers;

import android.view.View;

final class FinishClickListener2 implements View.OnClickListener {
	final OffersActivity activity;
	
	FinishClickListener2(OffersActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
