/*
 * Click handler that dismisses the Dialog given to its constructor whenever the view it is
 * attached to is clicked.
 */
package com.torraro;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final ImageClickListener parent;

	private final Dialog dialog;

	CancelClickListener(ImageClickListener imageClickListener, final Dialog dlg) {
		this.parent = imageClickListener;
		this.dialog = dlg;
	}

	public final void onClick(View v) {
		// Dismissing is the only action taken on click.
		this.dialog.dismiss();
	}

}
