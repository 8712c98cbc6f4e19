/*
 * Background job for one image: it tries the cached file, downloads it when that fails, and posts
 * the outcome to LoadHandler. setParams must be called before run, since the handler, directory
 * and file name come from it.
 */
package com.torraro.imageloader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.torraro.NetUtils;

import java.io.File;

final class LoadTask implements Runnable {

	private String url;
	private String fileName;
	private Handler handler;
	private File dir;
	final ImageLoader loader;
	private int position;

	LoadTask(ImageLoader loader) {
		this.loader = loader;
	}

	public final void setParams(Handler handler, File dir, String fileName, String url,
			int position) {
		this.handler = handler;
		this.dir = dir;
		this.fileName = fileName;
		this.url = url;
		this.position = position;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Message message = handler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putString("imageUrl", url);
		bundle.putInt("itemId", position);
		message.setData(bundle);
		boolean isMkdir = true;
		// The existence check uses the loader's cacheDir while decoding uses dir; ImageLoader
		// passes the same directory for both.
		if (!loader.cacheDir.exists()) {// 存储目录不存在
			isMkdir = loader.cacheDir.mkdirs();// 尝试建立
		}
		Bitmap bitmap = null;
		// If the directory cannot be created, the disk read is skipped but the download is still
		// tried.
		if (isMkdir) {// 如果目录存在
			bitmap = loader.decodeFile(new File(dir, fileName));// 试一试是否能反序列化
			if (bitmap != null) {// 如果有反序列化不报错且bitmap不为空,则将bitmap添加到消息
				message.obj = bitmap;
				handler.sendMessage(message);
				return;
			}
		}
		if (NetUtils.downloadFile(loader.context, url, dir, fileName)) {
			File file = new File(dir, fileName);
			bitmap = loader.decodeFile(file);
		}
		// Each normal return sends exactly one message, with a null bitmap when download or
		// decoding failed.
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
