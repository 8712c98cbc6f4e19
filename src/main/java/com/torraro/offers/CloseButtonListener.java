/*
 * Click listener that only finishes the OffersActivity it was built with, closing that screen.
 */
package com.torraro.offers;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
	final OffersActivity activity;
	
	CloseButtonListener(OffersActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
