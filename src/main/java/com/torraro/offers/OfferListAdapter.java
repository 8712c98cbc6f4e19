/*
 * Array adapter behind the wall's offer lists. It holds OfferItem rows of three kinds: ad offers
 * drawn by OfferItemView, sign-in apps drawn by SignItemView, and text divider rows.
 * getItemViewType maps each item type to one of three view types, so a recycled view is only
 * reused for its own kind. getView then casts data to the matching payload.
 */
package com.torraro.offers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torraro.AdInfo;
import com.torraro.AppInfo;

final class OfferListAdapter extends ArrayAdapter<OfferItem> {
	final PointsWallPage wall;
	/**
	 * Passed to each ad row as its adapterType, which goes into its image loads and detail screen.
	 */
	int displayMode;

	public OfferListAdapter(PointsWallPage wall, Context context, int displayMode) {
		super(context, 0);

		this.wall = wall;
		this.displayMode = displayMode;
	}

	public final void addAppOffer(AdInfo ad) {
		OfferItem offer = new OfferItem(wall);
		offer.type = 1;
		offer.data = ad;
		add(offer);
	}

	public final void addSignOffer(AppInfo appInfo) {
		OfferItem offer = new OfferItem(wall);
		offer.type = 3;
		offer.data = appInfo;
		add(offer);
	}

	// item type 1 is an ad row, types 0 and 2 are divider rows, anything else a sign row
	public final int getItemViewType(int position) {
		OfferItem offer = this.getItem(position);
		if (offer.type == 1)
			return 2;

		if (offer.type == 0 || offer.type == 2)
			return 1;

		return 0;
	}

	public final int getViewTypeCount() {
		return 3;
	}

	public final boolean isEnabled(int position) {
		// Divider rows cannot be tapped.
		return this.getItemViewType(position) != 1;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View offerView;

		int type = getItemViewType(position);

		if (type == 0) {
			AppInfo appInfo = (AppInfo) getItem(position).data;
			if (convertView == null)
				offerView = new SignItemView(wall, getContext());
			else
				offerView = convertView;

			((SignItemView) offerView).bind(position, appInfo);
		} else if (type == 1) {
			if (convertView == null) {
				// Divider rows are white text on a divider drawable, and their data has to be a
				// String.
				offerView = new TextView(getContext());
				offerView.setPadding(3, 3, 3, 3);
				((TextView) offerView).setTextColor(Color.WHITE);
				offerView.setBackgroundResource(wall.resolveId("android_adgame_divider", "drawable"));
			} else
				offerView = convertView;

			((TextView) offerView).setText((String) getItem(position).data);
		} else {
			AdInfo offer = (AdInfo) getItem(position).data;
			if (convertView == null)
				offerView = new OfferItemView(wall, getContext());
			else
				offerView = convertView;

			((OfferItemView) offerView).bind(position, offer, displayMode);
		}

		return offerView;
	}
}
