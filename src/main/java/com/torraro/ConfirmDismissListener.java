/*
 * Whenever the download prompt closes, this also closes the underlying ad dialog if it is still
 * showing. It then clears the owner's dialog reference.
 */
package com.torraro;

import android.content.DialogInterface;

final class ConfirmDismissListener implements DialogInterface.OnDismissListener {
	final ImageClickListener parent;

	ConfirmDismissListener(ImageClickListener imageClickListener) {
		this.parent = imageClickListener;
	}

	public final void onDismiss(DialogInterface dialog) {
		if (this.parent.parent.owner.dialog.isShowing()) {
			this.parent.parent.owner.dialog.dismiss();
		}

		this.parent.parent.owner.dialog = null;
	}

}
