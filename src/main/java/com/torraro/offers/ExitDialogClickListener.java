/*
 * Dialog button handler that closes the recommend wall by finishing its host activity, whichever
 * button was pressed.
 */
package com.torraro.offers;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
	final RecommendWallPage host;
	
	ExitDialogClickListener(RecommendWallPage host) {
		this.host = host;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		host.activity.finish();
	}
}
