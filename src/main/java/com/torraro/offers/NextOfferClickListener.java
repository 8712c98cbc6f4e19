/*
 * Moves to the next offer in the list the page was opened from, wrapping to the first. It starts a
 * fresh OffersActivity with that offer and finishes the current one.
 */
package com.torraro.offers;

import android.content.Intent;
import android.view.View;

import com.torraro.AdInfo;

import java.util.ArrayList;

final class NextOfferClickListener implements View.OnClickListener {
	final OffersActivity activity;
	
	NextOfferClickListener(OffersActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, OffersActivity.class);
		ArrayList<AdInfo> adList;
		// adapterType 0 selects allOffers, 1 selects type1Offers, and any other value selects
		// type2Offers.
		if (activity.adapterType == 0) {
			adList = PointsWallPage.allOffers;
		} else if (activity.adapterType == 1) {
			adList = PointsWallPage.type1Offers;
		} else {
			adList = PointsWallPage.type2Offers;
		}
		
		int adIndex = -1;
		for (int i = 0; i < adList.size(); i++) {
			if (activity.currentOffer.packageName
					.equals(adList.get(i).packageName)) {
				adIndex = i;
			}
		}
		// Not found and last in list both wrap to index 0; with three offers, index 1 moves to 2
		// and index 2 back to 0. The loop has no break, so the last matching package wins.
		if ((adIndex == -1) || (adIndex == (adList.size() - 1))) {
			activity.currentOffer = adList.get(0);
		} else {
			activity.currentOffer = adList.get(adIndex + 1);
		}
		intent.putExtra("data", activity.currentOffer);
		intent.putExtra("adapterType", activity.adapterType);
		activity.startActivity(intent);
		activity.finish();
	}
}
