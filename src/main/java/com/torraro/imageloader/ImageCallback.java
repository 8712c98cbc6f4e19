/*
 * Receives a loaded bitmap, or null on failure, with its URL and the caller's position.
 */
package com.torraro.imageloader;

import android.graphics.Bitmap;

/**
 * 图片异步加载完毕之后返回bitmap的回调
 */
public interface ImageCallback {
	void onImageLoaded(Bitmap bitmap, String imageUrl, int pos);
}
