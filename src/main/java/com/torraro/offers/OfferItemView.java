/*
 * Renders one ad offer row of the points wall, with its icon, title, memo, action label and points
 * reward, and opens the offer detail screen when the row or its download area is tapped. Views are
 * recycled, so bind reapplies the row from the given AdInfo each time, and refresh replays the
 * last bind. Icons come from the shared image cache. On a miss the row shows a default icon and,
 * unless the wall is scrolling, queues a load whose callback finds the icon by its URL tag in the
 * three lists.
 */
package com.torraro.offers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torraro.AdInfo;
import com.torraro.AdManager;
import com.torraro.Logger;
import com.torraro.download.DownloadManager;
import com.torraro.imageloader.ImageCallback;
import com.torraro.imageloader.ImageLoader;

final class OfferItemView extends RelativeLayout implements View.OnClickListener, ImageCallback {
	final PointsWallPage wall;
	private AdInfo offer;
	private ImageView iconView;
	private TextView titleView;
	private TextView detailView;
	private TextView pointsView;
	private TextView operationView;
	private RelativeLayout offerLayout;
	private View downloadLayout;
	private int adapterType;
	private int position;

	public OfferItemView(PointsWallPage wall, Context context) {
		super(context);
		this.wall = wall;

		inflate(context, wall.resolveId("rent_wall_offer_item", "layout"), this);

		this.offerLayout = (RelativeLayout) this.findViewWithTag("offersItem");
		this.iconView = (ImageView) findViewById(wall.resolveId("icon", "id"));
		this.titleView = (TextView) this.findViewWithTag("txtTitle");
		this.detailView = (TextView) this.findViewWithTag("txtDetail");
		this.pointsView = (TextView) this.findViewWithTag("txtPoints");
		this.operationView = (TextView) this.findViewWithTag("txtOperation");
		this.downloadLayout = this.findViewWithTag("downloadLayout");
	}

	public final void refresh() {
		bind(this.position, this.offer, this.adapterType);
	}

	public final void bind(int position, AdInfo offer, int adapterType) {
		this.setTag(offer.packageName);

		this.position = position;
		this.offer = offer;
		this.adapterType = adapterType;

		ImageLoader loader = AdManager.getInstance(getContext()).getImageCache();

		Bitmap bitmap = loader.getCachedBitmap(offer.logo);
		// Tagging the icon with the logo URL lets onImageLoaded find it with findViewWithTag; a
		// recycled row that has been retagged with another URL does not get the old bitmap.
		iconView.setTag(offer.logo);
		Logger.debug(position + "tag:" + iconView.getTag() + "/obj:" + iconView);
		if (bitmap == null) {
			this.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
			// While the wall is scrolling no load starts, and the row keeps the default icon until
			// it is bound again.
			if (!wall.scrolling)
				loader.loadBitmap(offer.logo, adapterType, this);
		} else {
			this.iconView.setImageBitmap(bitmap);
		}

		this.titleView.setText(offer.title);

		DownloadManager manager = DownloadManager.getInstance(getContext());
		// These views are only updated when the package is not being downloaded.
		if (!manager.isDownloading(offer.packageName)) {
			this.downloadLayout.setVisibility(View.VISIBLE);
			this.detailView.setVisibility(View.VISIBLE);
			this.operationView.setText("安装");
			// A tag containing 注册 gives 安装注册; any other non-empty tag gives 安装试用 when sortOrder is
			// 1 and 安装试玩 otherwise; an empty tag keeps 安装.
			if (!TextUtils.isEmpty(offer.tag)) {
				if (offer.tag.contains("注册"))
					this.operationView.setText("安装注册");
				else {
					if (offer.sortOrder == 1)
						this.operationView.setText("安装试用");
					else
						this.operationView.setText("安装试玩");
				}
			}

			this.detailView.setText(offer.memo);
		}

		this.pointsView.setVisibility(View.VISIBLE);
		// Installed packages hide the reward. Otherwise it reads 送 plus the points, e.g. 送50积分
		// when point is 50.
		if (this.wall.isInstalled(offer.packageName))
			this.pointsView.setVisibility(View.GONE);
		else
			this.pointsView.setText("送" + offer.point + "积分");

		this.offerLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
	}

	@Override
	public final void onImageLoaded(Bitmap bitmap, String url, int adapterType) {
		if (bitmap != null) {
			// The same URL is looked up in all three lists because one offer can be on screen in
			// more than one of them; a null bitmap changes nothing.
			ImageView iconAll = (ImageView) this.wall.allList.findViewWithTag(url);
			ImageView iconType1 = (ImageView) this.wall.type1List.findViewWithTag(url);
			ImageView iconType2 = (ImageView) this.wall.type2List.findViewWithTag(url);

			if (iconAll != null)
				iconAll.setImageBitmap(bitmap);
			if (iconType1 != null)
				iconType1.setImageBitmap(bitmap);
			if (iconType2 != null)
				iconType2.setImageBitmap(bitmap);
		}
	}

	public final void onClick(View v) {
		// The detail screen gets the AdInfo as the data extra, so AdInfo has to be storable in an
		// Intent, along with the display mode.
		Intent intent = new Intent(this.wall.activity, OffersActivity.class);
		intent.putExtra("data", this.offer);
		intent.putExtra("adapterType", this.adapterType);
		this.wall.activity.startActivity(intent);
	}
}
