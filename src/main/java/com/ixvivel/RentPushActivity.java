package com.ixvivel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torraro.imageloader.ImageCallback;
import com.torraro.download.DownloadManager;
import com.torraro.download.DownloadInfo;
import com.torraro.download.DownloadType;
import com.torraro.AdItem;
import com.torraro.AdManager;
import com.torraro.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RentPushActivity extends Activity implements
		ImageCallback, Runnable {
	AdItem pushData;
	int iconResId;
	private Button closeButton;
	private Button moreButton;
	private View downloadLayout;
	private ImageView iconView;
	private TextView nameView;
	private TextView sizeView;
	private Button download1Button;
	private TextView memoView;
	private TextView detailView;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private Button downloadButton;
	private TextView moveRecommendView;
	private LinearLayout scrollContentLayout;
	Handler refreshHandler;

	private View.OnClickListener itemClickListener = new ItemClickListener(this);
	private View.OnClickListener buttonClickListener = new ButtonClickListener(this);
	private void loadRecommendItems() {
		List<AdItem> items = AdManager.getInstance(this).getRecommendList();
		List<AdItem> realItems = new ArrayList<AdItem>();
		if (items.size() != 0) {
			Iterator<AdItem> it = items.iterator();
			while (it.hasNext()) {
				AdItem recommendItem = it.next();
				if (AdManager.getInstance(this).isPackageInstalled(recommendItem.packageName)) {
					it.remove();
					continue;
				} 
				if (AdManager.getInstance(this).isDownloaded(recommendItem.packageName)) {
					it.remove();
					continue;
				}

				realItems.add(recommendItem);
			}

			if (realItems.size() == 0) {
				moveRecommendView.setVisibility(View.GONE);
			} else {
				for (int i = 0; i < 4 && i < realItems.size(); ++i) {
					AdItem realItem = realItems.get(i);
					View itemLayout = View.inflate(this, this.getResources()
							.getIdentifier("rent_push_recommend_item",
									"layout", this.getPackageName()), null);
					itemLayout.setTag(realItem);
					itemLayout
							.setBackgroundResource(android.R.drawable.list_selector_background);
					itemLayout.setOnClickListener(itemClickListener);

					ImageView iconView = (ImageView) itemLayout.findViewById(this
							.getResources().getIdentifier("android_ad_imgIcon",
									"id", this.getPackageName()));
					TextView nameView = (TextView) itemLayout.findViewById(this
							.getResources().getIdentifier("android_ad_txtName",
									"id", this.getPackageName()));
					TextView memoView = (TextView) itemLayout.findViewById(this
							.getResources().getIdentifier("android_ad_txtMemo",
									"id", this.getPackageName()));

					if (!TextUtils.isEmpty(realItem.iconUrl)) {
						Bitmap bitmap = AdManager.getInstance(this).getImageCache()
								.getCachedBitmap(realItem.iconUrl);
						if (bitmap != null) {
							iconView.setImageBitmap(bitmap);
						} else {
							iconView.setTag(realItem.iconUrl);
							AdManager.getInstance(this).getImageCache()
									.loadBitmap(realItem.iconUrl, 3, this);
						}
					}

					nameView.setText(realItem.title);
					memoView.setText(realItem.memo);

					int colorValue;
					if (i % 2 == 0)
						colorValue = Color.WHITE;
					else
						colorValue = 0xFFEEF2F7;
					itemLayout.setBackgroundColor(colorValue);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					int margin = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
									.getDisplayMetrics());
					layoutParams.setMargins(margin, margin, margin, margin);
					scrollContentLayout.addView(itemLayout, layoutParams);
				}
			}
		}
	}

	@Override
	public final void onImageLoaded(Bitmap bitmap, String url, int type) {
		if (bitmap != null) {
			switch (type) {
			case 0:
				iconView.setImageBitmap(bitmap);
				break;
			case 1:
				leftImageView.setImageBitmap(bitmap);
				if (TextUtils.isEmpty(pushData.rightImageUrl)) {
					rightImageView.setImageBitmap(bitmap);
				}
				break;
			case 2:
				rightImageView.setImageBitmap(bitmap);
				break;
			case 3:
				ImageView imageView = (ImageView) scrollContentLayout
						.findViewWithTag(url);
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				break;
			}
		}
	}

	final void startDownload(AdItem ad) {
		DownloadInfo params;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			params = new DownloadInfo(ad.id, DownloadType.Push, ad.link,
					ad.title, ad.packageName, new File(
							Environment.getExternalStorageDirectory(),
							"download"), ad.versionCode.intValue(), ad.md5,
					null, -1);
		} else {
			params = new DownloadInfo(ad.id, DownloadType.Push, ad.link,
					ad.title, ad.packageName,
					super.getCacheDir(), ad.versionCode.intValue(), ad.md5,
					null, -1);
		}
		DownloadManager.getInstance(this).startDownload(this, params);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(ad.id);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(this.getClass(), "onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏

		setContentView(getResources().getIdentifier("rent_push_layout",
				"layout", getPackageName()));

		pushData = (AdItem) getIntent().getSerializableExtra("data");
		iconResId = getIntent().getIntExtra("iconId",
				android.R.drawable.sym_action_email);
		if (pushData == null) {
			finish();
			return;
		}

		closeButton = (Button) findViewById(getResources().getIdentifier(
				"android_ad_btnClose", "id", getPackageName()));
		moreButton = (Button) findViewById(getResources().getIdentifier(
				"android_ad_btnMore", "id", getPackageName()));
		downloadLayout = findViewById(getResources().getIdentifier(
				"android_ad_downloadLayout", "id", getPackageName()));

		iconView = (ImageView) findViewById(getResources().getIdentifier(
				"android_ad_imgIcon", "id", getPackageName()));
		nameView = (TextView) findViewById(getResources().getIdentifier(
				"android_ad_txtName", "id", getPackageName()));
		sizeView = (TextView) findViewById(getResources().getIdentifier(
				"android_ad_txtSize", "id", getPackageName()));
		download1Button = (Button) findViewById(getResources().getIdentifier(
				"android_ad_btnDownload1", "id", getPackageName()));
		download1Button.getPaint().setFakeBoldText(true);
		memoView = (TextView) findViewById(getResources().getIdentifier(
				"android_ad_txtMemo", "id", getPackageName()));
		detailView = (TextView) findViewById(getResources().getIdentifier(
				"android_ad_txtDetail", "id", getPackageName()));
		leftImageView = (ImageView) findViewById(getResources().getIdentifier(
				"android_ad_leftImage", "id", getPackageName()));
		rightImageView = (ImageView) findViewById(getResources().getIdentifier(
				"android_ad_rightImage", "id", getPackageName()));
		downloadButton = (Button) findViewById(getResources().getIdentifier(
				"android_ad_btnDownload", "id", getPackageName()));
		downloadButton.getPaint().setFakeBoldText(true);
		moveRecommendView = (TextView) findViewById(getResources()
				.getIdentifier("android_ad_moveRecommend", "id",
						getPackageName()));
		moveRecommendView.getPaint().setFakeBoldText(true);
		scrollContentLayout = (LinearLayout) findViewById(getResources()
				.getIdentifier("android_ad_scrollContentLayout", "id",
						getPackageName()));

		if (!TextUtils.isEmpty(pushData.iconUrl)) {
			Bitmap bitmap = AdManager.getInstance(this).getImageCache()
					.getCachedBitmap(pushData.iconUrl);
			if (bitmap != null) {
				iconView.setImageBitmap(bitmap);
			} else {
				iconView.setTag(pushData.iconUrl);
				AdManager.getInstance(this).getImageCache()
						.loadBitmap(pushData.iconUrl, 0, this);
			}
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(pushData.displayName);
		ssb.setSpan(new StyleSpan(Typeface.BOLD) {
			@Override
			public void updateDrawState(TextPaint textpaint) {
				textpaint.setFakeBoldText(true);
				super.updateDrawState(textpaint);
			}

			@Override
			public void updateMeasureState(TextPaint textpaint) {
				textpaint.setFakeBoldText(true);
				super.updateMeasureState(textpaint);
			}
		}, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameView.setText(ssb);
		sizeView.setText("版本:" + pushData.versionName + " 大小:" + pushData.sizeText);
		memoView.setText(pushData.memo);
		detailView.setText(pushData.detail);
		downloadButton.setOnClickListener(buttonClickListener);
		download1Button.setOnClickListener(buttonClickListener);
		downloadLayout.setOnClickListener(buttonClickListener);
		closeButton.setOnClickListener(new CloseClickListener(this));
		moreButton.setOnClickListener(new MoreClickListener(this));

		if (!TextUtils.isEmpty(pushData.leftImageUrl)) {
			Bitmap bitmap = AdManager.getInstance(this).getImageCache()
					.getCachedBitmap(pushData.leftImageUrl);
			if (bitmap != null) {
				leftImageView.setImageBitmap(bitmap);
			} else {
				leftImageView.setTag(pushData.leftImageUrl);
				AdManager.getInstance(this).getImageCache()
						.loadBitmap(pushData.leftImageUrl, 1, this);
			}
		}
		if (!TextUtils.isEmpty(pushData.rightImageUrl)) {
			Bitmap bitmap = AdManager.getInstance(this).getImageCache()
					.getCachedBitmap(pushData.rightImageUrl);
			if (bitmap != null) {
				rightImageView.setImageBitmap(bitmap);
			} else {
				rightImageView.setTag(pushData.rightImageUrl);
				AdManager.getInstance(this).getImageCache()
						.loadBitmap(pushData.rightImageUrl, 2, this);
			}
		}

		loadRecommendItems();

		int iconId = iconResId;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性 
		// 设置图片、显示的文字和时间
		if (iconId == 0) {
			Logger.log(RentPushLogTag.class,
					"can not find rent_push");
		}

		Notification noti = new Notification(iconId, "", System.currentTimeMillis());  
		if (pushData.playSound) {
			noti.defaults = Notification.DEFAULT_SOUND;
		} else {
			noti.defaults = 0;
		}
		noti.icon = iconId;
		
		//在通知栏显示指定的View
		int rent_noti_id = getResources().getIdentifier("rent_noti_layout", "layout", this.getPackageName());
        RemoteViews rv=new RemoteViews(getPackageName(),rent_noti_id);
        int noti_img_id=getResources().getIdentifier("noti_img", "id", this.getPackageName());
        int text_noti_title_id=getResources().getIdentifier("textTitle", "id", this.getPackageName());
        int text_noti_intro_id=getResources().getIdentifier("textIntro", "id", this.getPackageName());

        if(rent_noti_id==0||noti_img_id==0||text_noti_title_id==0||text_noti_intro_id==0){
        	Logger.log(RentPushLogTag.class,
					"can not find rent_noti_layout.xml");
        }

        
        Bitmap bitmap = AdManager.getInstance(this).getImageCache().getCachedBitmap(pushData.iconUrl);
        if (bitmap !=null)
        	rv.setImageViewBitmap(noti_img_id, bitmap);
        else{
        	rv.setImageViewResource(noti_img_id, iconId);
        }

        rv.setTextViewText(text_noti_title_id, pushData.title);
        rv.setTextViewText(text_noti_intro_id, pushData.memo);
		
		//定义通知栏展现的内容信息 
		Intent notificationIntent = new Intent(this, RentPushActivity.class); 
		notificationIntent.putExtra("data", pushData);
		notificationIntent.putExtra("iconId", iconId);
		noti.tickerText = pushData.title;
		noti.contentIntent = PendingIntent.getActivity(this, pushData.id, 
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		noti.contentView = rv;

		noti.flags = 0;
		notificationManager.notify(pushData.id, noti);

		refreshHandler = new Handler();
		refreshHandler.postDelayed(this, 500);
	}

	@Override
	protected final void onDestroy() {
		if (refreshHandler != null) {
			refreshHandler.removeCallbacks(this);
		}
		super.onDestroy();
	}

	// Hides views from com.ijinshan classes placed in the content frame
	@Override
	public final void run() {
		if (getWindow().getDecorView() instanceof FrameLayout) {
			FrameLayout fl = (FrameLayout) getWindow().findViewById(
					android.R.id.content);
			if (fl != null) {
				int len = fl.getChildCount();
				for (int i = 0; i < len; ++i) {
					View view = fl.getChildAt(i);
					String className = view.getClass().getName();
					if (!TextUtils.isEmpty(className)) {
						if (className.lastIndexOf("com.ijinshan") >= 0) {
							view.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
}
