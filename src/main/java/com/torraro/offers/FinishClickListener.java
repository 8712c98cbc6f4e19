/*
 * Dialog button handler that closes the wall's hosting activity, whichever button or dialog fired
 * it.
 */
package com.torraro.offers;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	final PointsWallPage wall;

	FinishClickListener(PointsWallPage wall) {
		this.wall = wall;
	}

	public final void onClick(DialogInterface dialog, int which) {
		wall.activity.finish();
	}
}
