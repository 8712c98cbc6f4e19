/*
 * Calls AdManager.onDialogDismissed whenever the ad dialog is dismissed, whether by the close
 * button, the back key or an image click.
 */
package com.torraro;

import android.content.DialogInterface;

final class ShowDismissListener implements DialogInterface.OnDismissListener {
	final ScreenDialogShower parent;

	ShowDismissListener(ScreenDialogShower screenDialogShower) {
		this.parent = screenDialogShower;
	}

	public final void onDismiss(DialogInterface dialog) {
		AdManager.onDialogDismissed(this.parent.owner);
	}

}
