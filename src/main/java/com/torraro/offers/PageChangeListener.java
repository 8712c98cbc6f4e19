/*
 * Keeps the three tab headers in step with the ViewPager. Selecting page 0, 1 or 2 marks the
 * matching one of tabFirst, tabSecond and tabThird as selected and clears the other two. The
 * scroll callbacks only log.
 */
package com.torraro.offers;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;

final class PageChangeListener implements OnPageChangeListener {
	final RecommendWallPage host;
	
	PageChangeListener(RecommendWallPage host) {
		this.host = host;
	}
	
	@Override  
    public final void onPageScrollStateChanged(int state) {           
		Log.d("cecek", "onPageScrollStateChanged - " + state);
    }
    
    @Override  
    public final void onPageScrolled(int position, float positionOffset,  
            int positionOffsetPixels) {
    	Log.d("cece", "onPageScrolled - " + position);
    }  
 
    @Override  
    public final void onPageSelected(int position) {
    	Log.d("k", "onPageSelected - " + position);
		// Any position other than 0, 1 or 2 leaves all tab states unchanged.
		if (position == 0) {
			host.tabFirst.setSelected(true);
			host.tabSecond.setSelected(false);
			host.tabThird.setSelected(false);
		} else if (position == 1) {
			host.tabSecond.setSelected(true);
			host.tabFirst.setSelected(false);
			host.tabThird.setSelected(false);
		} else if (position == 2) {
			host.tabThird.setSelected(true);
			host.tabFirst.setSelected(false);
			host.tabSecond.setSelected(false);
		}
	}
}
