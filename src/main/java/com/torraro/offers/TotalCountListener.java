/*
 * Count callback that writes the total as digits into the wall's points text view, replacing its
 * text.
 */
package com.torraro.offers;

import com.torraro.CountCallback;

final class TotalCountListener implements CountCallback {
	final PointsWallPage wall;

	TotalCountListener(PointsWallPage wall) {
		this.wall = wall;
	}

	public final void onCount(int total) {
		wall.pointsText.setText(String.valueOf(total));
	}
}
