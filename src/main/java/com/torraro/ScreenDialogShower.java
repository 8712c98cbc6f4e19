/*
 * Builds and shows the full-screen ad dialog for AdManager, storing the dialog and its close
 * button in the manager's fields so the listeners can reach them. It shows an optional toast,
 * fills the image view with the ad bitmap and hides the close button. DelayHandler is scheduled to
 * reveal that button after one second, and the image, close and dismiss listeners are wired before
 * the dialog is shown.
 */
package com.torraro;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

final class ScreenDialogShower implements Runnable {
	final AdManager owner;

	ScreenDialogShower(AdManager adManager, Activity a, Bitmap bmp, ScreenAd ad) {
		this.owner = adManager;
		this.activity = a;
		this.bitmap = bmp;
		this.ad = ad;
	}

	final Activity activity;
	final Bitmap bitmap;
	final ScreenAd ad;
	
	public final void run() {

		ImageView imageView;

		if (!TextUtils.isEmpty(this.owner.toastMessage)) {
			Toast.makeText(activity, this.owner.toastMessage,
					Toast.LENGTH_LONG).show();
		}

		// A theme of -1 selects the platform's translucent fullscreen style; any other value is
		// used as a style resource id.
		if (this.owner.theme == -1) {
			this.owner.dialog = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		} else {
			this.owner.dialog = new Dialog(activity, this.owner.theme);
		}

		int id = this.activity.getResources().getIdentifier("rent_scr_dialog_layout", "layout",
				this.activity.getPackageName());

		this.owner.dialog.setContentView(id);

		id = this.activity.getResources().getIdentifier("screenImage", "id", this.activity.getPackageName());

		imageView = (ImageView) this.owner.dialog.findViewById(id);
		imageView.setImageBitmap(this.bitmap);

		imageView.setOnClickListener(new ImageClickListener(this));

		id = this.activity.getResources().getIdentifier("dismiss", "id", this.activity.getPackageName());
		
		this.owner.imageView = (ImageView) this.owner.dialog.findViewById(id);
		// The button starts invisible. The delayed message carries requestFlags, and DelayHandler
		// shows the button only if requestFlags is unchanged when the message arrives.
		this.owner.imageView.setVisibility(View.INVISIBLE);

		// 显示关闭按钮
		Message msg = new Message();
		msg.what = this.owner.requestFlags;
		this.owner.handler.sendMessageDelayed(msg, 1000);

		this.owner.imageView.setOnClickListener(new CloseClickListener(this));

		id = this.activity.getResources().getIdentifier("dlg_parent", "id", this.activity.getPackageName());
		RelativeLayout parent = (RelativeLayout) this.owner.dialog
				.findViewById(id);

		// With the default theme the background stays opaque (alpha 255); with a custom theme it
		// is made fully transparent.
		if (this.owner.theme == -1) {
			parent.getBackground().setAlpha(255);
		} else {
			parent.getBackground().setAlpha(0);
		}

		this.owner.dialog.setCancelable(true);

		this.owner.dialog.setOnDismissListener(new ShowDismissListener(this));

		// Failures to show the dialog, such as a no-longer-valid activity window, are logged and
		// ignored.
		try {
			this.owner.dialog.show();
		} catch (Exception ignore) {
			Logger.d(ignore.getMessage());
			ignore.printStackTrace();
		}

	}
}
