package com.torraro;

import android.content.DialogInterface;

final class ShowDismissListener implements DialogInterface.OnDismissListener {
	final ScreenDialogShower parent;

	ShowDismissListener(ScreenDialogShower screenDialogShower) {
		this.parent = screenDialogShower;
	}

	public final void onDismiss(DialogInterface dialog) {
		AdManager2.onDialogDismissed(this.parent.owner);
	}

}
