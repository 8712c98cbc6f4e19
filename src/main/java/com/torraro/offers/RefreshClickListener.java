package com.torraro.offers;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	final OfferWallPage host;
	
	RefreshClickListener(OfferWallPage host) {
		this.host = host;
	}
	
	@Override
	public final void onClick(View v) {
		host.refresh();
	}
}
