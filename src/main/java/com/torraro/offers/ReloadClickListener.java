/*
 * Retry dialog button handler that starts the wall's offer load again.
 */
package com.torraro.offers;

import android.content.DialogInterface;

final class ReloadClickListener implements DialogInterface.OnClickListener {
	final PointsWallPage wall;

	ReloadClickListener(PointsWallPage wall) {
		this.wall = wall;
	}

	public final void onClick(DialogInterface dialog, int which) {
		wall.startLoad();
	}
}
