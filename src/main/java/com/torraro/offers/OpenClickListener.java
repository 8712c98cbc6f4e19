/*
 * Row click handler that launches the app of the bound sign-in entry, reading the package from the
 * view at click time.
 */
package com.torraro.offers;

import android.view.View;

import com.torraro.NetUtils;

final class OpenClickListener implements View.OnClickListener {
	final SignItemView view;

	OpenClickListener(SignItemView view) {
		this.view = view;
	}

	public final void onClick(View v) {
		NetUtils.launchPackageStrict(view.getContext(), view.sign.packageName);
	}
}
