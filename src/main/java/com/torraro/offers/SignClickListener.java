/*
 * Handles a tap on a sign-in row: a successful launch of the app counts as a sign-in. It stamps
 * the current time, bumps the sign count, saves the entry, rebinds the row and credits 5 points. A
 * failed launch only shows an error toast.
 */
package com.torraro.offers;

import android.view.View;

import com.torraro.AdManager;
import com.torraro.ConfigStore;
import com.torraro.NetUtils;

import java.sql.Date;

final class SignClickListener implements View.OnClickListener {
	final SignItemView view;

	SignClickListener(SignItemView view) {
		this.view = view;
	}

	public final void onClick(View v) {

		if (NetUtils.launchPackageStrict(this.view.getContext(), this.view.sign.packageName)) {
			this.view.sign.modifiedDate = new Date(System.currentTimeMillis());
			this.view.sign.signStatus++;
			AdManager.getInstance(view.wall.activity).getAdCache(view.wall.activity).saveSign(this.view.sign);

			// Rebinding shows the row with its updated date.
			this.view.bind(this.view.position, this.view.sign);

			ConfigStore.getInstance(view.wall.activity).add(5);
			this.view.wall.checkInstalled();
			this.view.wall.showToast("签到成功，获得5积分");
		} else {
			this.view.wall.showToast("未能找到该应用，签到失败！");
		}
	}
}
