/*
 * Pages offers into the full offer list ten at a time as the user reaches the end, and tells the
 * owning page whether a scroll is in progress. onScroll only records that the last row came into
 * view; the paging waits until scrolling stops, then copies the next slice of owner.allOffers into
 * owner.allAdapter, or drops the footer view once nothing is left.
 */
package com.torraro.offers;

import android.widget.AbsListView;

final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	final RecommendWallPage owner;

	/**
	 * Set when the last row is seen and cleared when the next idle state consumes it, so each
	 * arrival at the end loads one page.
	 */
	boolean atBottom;

	LoadMoreScrollListener(RecommendWallPage owner) {
		this.owner = owner;
		atBottom = false;
	}

	@Override
	public final void onScroll(AbsListView view, int age, int total, int count) {
		if (view.getLastVisiblePosition() == (view.getCount() - 1))
			this.atBottom = true;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			this.owner.scrolling = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (this.owner.scrolling)
				this.owner.scrolling = false;
			if (atBottom) {
				this.atBottom = false;
				int befCount = owner.allAdapter.getCount();
				int count = owner.allOffers.size();
				if(befCount<count){
					// Caps a page at ten: with 5 rows shown and 23 offers loaded, 18 remain, so
					// rows 5 to 14 are added.
					int fcount=count-befCount>10?10:count-befCount;
					for (int i = 0; i < fcount; i++)
						owner.allAdapter.add(owner.allOffers.get(i+befCount));
					owner.allAdapter.notifyDataSetChanged();
				}else{
					// The adapter already holds every offer, so the loading footer is removed.
					owner.allList.removeFooterView(owner.footerView);
				}
			} else
				owner.allAdapter.notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			this.owner.scrolling = true;
			break;
		}
	}
}
