package com.torvatia.fontsize;

final class DownloadThread extends Thread {
	final Downloader downloader;

	DownloadThread(Downloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void run() {
		downloader.running = true;
		boolean success = downloader.task.download(downloader.handler);
		downloader.running = false;
		// 2: 下载完成, 3: 下载失败
		downloader.handler.sendEmptyMessage(success ? 2 : 3);
	}
}
