/*
 * Pages the second list in batches of up to ten. onScroll flags when the last row is visible, and
 * once scrolling stops the next offers from host.otherOffers are appended to host.otherAdapter.
 * host.scrolling tracks whether the list is moving.
 */
package com.torraro.offers;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

final class SecondListScrollListener implements OnScrollListener {
	final RecommendWallPage host;
	
	SecondListScrollListener(RecommendWallPage host) {
		this.host = host;
	}
	
	/**
	 * Set by onScroll and cleared only when an idle state consumes it.
	 */
	boolean atListEnd = false;
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			atListEnd = true;
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			host.scrolling = false;
			if (atListEnd) {
				atListEnd = false;
				int oldCount = host.otherAdapter.getCount();
				int newCount = host.otherOffers.size();
				if (oldCount < newCount) {
					// The batch is capped at ten: with 25 shown and 30 available, 5 are added;
					// with 5 shown and 30 available, 10 are added.
					int extraNum = newCount - oldCount > 10 ? 10 : newCount - oldCount;
					for (int i = 0; i < extraNum; i++) {
						host.otherAdapter.add(host.otherOffers.get(oldCount + i));
					}
					host.otherAdapter.notifyDataSetChanged();
				} else {
					// Once nothing is left to add, the footer view is removed from the list.
					host.otherList.removeFooterView(host.otherFooterView);
				}
			} else {
				host.otherAdapter.notifyDataSetChanged();
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			host.scrolling = true;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			host.scrolling = true;
			break;
		default:
			break;
		}
	}
}
