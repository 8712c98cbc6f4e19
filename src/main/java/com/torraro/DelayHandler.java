/*
 * Reveals the close button when the delayed message from ScreenDialogShower arrives and its what
 * value still equals the owner's requestFlags.
 */
package com.torraro;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DelayHandler extends Handler {
	final AdManager owner;

	DelayHandler(AdManager owner) {
		this.owner = owner;
	}

	public final void handleMessage(Message msg) {
		if ((msg.what == this.owner.requestFlags)
				&& (this.owner.imageView != null)) {
			this.owner.imageView.setVisibility(View.VISIBLE);
		}
	}
}
