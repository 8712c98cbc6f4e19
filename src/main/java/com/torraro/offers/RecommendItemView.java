/*
 * Row view for the recommendation wall. The constructor inflates the layout, and bind fills the
 * icon, title and status from an AdInfo and any running download task. A click builds a
 * DownloadInfo and passes it to the host's startDownload. Icons missing from the shared image
 * cache load asynchronously into whichever host list shows that URL.
 */
package com.torraro.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torraro.AdInfo;
import com.torraro.AdManager;
import com.torraro.download.DownloadInfo;
import com.torraro.download.DownloadManager;
import com.torraro.download.DownloadTask;
import com.torraro.download.DownloadType;
import com.torraro.imageloader.ImageCallback;
import com.torraro.imageloader.ImageLoader;

import java.io.File;

final class RecommendItemView extends RelativeLayout implements View.OnClickListener,
		ImageCallback {
	
	final RecommendWallPage host;
	
	private AdInfo offer;
	private int position;
	private ImageView iconView;
	
	private TextView operationText;
	private TextView titleText;
	private TextView tipsText;
	
	private RelativeLayout itemLayout;
	private RelativeLayout rightLayout;
	
	private View downloadingLayout;

	private ProgressBar progressBar;
	
	private int listType;

	public RecommendItemView(RecommendWallPage host, Context context) {
		super(context);
		this.host = host;
		
		// Most child views are then looked up by tag rather than id, so the inflated layout has to
		// carry these exact tag strings.
		inflate(context, host.resolveId("rent_wall_recommend_item", "layout"), this);

		iconView = (ImageView) findViewById(host.resolveId("icon", "id"));
		operationText = (TextView) findViewWithTag("txtOperation");
		titleText = (TextView) findViewWithTag("txtTitle");
		tipsText = (TextView) findViewWithTag("txtTips");
		itemLayout = (RelativeLayout) findViewWithTag("offersItem");
		rightLayout = (RelativeLayout) findViewWithTag("rightLayout");
		downloadingLayout = findViewWithTag("downloadingLayout");
		progressBar = (ProgressBar) findViewWithTag("progressBar");
	}

	/**
	 * Re-runs bind with the stored position, offer and list type, so bind must have been called at
	 * least once before.
	 */
	public final void refresh() {
		bind(position, offer, listType);
	}

	public final void bind(int position, AdInfo offer, int listType) {
		setTag(offer.packageName);
		this.listType = listType;
		this.position = position;
		this.offer = offer;
		ImageLoader imageCache = AdManager.getInstance(getContext())
				.getImageCache();
		Bitmap cachedBitmap = imageCache.getCachedBitmap(offer.logo);
		// Tagging the icon with the logo URL lets onImageLoaded find the view currently showing
		// that URL, even after rows have been rebound to other offers.
		iconView.setTag(offer.logo);
		if (cachedBitmap == null) {
			iconView.setImageResource(android.R.drawable.sym_def_app_icon);
			// While the host list scrolls, only the default icon is set and no load starts; a
			// later bind, for example through refresh, can start it.
			if (!host.scrolling) {
				imageCache.loadBitmap(offer.logo, position, this);
			}
		} else {
			iconView.setImageBitmap(cachedBitmap);
		}
		
		titleText.setText(offer.title);
		
		// While this package downloads, the title is hidden and the tips line shows downloaded
		// size, total size and percent.
		if (DownloadManager.getInstance(getContext()).isDownloading(
				offer.packageName)) {			
			downloadingLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			operationText.setVisibility(View.GONE);
			titleText.setVisibility(View.INVISIBLE);
			DownloadTask task = DownloadManager.getInstance(getContext())
					.getTask(offer.packageName);
			if (task != null) {
				progressBar.setProgress(task.progress);
				// Zero downloaded bytes means the size is not known yet, so a waiting message is
				// shown instead.
				if (task.downloadedBytes > 0) {
					tipsText.setText(Formatter.formatFileSize(getContext(),
							task.downloadedBytes)
							+ "/"
							+ Formatter.formatFileSize(getContext(), task.totalSize)
							+ "    " + task.progress + "%");
				} else {
					tipsText.setText("正在获取文件大小，请稍后...");
				}
			} else {
				progressBar.setProgress(0);
				tipsText.setText("正在获取文件信息...");
			}
		} else {
			operationText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			downloadingLayout.setVisibility(View.INVISIBLE);
			titleText.setVisibility(View.VISIBLE);
			tipsText.setText(offer.memo);
		}

		// The installed check runs last, so it decides the operation label and resets the tips to
		// the memo, replacing any progress text.
		if (host.isInstalled(offer.packageName)) {
			operationText.setText("打开");
			tipsText.setText(offer.memo);
		} else {
			operationText.setText("安装");
		}
		itemLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

	@Override
	public final void onImageLoaded(Bitmap cachedBitmap, String url,
			int position) {
		// A null bitmap leaves the default icon in place. All three lists are searched by URL, so
		// a row showing that logo in any of them is updated.
		if (cachedBitmap != null) {
			ImageView iconAll = (ImageView) host.allList.findViewWithTag(url);
			ImageView iconSign = (ImageView) host.signList.findViewWithTag(url);
			ImageView iconOther = (ImageView) host.otherList.findViewWithTag(url);
			if (iconAll != null) {
				iconAll.setImageBitmap(cachedBitmap);
			}
			if (iconSign != null) {
				iconSign.setImageBitmap(cachedBitmap);
			}
			if (iconOther != null) {
				iconOther.setImageBitmap(cachedBitmap);
			}
		}
	}

	@Override
	public final void onClick(View v) {
		// 点击就开始下载
		boolean canDownload = false;
		DownloadInfo downloadInfo;
		// With external storage mounted, the file goes into a download folder there; otherwise it
		// goes into the app's cache directory.
		canDownload = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (canDownload) {
			downloadInfo = new DownloadInfo(offer.adId,
					DownloadType.Recommend, offer.link, offer.title,
					offer.packageName, new File(
							Environment.getExternalStorageDirectory(),
							"download"), offer.point
							.intValue(), offer.tag, offer.memo,
					offer.sortOrder);
		} else {
			downloadInfo = new DownloadInfo(offer.adId,
					DownloadType.Recommend, offer.link, offer.title,
					offer.packageName, host.activity.getCacheDir(),
					offer.point.intValue(), offer.tag, offer.memo,
					offer.sortOrder);
		}
		host.startDownload(downloadInfo);
	}
}
