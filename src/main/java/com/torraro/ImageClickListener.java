/*
 * Handles a tap on the ad image. If the ad requires confirmation, it opens a second full-screen
 * prompt, with the left button confirming, the right button cancelling and dismissal handled by
 * ConfirmDismissListener. Otherwise it closes the ad dialog and opens the ad's local screen
 * straight away.
 */
package com.torraro;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class ImageClickListener implements View.OnClickListener {
	final ScreenDialogShower parent;

	ImageClickListener(ScreenDialogShower screenDialogShower) {
		this.parent = screenDialogShower;
	}

	public final void onClick(View arg0) {

		if (this.parent.ad.confirmRequired) {
			final Dialog dlg = new Dialog(this.parent.activity,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			// Ids are resolved by name at runtime. The host app must therefore ship resources
			// named rent_dlg_confirm, txtTitle, btnLeft and btnRight.
			int id = this.parent.activity.getResources().getIdentifier("rent_dlg_confirm", "layout",
					this.parent.activity.getPackageName());
			dlg.setContentView(id);

			TextView txtTitle = (TextView) dlg.findViewById(this.parent.activity
					.getResources().getIdentifier("txtTitle", "id",
							this.parent.activity.getPackageName()));

			// The title asks, in Chinese, whether to download the named app.
			txtTitle.setText("确定下载" + this.parent.ad.appName + "吗？");

			id = this.parent.activity.getResources().getIdentifier("btnLeft", "id",
					this.parent.activity.getPackageName());
			Button left = (Button) dlg.findViewById(id);

			id = this.parent.activity.getResources().getIdentifier("btnRight", "id",
					this.parent.activity.getPackageName());
			Button right = (Button) dlg.findViewById(id);

			left.setOnClickListener(new ConfirmClickListener(this, dlg));
			right.setOnClickListener(new CancelClickListener(this, dlg));

			dlg.setOnDismissListener(new ConfirmDismissListener(this));
			dlg.show();

		} else {
			// The ad dialog is closed and its reference cleared before the local screen opens, the
			// same cleanup ConfirmDismissListener does on the prompt path.
			if (this.parent.owner.dialog.isShowing()) {
				this.parent.owner.dialog.dismiss();
			}

			this.parent.owner.dialog = null;
			
			AdManager.showLocalScreen(parent.activity, parent.ad);
		}
		
	}
}
