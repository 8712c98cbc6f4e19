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
import android.widget.Toast;

import com.torraro.AdInfo;
import com.torraro.AdManager;
import com.torraro.AppInfo;
import com.torraro.ConfigStore;
import com.torraro.Logger;
import com.torraro.NetUtils;
import com.torraro.OfferResponseParser;
import com.torraro.download.DownloadManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 积分墙: 全部、软件(sortOrder 1)、游戏(sortOrder 2)三页，全部页顶部是签到的应用
 */
public class PointsWallPage extends OfferPage implements View.OnClickListener {
	private ViewPager pager;
	private OfferPagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	private List pageViews;

	TextView tabFirst;
	TextView tabSecond;
	TextView tabThird;

	ListView allList;
	ListView type1List;
	ListView type2List;

	OfferListAdapter allAdapter;
	OfferListAdapter type1Adapter;
	OfferListAdapter type2Adapter;

	// 下一个应用按钮按列表顺序取下一个
	static ArrayList<AdInfo> allOffers = new ArrayList<AdInfo>();
	static ArrayList<AdInfo> type1Offers = new ArrayList<AdInfo>();
	static ArrayList<AdInfo> type2Offers = new ArrayList<AdInfo>();

	private OffersLoadTask loadTask;

	private Button backButton;
	private TextView headTitle;
	TextView pointsText;
	private Object lock = new Object();

	boolean scrolling = false;
	ProgressBar loadingBar;
	boolean loaded = false;

	public PointsWallPage(Activity activity) {
		super(activity);
	}

	final void startLoad() {
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		this.loadTask = new OffersLoadTask(this);
		this.loadTask.execute();
	}

	static void showRetryDialog(PointsWallPage wall) {
		AlertDialog.Builder builder = new AlertDialog.Builder(wall.activity);
		builder.setTitle("提示");
		builder.setMessage("获取列表数据失败，请重试!");
		builder.setPositiveButton("重试", new ReloadClickListener(wall));
		builder.setNegativeButton("取消", new FinishClickListener(wall));
		builder.show();
	}

	final void showToast(String text) {
		Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onUpdate() {
		Iterator itr = DownloadManager.getInstance(this.activity).getTasks().keySet().iterator();
		while (itr.hasNext()) {
			String packageName = (String) itr.next();

			OfferItemView itemView = (OfferItemView) this.allList.findViewWithTag(packageName);
			if (itemView != null)
				itemView.refresh();

			itemView = (OfferItemView) this.type1List.findViewWithTag(packageName);
			if (itemView != null)
				itemView.refresh();

			itemView = (OfferItemView) this.type2List.findViewWithTag(packageName);
			if (itemView != null)
				itemView.refresh();
		}
	}

	@Override
	public final void initPage() {
		this.setContentLayout(this.resolveId("rent_wall_offer_layout", "layout"));

		this.tabFirst = (TextView) this.findViewById(this.resolveId("btn_title_f", "id"));
		this.tabSecond = (TextView) this.findViewById(this.resolveId("btn_title_s", "id"));
		this.tabThird = (TextView) this.findViewByTag("btn_title_t");
		this.tabFirst.setOnClickListener(this);
		this.tabSecond.setOnClickListener(this);
		this.tabThird.setOnClickListener(this);

		this.tabFirst.setSelected(true);

		this.pageViews = new ArrayList();

		this.inflater = this.activity.getLayoutInflater();

		int layoutId = resolveId("rent_wall_offer_content_layout", "layout");
		View pageFirst = this.inflater.inflate(layoutId, null);
		View pageSecond = this.inflater.inflate(layoutId, null);
		View pageThird = this.inflater.inflate(layoutId, null);

		this.pageViews.add(pageFirst);
		this.pageViews.add(pageSecond);
		this.pageViews.add(pageThird);

		this.pagerAdapter = new OfferPagerAdapter(this.pageViews);
		this.pager = (ViewPager) this.findViewByTag("viewpagerLayout");
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setCurrentItem(0);

		this.loadingBar = (ProgressBar) this.findViewByTag("loadingBar");

		this.allList = (ListView) pageFirst.findViewWithTag("appList");
		this.allAdapter = new OfferListAdapter(this, this.activity, 0);
		this.allList.setAdapter(this.allAdapter);

		this.type1List = (ListView) pageSecond.findViewWithTag("appList");
		this.type1Adapter = new OfferListAdapter(this, this.activity, 1);
		this.type1List.setAdapter(this.type1Adapter);

		this.type2List = (ListView) pageThird.findViewWithTag("appList");
		this.type2Adapter = new OfferListAdapter(this, this.activity, 2);
		this.type2List.setAdapter(this.type2Adapter);

		this.pager.setOnPageChangeListener(new TabPageChangeListener(this));

		this.backButton = (Button) this.findViewByTag("btnBack");
		this.headTitle = (TextView) this.findViewByTag("txtHeadTitle");
		this.headTitle.setText("免费赚取积分");
		this.pointsText = (TextView) this.findViewByTag("txtPoints");
		this.pointsText.setVisibility(View.VISIBLE);
		this.findViewByTag("ivGold").setVisibility(View.VISIBLE);
		this.backButton.setOnClickListener(this);
		ConfigStore.getInstance(this.activity).queryCount(new TotalCountListener(this));

		this.reloadOffers();

		this.startLoad();
	}

	@Override
	public final void refresh() {
		if (allAdapter != null)
			allAdapter.notifyDataSetChanged();

		if (type1Adapter != null)
			type1Adapter.notifyDataSetChanged();

		if (type2Adapter != null)
			type2Adapter.notifyDataSetChanged();
	}

	@Override
	public final void onPageResume() {
		// 安装或签到后回到这里，刷新积分和列表
		ConfigStore.getInstance(this.activity).queryCount(new OfferCountListener(this));
		this.checkInstalled();
	}

	@Override
	public final void onPageDestroy() {
		if (this.loadTask != null && !this.loadTask.isCancelled()) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
	}

	/**
	 * Fills the lists from the saved offers file.
	 */
	final void reloadOffers() {
		synchronized (lock) {
			try {
				FileInputStream fis = new FileInputStream(activity.getFileStreamPath("wall_offers.json"));
				String response = NetUtils.readStream(fis);
				try {
					fis.close();
				} catch (IOException e) {
				}
				if (!TextUtils.isEmpty(response)) {
					OfferResponseParser parser = new OfferResponseParser();
					parser.parse(this.activity, response);
					if (parser.ads != null && parser.ads.size() > 0) {
						Logger.info(PointsWallPage.class, "loadAdsFromCacheFile:" + parser.ads.size());
						allOffers.clear();
						type1Offers.clear();
						type2Offers.clear();
						for (AdInfo adInfo : parser.ads) {
							if (adInfo == null || !isOfferVisible(adInfo))
								continue;
							allOffers.add(adInfo);
							if (adInfo.sortOrder == 1)
								type1Offers.add(adInfo);
							else if (adInfo.sortOrder == 2)
								type2Offers.add(adInfo);
						}
						checkInstalled();
						loaded = true;
						return;
					}
				}
			} catch (FileNotFoundException e) {
			}
		}
		loaded = false;
		loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the lists: the sign rows on top of the first page, then the
	 * offers in the order of adInfoComparator (installed ones last).
	 */
	final void checkInstalled() {
		Collections.sort(allOffers, adInfoComparator);
		Collections.sort(type1Offers, adInfoComparator);
		Collections.sort(type2Offers, adInfoComparator);

		allAdapter.setNotifyOnChange(false);
		allAdapter.clear();
		type1Adapter.setNotifyOnChange(false);
		type1Adapter.clear();
		type2Adapter.setNotifyOnChange(false);
		type2Adapter.clear();

		List<AppInfo> signs = AdManager.getInstance(this.activity).getAdCache(this.activity).getRecentSigns();
		for (AppInfo sign : signs) {
			if (sign.loadAppDetails(this.activity))
				allAdapter.addSignOffer(sign);
		}
		for (AdInfo adInfo : allOffers)
			allAdapter.addAppOffer(adInfo);
		for (AdInfo adInfo : type1Offers)
			type1Adapter.addAppOffer(adInfo);
		for (AdInfo adInfo : type2Offers)
			type2Adapter.addAppOffer(adInfo);

		allAdapter.notifyDataSetChanged();
		type1Adapter.notifyDataSetChanged();
		type2Adapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		String btnTag = (String) v.getTag();
		if ("btn_title_f".equals(btnTag)) {
			this.pager.setCurrentItem(0);
		} else if ("btn_title_s".equals(btnTag)) {
			this.pager.setCurrentItem(1);
		} else if ("btn_title_t".equals(btnTag)) {
			this.pager.setCurrentItem(2);
		} else if ("btnBack".equals(btnTag)) {
			this.refresh();
		}
	}
}
