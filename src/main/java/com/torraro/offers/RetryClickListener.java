package com.torraro.offers;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final OfferWallPage host;
	
	RetryClickListener(OfferWallPage host) {
		this.host = host;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		host.reloadOffers();
	}
	
}
