/*
 * Loads bitmaps by URL through an 80-entry MemoryCache, then a file named after the URL's md5 hash
 * in cacheDir, then a network download. loadBitmap answers cache hits at once; otherwise it
 * records one callback per URL and starts a LoadTask thread, whose result LoadHandler caches and
 * hands to whichever callback is then registered. The handler binds to the constructing thread,
 * which needs a Looper and receives the callbacks.
 */
package com.torraro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.torraro.Logger;
import com.torraro.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * 图片加载引擎
 */
public class ImageLoader {
	HashMap pendingCallbacks;
	Context context;
	File cacheDir;
	MemoryCache memoryCache;
	private final Handler handler = new LoadHandler(this);// 处理图片下载完成消息

	/**
	 * @param cacheDir 过程文件存储目录
	 */
	public ImageLoader(Context context, File cacheDir) {
		this.cacheDir = cacheDir;
		this.context = context.getApplicationContext();
		pendingCallbacks = new HashMap();
		memoryCache = new MemoryCache(80);
	}

	/**
	 * 尝试从内存缓存加载bitmap
	 * @param url 图片地址
	 */
	public final Bitmap getCachedBitmap(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		} else {
			return (Bitmap) this.memoryCache.get(url);
		}
	}

	/**
	 * 加载一个图片,先从内存缓存取,再尝试已缓存的文件,最后从网络下载
	 * @param url 图片地址
	 * @param itemId 目标在列表之中,需要更新视图的索引
	 * @param callback 回调接口
	 * @return 是否已从内存缓存直接回调
	 */
	public final boolean loadBitmap(String url, int itemId, ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			if (callback != null) {
				callback.onImageLoaded(null, url, itemId);
			}
			return false;
		}
		// 先尝试从内存cache中取
		Bitmap bitmap = (Bitmap) memoryCache.get(url);
		// A cache hit with a null callback is not returned here; it falls through and queues a
		// load like a miss.
		if (bitmap != null && callback != null) {
			callback.onImageLoaded(bitmap, url, itemId);
			return true;
		} else {
			// Both branches store the callback, but only a URL with no load in flight starts a
			// thread, so one LoadTask runs per URL and only the latest callback hears the result.
			if (pendingCallbacks.containsKey(url)) {
				pendingCallbacks.put(url, callback);// 取代之前的回调接口,让新的回调工作
			} else {
				pendingCallbacks.put(url, callback);
				LoadTask loadTask = new LoadTask(this);
				loadTask.setParams(handler, cacheDir, NetUtils.md5(url) + ".jpg", url, itemId);
				new Thread(loadTask).start();
			}
			return false;
		}
	}

	/**
	 * 反序列化bitmap
	 */
	Bitmap decodeFile(File file) {
		if (!file.exists())
			return null;
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.log(ImageLoader.class, e.getMessage());
		} catch (OutOfMemoryError e) {
			Logger.log(ImageLoader.class, e.getMessage());
			// On out-of-memory both cache tiers are emptied; bitmap stays null, so the finally
			// block deletes the file, as for any failed decode, forcing a fresh download next
			// time.
			memoryCache.softCache.clear(); // 删除所有软引用，强制垃圾回收
			memoryCache.strongCache.clear(); // 删除所有强引用，强制垃圾回收
			System.gc();
			System.gc();
		} finally {
			// bitmap为空时说明读取或解码失败
			if (bitmap == null) {
				// 删除有异常的文件
				file.delete();
			}
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return bitmap;
	}

}
