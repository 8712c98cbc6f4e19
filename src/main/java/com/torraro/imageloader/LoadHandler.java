/*
 * Finishes loads on the loader's thread: for message 1 it caches a non-null bitmap, then removes
 * and calls the URL's pending callback.
 */
package com.torraro.imageloader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class LoadHandler extends Handler {

	final ImageLoader loader;

	LoadHandler(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void handleMessage(Message message) {
		Bundle bundle;
		switch (message.what) {
			case 1:
				bundle = message.getData();
				String imageUrl = bundle.getString("imageUrl");
				int itemId = bundle.getInt("itemId");
				Bitmap bitmap = (Bitmap) message.obj;
				if (bitmap != null) {
					// 将新加载的内容添加到内存缓存
					loader.memoryCache.put(imageUrl, bitmap);
				}

				// 取出url绑定的回调接口并回调
				ImageCallback callback = (ImageCallback) loader.pendingCallbacks.remove(imageUrl);
				// Removing the entry first lets a later loadBitmap for this URL start a fresh
				// load; the callback gets null when loading failed.
				if (callback != null) {
					callback.onImageLoaded(bitmap, imageUrl, itemId);
				}
				break;
		}
	}
}
