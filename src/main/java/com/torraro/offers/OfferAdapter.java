/*
 * Array adapter for a recommend list that reuses RecommendItemView rows, binding each row to its
 * offer, position and the list type fixed at construction.
 */
package com.torraro.offers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torraro.AdInfo;

final class OfferAdapter extends ArrayAdapter {
	final RecommendWallPage host;
	
	int listType;
	
	public OfferAdapter(RecommendWallPage host, Context context, int listType) {
		super(context, 0);
		this.host = host;
		this.listType = listType;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AdInfo offer = (AdInfo) getItem(position);
		// A recycled convertView is cast to RecommendItemView; a new row is built only when it is
		// null.
		RecommendItemView itemView = (RecommendItemView) convertView;
		if (convertView == null) {
			itemView = new RecommendItemView(host, getContext());
		}
		itemView.bind(position, offer, listType);
		return itemView;
	}
}
