package com.torvatia.fontsize;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class UpdateDismissListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final CheckBox noAutoBox;

	UpdateDismissListener(MainActivity activity, CheckBox noAutoBox) {
		this.activity = activity;
		this.noAutoBox = noAutoBox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (noAutoBox.isChecked()) {
			MainActivity.saveLastCheckUpdate(activity, System.currentTimeMillis());
		}
	}
}
