package com.torvatia.fontsize;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraro.AdInfo;
import com.torraro.imageloader.ImageCallback;

final class FirstRecommendLoader implements ImageCallback {
	final MainActivity activity;
	final AdInfo ad;

	FirstRecommendLoader(MainActivity activity, AdInfo ad) {
		this.activity = activity;
		this.ad = ad;
	}

	@Override
	public final void onImageLoaded(Bitmap bitmap, String imageUrl, int pos) {
		if (bitmap != null) {
			((ImageView) activity.findViewById(R$id.icon1)).setImageBitmap(bitmap);
			((TextView) activity.findViewById(R$id.label1)).setText(ad.caption);
			activity.selectedItems[0] = ad;
		}
	}
}
