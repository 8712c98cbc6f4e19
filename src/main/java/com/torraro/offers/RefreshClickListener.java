/*
 * Click handler that asks the host recommend wall page to reload through its refresh method.
 */
package com.torraro.offers;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	final RecommendWallPage host;
	
	RefreshClickListener(RecommendWallPage host) {
		this.host = host;
	}
	
	@Override
	public final void onClick(View v) {
		host.refresh();
	}
}
