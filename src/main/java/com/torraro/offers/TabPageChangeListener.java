/*
 * Keeps the three wall tabs in step with the pager. When a page is selected, its tab is marked
 * selected and the other two are cleared; the scroll callbacks only log.
 */
package com.torraro.offers;

import android.support.v4.view.ViewPager;
import android.util.Log;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	final PointsWallPage wall;

	TabPageChangeListener(PointsWallPage wall) {
		this.wall = wall;
	}

	public final void onPageScrollStateChanged(int state) {
		Log.d("cecek", "onPageScrollStateChanged - " + state);
	}

	public final void onPageScrolled(int position, float offset, int offsetPx) {
		Log.d("cece", "onPageScrolled - " + position);
	}

	public final void onPageSelected(int selectedPage) {
		Log.d("k", "onPageSelected - " + selectedPage);
		// A page outside 0 to 2 changes no tab.
		if (selectedPage == 0) {
			wall.tabFirst.setSelected(true);
			wall.tabSecond.setSelected(false);
			wall.tabThird.setSelected(false);
		} else if (selectedPage == 1) {
			wall.tabSecond.setSelected(true);
			wall.tabFirst.setSelected(false);
			wall.tabThird.setSelected(false);
		} else if (selectedPage == 2) {
			wall.tabThird.setSelected(true);
			wall.tabFirst.setSelected(false);
			wall.tabSecond.setSelected(false);
		}
	}
}
