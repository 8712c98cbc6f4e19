/*
 * Confirm button of the download prompt: it dismisses the prompt, then opens the ad's local screen
 * using the shower's activity and ad.
 */
package com.torraro;

import android.app.Dialog;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	final ImageClickListener parent;
	private final Dialog dialog;

	ConfirmClickListener(final ImageClickListener imageClickListener, final Dialog dlg) {
		this.parent = imageClickListener;
		this.dialog = dlg;
	}

	public final void onClick(View arg0) {
		dialog.dismiss();
		
		AdManager.showLocalScreen(parent.parent.activity, this.parent.parent.ad);
	}

}
