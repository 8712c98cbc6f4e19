/*
 * Shows a three-tab wall of offers, with one ListView per tab hosted in a ViewPager. initPage
 * builds the pages, first fills the lists from the cached file "apprecommend.json" and then starts
 * an OfferAdLoadTask. loadCachedOffers, holding lock, splits the parsed ads into the all, sign and
 * other lists: each adapter gets at most ten entries and the full set goes into a matching array.
 * onUpdate refreshes download rows by package-name tag, and the tab TextViews switch the pager
 * through onClick.
 */
package com.torraro.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torraro.AdInfo;
import com.torraro.Logger;
import com.torraro.NetUtils;
import com.torraro.OfferResponseParser;
import com.torraro.download.DownloadManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RecommendWallPage extends OfferPage implements View.OnClickListener {
	/**
	 * Raw ad list from the last successful cache parse; its entries are read as AdInfo.
	 */
	private List offerList;

	private ViewPager pager;
	private OfferPagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	private List pageViews;

	TextView tabFirst;
	TextView tabSecond;
	TextView tabThird;

	// 第一页
	ListView allList;

	// 第二页
	ListView signList;

	// 第三页
	ListView otherList;

	private int currentPage = 0;

	private View pageFirst = null;
	private View pageSecond = null;
	private View pageThird = null;

	private OfferAdLoadTask refreshTask;

	private Button backButton;
	private TextView headTitle;
	private TextView pointsView;
	OfferAdapter allAdapter;
	OfferAdapter signAdapter;
	OfferAdapter otherAdapter;
	/**
	 * Guards loadCachedOffers so that two calls never clear and refill the adapters and arrays at
	 * the same time.
	 */
	private Object lock = new Object();

	/**
	 * Hold every visible offer per tab, while the adapters show only the first ten of each.
	 */
	ArrayList allOffers = new ArrayList();
	ArrayList signOffers = new ArrayList();
	ArrayList otherOffers = new ArrayList();

	boolean scrolling = false;
	View footerView = null;
	View signFooterView = null;
	View otherFooterView = null;
	ProgressBar loadingBar;
	boolean loaded = false;

	public RecommendWallPage(Activity activity) {
		super(activity);
	}

	/**
	 * Cancels any running load before starting a new one, so that only the newest task is live.
	 */
	final void reloadOffers() {
		if (this.refreshTask != null) {
			this.refreshTask.cancel(true);
			this.refreshTask = null;
		}

		this.refreshTask = new OfferAdLoadTask(this);
		this.refreshTask.execute();
	}

	/**
	 * Static, so the retry and cancel listeners can call it with just the page.
	 */
	static void showRetryDialog(RecommendWallPage page) {
		AlertDialog.Builder builder = new AlertDialog.Builder(page.activity);
		builder.setTitle("提示");
		builder.setMessage("获取列表数据失败，请重试!");
		builder.setPositiveButton("重试", new RetryClickListener(page));
		builder.setNegativeButton("取消", new ExitDialogClickListener(page));
		builder.show();
	}

	@Override
	public final void onUpdate() {
		// The download tasks are keyed by package name, the same string set as the tag on each row
		// view.
		Set keySet = ((AbstractMap) DownloadManager.getInstance(this.activity).getTasks()).keySet();
		Iterator itr = keySet.iterator();

		while (true) {
			if (!itr.hasNext())
				return;

			String packageName = (String) itr.next();

			// findViewWithTag searches only attached views, so only rows on screen are refreshed.
			// The same package is checked in all three lists because one offer can appear in the
			// all tab and in a category tab.
			RecommendItemView itemView = (RecommendItemView) this.allList.findViewWithTag(packageName);
			if (itemView != null)
				itemView.refresh();

			itemView = (RecommendItemView) this.signList.findViewWithTag(packageName);
			if (itemView != null)
				itemView.refresh();

			itemView = (RecommendItemView) this.otherList.findViewWithTag(packageName);
			if (itemView != null)
				itemView.refresh();
		}
	}

	@Override
	public final void initPage() {
		this.setContentLayout(this.resolveId("rent_wall_offer_layout", "layout"));

		this.tabFirst = (TextView) this.findViewById(this.resolveId("btn_title_f", "id"));
		this.tabSecond = (TextView) this.findViewById(this.resolveId("btn_title_s", "id"));
		// onClick compares view tags, so all three tabs must carry the tags "btn_title_f",
		// "btn_title_s" and "btn_title_t", even the two found by id.
		this.tabThird = (TextView) this.findViewByTag("btn_title_t");
		this.tabFirst.setOnClickListener(this);
		this.tabSecond.setOnClickListener(this);
		this.tabThird.setOnClickListener(this);

		this.tabFirst.setSelected(true);

		this.pageViews = new ArrayList();

		this.inflater = this.activity.getLayoutInflater();

		int layoutId = resolveId("rent_wall_offer_content_layout", "layout");
		// One layout is inflated three times so that each page has its own ListView tagged
		// "appList".
		this.pageFirst = this.inflater.inflate(layoutId, null);
		this.pageSecond = this.inflater.inflate(layoutId, null);
		this.pageThird = this.inflater.inflate(layoutId, null);

		this.pageViews.add(this.pageFirst);
		this.pageViews.add(this.pageSecond);
		this.pageViews.add(this.pageThird);

		this.pagerAdapter = new OfferPagerAdapter(this.pageViews);
		this.pager = (ViewPager) this.findViewByTag("viewpagerLayout");
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setCurrentItem(currentPage);

		this.loadingBar = (ProgressBar) this.findViewByTag("loadingBar");

		int footerId = this.resolveId("rent_footer_loading_bar", "layout");
		this.footerView = View.inflate(this.activity, footerId, null);
		this.signFooterView = View.inflate(this.activity, footerId, null);
		this.otherFooterView = View.inflate(this.activity, footerId, null);

		this.allList = (ListView) this.pageFirst.findViewWithTag("appList");
		// Each footer is added before setAdapter, which older ListView versions require, and is
		// made non-selectable.
		this.allList.addFooterView(this.footerView, null, false);
		// The last argument (0, 1 or 2) tells each adapter which tab it serves.
		this.allAdapter = new OfferAdapter(this, this.activity, 0);
		this.allList.setAdapter(this.allAdapter);

		this.signList = (ListView) this.pageSecond.findViewWithTag("appList");
		this.signList.addFooterView(this.signFooterView, null, false);
		this.signAdapter = new OfferAdapter(this, this.activity, 1);
		this.signList.setAdapter(this.signAdapter);

		this.otherList = (ListView) this.pageThird.findViewWithTag("appList");
		this.otherList.addFooterView(this.otherFooterView, null, false);
		this.otherAdapter = new OfferAdapter(this, this.activity, 2);
		this.otherList.setAdapter(this.otherAdapter);

		this.allList.setOnScrollListener(new LoadMoreScrollListener(this));
		this.signList.setOnScrollListener(new FirstListScrollListener(this));
		this.otherList.setOnScrollListener(new SecondListScrollListener(this));
		this.pager.setOnPageChangeListener(new PageChangeListener(this));

		this.backButton = (Button) this.findViewByTag("btnBack");
		this.headTitle = (TextView) this.findViewByTag("txtHeadTitle");
		this.headTitle.setText("免费热门软件推荐");
		this.pointsView = (TextView) this.findViewByTag("txtPoints");
		this.pointsView.setVisibility(View.GONE);
		this.findViewByTag("ivGold").setVisibility(View.INVISIBLE);
		this.backButton.setOnClickListener(new RefreshClickListener(this));

		// Cached offers appear at once, and the network task then refreshes them.
		loadCachedOffers();

		this.reloadOffers();
	}

	@Override
	public final void refresh() {
		// Null checks let refresh run safely before initPage has created the adapters.
		if (allAdapter != null)
			allAdapter.notifyDataSetChanged();

		if (otherAdapter != null)
			otherAdapter.notifyDataSetChanged();

		if (signAdapter != null)
			signAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onPageResume() {
		// Re-reads the cache on resume to pick up a file written while the page was hidden.
		this.loadCachedOffers();
	}

	@Override
	public final void onPageDestroy() {
		if (this.refreshTask != null && !this.refreshTask.isCancelled()) {
			this.refreshTask.cancel(true);
			this.refreshTask = null;
		}
	}

	public final void loadCachedOffers() {
		synchronized (lock) {
			try {
				// If the file is missing from the app's private files directory, the catch leaves
				// the block and the code falls through to the not-loaded state.
				FileInputStream fis = new FileInputStream(activity.getFileStreamPath("apprecommend.json"));
				String response = NetUtils.readStream(fis);
				if (!TextUtils.isEmpty(response)) {
					OfferResponseParser parser = new OfferResponseParser();
					parser.parse(this.activity, response);
					if (parser.ads != null && parser.ads.size() > 0) {
						Logger.info(RecommendWallPage.class, "loadAdsFromCacheFile:" + parser.ads.size());

						//加载完后在这里全部移到其它数组中，再由三个class判断显示什么数据
						offerList = parser.ads;
						// With auto-notify turned off, each clear and add does not redraw the
						// list; the single notifyDataSetChanged after sorting updates the view
						// once.
						allAdapter.setNotifyOnChange(false);
						allAdapter.clear();
						signAdapter.setNotifyOnChange(false);
						signAdapter.clear();
						otherAdapter.setNotifyOnChange(false);
						otherAdapter.clear();
						if(allOffers.size()>0) allOffers.clear();
						if(signOffers.size()>0) signOffers.clear();
						if(otherOffers.size()>0) otherOffers.clear();
						int count=offerList.size();

						for (int i = 0; i < count; i++) {
							AdInfo adInfo=(AdInfo)offerList.get(i);
							if(adInfo==null) continue;
							// Null ads and ads rejected by isOfferVisible go into no list at all.
							if (isOfferVisible(adInfo) == false) {
								continue;
							}
							// Example: 25 visible ads, 12 of them with sortOrder 1, give
							// allAdapter 10 and allOffers 25, and signAdapter 10 and signOffers
							// 12. A sortOrder other than 1 or 2 appears only in the all tab.
							if(allAdapter.getCount()<10)
							allAdapter.add(offerList.get(i));
							allOffers.add(offerList.get(i));
							if (((AdInfo) offerList.get(i)).sortOrder == 1) {
								if(signAdapter.getCount()<10)
								signAdapter.add(offerList.get(i));
								signOffers.add(offerList.get(i));
							} else if (((AdInfo) offerList.get(i)).sortOrder == 2) {
								if(otherAdapter.getCount()<10)
								otherAdapter.add(offerList.get(i));
								otherOffers.add(offerList.get(i));
							}
						}
						allAdapter.sort(adInfoComparator);
						allAdapter.notifyDataSetChanged();
						signAdapter.sort(adInfoComparator);
						signAdapter.notifyDataSetChanged();
						otherAdapter.sort(adInfoComparator);
						otherAdapter.notifyDataSetChanged();
						// A list with ten or fewer offers has nothing more to load, so its loading
						// footer is removed. Exactly 10 offers also removes it.
						if(allOffers.size()<=10){
							allList.removeFooterView(footerView);
						}
						if(signOffers.size()<=10){
							signList.removeFooterView(signFooterView);	
						}
						if(otherOffers.size()<=10){
							otherList.removeFooterView(otherFooterView);
						}
						// Returning here skips the not-loaded branch below.
						loaded = true;
						return;
					}
				}
			} catch (FileNotFoundException e) {
			}
		}
		// Reached when the file is missing, the response is empty or no ads are parsed; the
		// loading bar stays visible until the network task fills the lists.
		loaded = false;
		loadingBar.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		String btnTag = (String) v.getTag();
		// Tags map to pager indices 0, 1 and 2; any other tag is ignored.
		if ("btn_title_f".equals(btnTag)) {
			this.pager.setCurrentItem(0);
		} else if ("btn_title_s".equals(btnTag)) {
			this.pager.setCurrentItem(1);
		} else if ("btn_title_t".equals(btnTag)) {
			this.pager.setCurrentItem(2);
		}
	}

}
