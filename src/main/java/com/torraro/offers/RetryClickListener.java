/*
 * Dialog button listener that asks RecommendWallPage to reload its offers, whichever button was
 * pressed.
 */
package com.torraro.offers;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final RecommendWallPage host;
	
	RetryClickListener(RecommendWallPage host) {
		this.host = host;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		host.reloadOffers();
	}
	
}
