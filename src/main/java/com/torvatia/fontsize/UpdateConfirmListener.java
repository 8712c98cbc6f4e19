package com.torvatia.fontsize;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final String link;
	final CheckBox noAutoBox;

	UpdateConfirmListener(MainActivity activity, String link, CheckBox noAutoBox) {
		this.activity = activity;
		this.link = link;
		this.noAutoBox = noAutoBox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (noAutoBox.isChecked()) {
			MainActivity.saveLastCheckUpdate(activity, System.currentTimeMillis());
		}
		new Downloader(activity, link);
	}
}
