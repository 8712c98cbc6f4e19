package com.torraro.offers;

import com.torraro.CountCallback;

final class OfferCountListener implements CountCallback {
	final WallOfferPage wall;

	OfferCountListener(WallOfferPage wall) {
		this.wall = wall;
	}

	public final void onCount(int total) {
		wall.pointsText.setText(String.valueOf(total));
	}
}
