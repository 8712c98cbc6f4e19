package com.torvatia.fontsize;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraro.AdInfo;
import com.torraro.imageloader.ImageCallback;

final class SecondRecommendLoader implements ImageCallback {
	final MainActivity activity;
	final AdInfo ad;

	SecondRecommendLoader(MainActivity activity, AdInfo ad) {
		this.activity = activity;
		this.ad = ad;
	}

	@Override
	public final void onImageLoaded(Bitmap bitmap, String imageUrl, int pos) {
		if (bitmap != null) {
			((ImageView) activity.findViewById(R$id.icon2)).setImageBitmap(bitmap);
			((TextView) activity.findViewById(R$id.label2)).setText(ad.caption);
			activity.selectedItems[1] = ad;
		}
	}
}
