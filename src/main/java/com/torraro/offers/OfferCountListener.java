/*
 * Count callback that shows the reported total as plain digits in the wall's points text view.
 */
package com.torraro.offers;

import com.torraro.CountCallback;

final class OfferCountListener implements CountCallback {
	final PointsWallPage wall;

	OfferCountListener(PointsWallPage wall) {
		this.wall = wall;
	}

	public final void onCount(int total) {
		wall.pointsText.setText(String.valueOf(total));
	}
}
