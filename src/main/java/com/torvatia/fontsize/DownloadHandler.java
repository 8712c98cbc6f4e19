package com.torvatia.fontsize;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.File;

/**
 * 更新下载通知的进度, 下载完成后打开安装程序
 */
final class DownloadHandler extends Handler {
	final Downloader downloader;

	DownloadHandler(Downloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			RemoteViews rv = downloader.notification.contentView;
			rv.setProgressBar(R$id.progress, 100, msg.arg1, false);
			rv.setTextViewText(R$id.download_notification_progress_text, msg.arg1 + "%");
			downloader.notificationManager.notify(0, downloader.notification);
			break;
		case 2:
			downloader.notificationManager.cancel(0);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(downloader.downloadDir, downloader.fileName)),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			downloader.context.startActivity(intent);
			break;
		case 3:
			downloader.notificationManager.cancel(0);
			if (downloader.context instanceof MainActivity) {
				MainActivity.showMessage((MainActivity) downloader.context, "下载失败");
			}
			break;
		}
	}
}
