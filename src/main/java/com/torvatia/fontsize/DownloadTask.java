package com.torvatia.fontsize;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 url 下载到 dir/文件名, 文件名取 url 的最后一段
 */
final class DownloadTask {
	Context context;
	String url;
	String dir;
	String fileName;

	DownloadTask(Context context, String url, String dir) {
		this.context = context;
		this.url = url;
		this.dir = dir;
		this.fileName = Uri.parse(url).getLastPathSegment();
	}

	String getFileName() {
		return fileName;
	}

	/**
	 * 下载文件, 进度百分比变化时向 handler 发送消息 1 (arg1 为百分比)
	 * @return 是否下载成功
	 */
	boolean download(Handler handler) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = conn.getContentLength();
			long done = 0;
			int lastPercent = -1;
			in = conn.getInputStream();
			out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.sendMessage(handler.obtainMessage(1, percent, 0));
					}
				}
			}
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
