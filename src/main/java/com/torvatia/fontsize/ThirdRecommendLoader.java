package com.torvatia.fontsize;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraro.AdInfo;
import com.torraro.imageloader.ImageCallback;

final class ThirdRecommendLoader implements ImageCallback {
	final MainActivity activity;
	final AdInfo ad;

	ThirdRecommendLoader(MainActivity activity, AdInfo ad) {
		this.activity = activity;
		this.ad = ad;
	}

	@Override
	public final void onImageLoaded(Bitmap bitmap, String imageUrl, int pos) {
		if (bitmap != null) {
			((ImageView) activity.findViewById(R$id.icon3)).setImageBitmap(bitmap);
			((TextView) activity.findViewById(R$id.label3)).setText(ad.caption);
			activity.selectedItems[2] = ad;
		}
	}
}
