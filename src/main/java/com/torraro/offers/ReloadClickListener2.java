package com.torraro.offers;

import android.content.DialogInterface;

final class ReloadClickListener2 implements DialogInterface.OnClickListener {
	final OfferWallPage host;
	
	ReloadClickListener2(OfferWallPage host) {
		this.host = host;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		host.reloadOffers();
	}
	
}
