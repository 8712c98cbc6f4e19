/*
 * Click handler for the ad dialog's close button; it asks the AdManager behind the shower to hide
 * the dialog.
 */
package com.torraro;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final ScreenDialogShower parent;

	CloseClickListener(ScreenDialogShower screenDialogShower) {
		this.parent = screenDialogShower;
	}

	public final void onClick(View v) {
		this.parent.owner.hideLockDialog();
	}

}
