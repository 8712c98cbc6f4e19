/*
 * Font-size screen where a seek bar and plus/minus buttons preview a scale from 0.30 to 2.30 by
 * resizing the activity's own text views, while apply and reset push the value through
 * FontScaleWriter and then read the system font_scale setting back. fontScale is the shared state:
 * loadFontScale, adjustFontScale and onProgressChanged keep it and the seek bar in step through
 * progress = round(scale × 100) − 30, and applyFontSize renders it against base sizes measured
 * once in onCreate. The value is also kept in default shared preferences, which pre-API-14 devices
 * use to restore it. Recommendation icons and an update check run only when the ad manager and
 * FeatureGate allow them.
 */
package com.torvatia.fontsize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.torraro.AdInfo;
import com.torraro.AdManager;
import com.torraro.imageloader.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public class MainActivity extends Activity implements OnClickListener, OnSeekBarChangeListener {

	/**
	 * Scale currently shown, where 1.0 is normal size; seek bar progress p maps to (p + 30) / 100,
	 * so progress 70 is 1.00.
	 */
	float fontScale = 1.0f;
	/**
	 * Label and button pixel sizes at scale 1.0; onCreate replaces both defaults with the measured
	 * size divided by fontScale.
	 */
	private float baseTextSize = 40;
	private float baseButtonSize = 51;
	private TextView sizeLabel;
	private SeekBar seekBar;
	private NumberFormat scaleFormat = new DecimalFormat("0.00");
	/**
	 * Ads shown in the three recommendation slots; a slot stays null when its logo was not cached
	 * at startup, and clicks on a null slot do nothing.
	 */
	AdInfo[] selectedItems = new AdInfo[3];
	private boolean recommendEnabled = false;
	/**
	 * Read from the lastCheckUpdate preference; saveLastCheckUpdate writes that key without
	 * updating this field.
	 */
	long lastUpdateCheck = 0;
	ActivityHelper helper = new ActivityHelper(this);
	private ConfigChangeReceiver configReceiver = null;
	/**
	 * Time of the latest scale change, refreshed by every applyFontSize call as well as by apply,
	 * reset and the pre-API-14 restore.
	 */
	Long lastChangeTime = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.umeng.a.a.c(this);

		setContentView(R$layout.activity_main);		
		
		lastUpdateCheck = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastCheckUpdate", 0);

		Button btnApply = (Button) findViewById(R$id.apply);
		btnApply.setOnClickListener(this);
		findViewById(R$id.reset).setOnClickListener(this);
		
		if(AdManager.getInstance(this).isShowAd()) {
			findViewById(R$id.recommend).setVisibility(View.VISIBLE);
			findViewById(R$id.recommend).setOnClickListener(this);
		}

		findViewById(R$id.icons1).setOnClickListener(this);
		findViewById(R$id.icons2).setOnClickListener(this);
		findViewById(R$id.icons3).setOnClickListener(this);
		
		Button btMinus = (Button) findViewById(R$id.minus);
		Button btAdd = (Button) findViewById(R$id.add);
		// 24 dp in pixels, e.g. 48 px at density 2.0; setCompoundDrawables uses the bounds a
		// drawable already has, so they are set first.
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		Drawable dra1 = getResources().getDrawable(R$drawable.add);
		dra1.setBounds(0, 0, size, size);
		btAdd.setCompoundDrawables(dra1, null, null, null);
		Drawable dra2 = getResources().getDrawable(R$drawable.minus);
		dra2.setBounds(0, 0, size, size);
		btMinus.setCompoundDrawables(dra2, null, null, null);
		btAdd.setOnClickListener(this);
		btMinus.setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R$id.seekbar);
		seekBar.setMax(200);
		sizeLabel = (TextView) findViewById(R$id.show);
		// Runs before the listener is attached, so setProgress here does not call
		// onProgressChanged.
		loadFontScale();

		seekBar.setOnSeekBarChangeListener(this);

		// Recommendations need both the ad manager's flag and FeatureGate, whereas the recommend
		// button above checks only the ad flag.
		recommendEnabled = AdManager.getInstance(this).isShowAd();
		if (!FeatureGate.isEnabled(this, false)) {
			recommendEnabled = false;
		}

		if (recommendEnabled) {
			TextView label1 = (TextView) findViewById(R$id.label1);
			TextView label2 = (TextView) findViewById(R$id.label2);
			TextView label3 = (TextView) findViewById(R$id.label3);

			List<AdInfo> items = AdManager.getInstance(this).getAvailableAds();
			ImageLoader loader = AdManager.getInstance(this)
					.getImageCache();
			Bitmap bitmap;
			Random r = new Random();
			// Each slot picks a random remaining ad; a cached logo is shown at once, otherwise the
			// logo is requested from the loader with a callback object that receives the ad.
			if (items.size() > 0) {
				AdInfo ad = items.get(r.nextInt(items.size()));
				bitmap = loader.getCachedBitmap(ad.logo);
				if (bitmap != null) {
					((ImageView) findViewById(R$id.icon1))
							.setImageBitmap(bitmap);
					label1.setText(ad.caption);
					selectedItems[0] = ad;
				} else {
					loader.loadBitmap(ad.logo, 0, new FirstRecommendLoader(
							this, ad));
				}

				// Removing the picked ad keeps the next slot from repeating it; if the list
				// rejects removal, the exception is swallowed and a later slot may pick the same
				// ad.
				try {
					items.remove(ad);
				} catch (Exception e) {
				}
			}

			if (items.size() > 0) {
				AdInfo ad = items.get(r.nextInt(items.size()));
				bitmap = loader.getCachedBitmap(ad.logo);
				if (bitmap != null) {
					((ImageView) findViewById(R$id.icon2))
							.setImageBitmap(bitmap);
					label2.setText(ad.caption);

					selectedItems[1] = ad;
				} else {
					loader.loadBitmap(ad.logo, 0, new SecondRecommendLoader(
							this, ad));
				}

				try {
					items.remove(ad);
				} catch (Exception e) {
				}
			}

			if (items.size() > 0) {
				AdInfo ad = items.get(r.nextInt(items.size()));
				bitmap = loader.getCachedBitmap(ad.logo);
				if (bitmap != null) {
					((ImageView) findViewById(R$id.icon3))
							.setImageBitmap(bitmap);
					label3.setText(ad.caption);
					selectedItems[2] = ad;
				} else {
					loader.loadBitmap(ad.logo, 0, new ThirdRecommendLoader(
							this, ad));
				}

				try {
					items.remove(ad);
				} catch (Exception e) {
				}
			}
		}

		// Before API 14, watch configuration changes and restore the saved scale
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.configReceiver = new ConfigChangeReceiver(this);
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_CONFIGURATION_CHANGED);
			this.registerReceiver(this.configReceiver, intentFilter);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// The saved preference wins over the system value; both are compared as two-decimal
			// strings so float noise such as 1.2500001 against 1.25 does not count as a change,
			// and on a real difference the saved value is written back.
			float realScale = prefs.getFloat("font_scale", 1);
			if (!this.scaleFormat.format(realScale).equals(
					this.scaleFormat.format(fontScale))) {
				fontScale = realScale;
				FontScaleWriter.write(this, fontScale);
				this.loadFontScale();
				this.saveFontScale();

				this.lastChangeTime = System.currentTimeMillis();
			}

		}

		// Base sizes at scale 1.0
		baseTextSize = sizeLabel.getTextSize() / fontScale;
		// Example: a button measured at 45 px under scale 1.5 yields a base of 30 px, so
		// previewing 2.00 later sets it to 60 px.
		baseButtonSize = btnApply.getTextSize() / fontScale;
		this.applyFontSize(null);

		// Gated by FeatureGate alone, not by the ad manager's flag.
		if (FeatureGate.isEnabled(this, false)) {
			UpdateCheckCallback updateCallback = new UpdateCheckCallback(this);
			AdManager.getInstance(this)
					.checkUpdate(this, updateCallback);
		}
	}

	/**
	 * Static hooks like this one let other classes in the package call private methods on a given
	 * activity.
	 */
	static void refreshFontSize(MainActivity activity) {
		activity.applyFontSize(null);
	}

	/**
	 * Applies the current scale to every text view under the given view,
	 * or under the main layout when the view is null.
	 * 
	 * @param v
	 */
	private void applyFontSize(View v) {
		
		// Refreshed on every call, including the recursive calls made for nested layouts.
		lastChangeTime = System.currentTimeMillis();
		// Only the starting view is ever pushed; nested LinearLayout and RelativeLayout children
		// are handled by recursion, so the loop body runs once per call.
		Stack<View> stack = new Stack<View>();
		if (v == null) {
			stack.add(findViewById(R$id.main));
		} else {
			stack.add(v);
		}

		while (!stack.isEmpty()) {
			v = stack.pop();

			// Views that are neither text views nor these two layout types, such as images or
			// other containers, are skipped along with their children.
			if (v instanceof LinearLayout) {
				LinearLayout l = (LinearLayout) v;

				int count = l.getChildCount();
				for (int i = 0; i < count; ++i) {
					View v2 = l.getChildAt(i);
					// Button is tested before TextView because a Button is also a TextView and
					// would otherwise get the label base size.
					if (v2 instanceof Button) {
						((TextView) v2).setTextSize(TypedValue.COMPLEX_UNIT_PX,
								baseButtonSize * fontScale);
					} else if (v2 instanceof TextView) {
						((TextView) v2).setTextSize(TypedValue.COMPLEX_UNIT_PX,
								baseTextSize * fontScale);
					} else if (v2 instanceof LinearLayout) {
						applyFontSize(v2);
					} else if (v2 instanceof RelativeLayout) {
						applyFontSize(v2);
					}
				}
			}else if (v instanceof TextView) {
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						baseTextSize *fontScale);
			}  else if (v instanceof RelativeLayout) {
				RelativeLayout l = (RelativeLayout) v;

				int count = l.getChildCount();
				for (int i = 0; i < count; ++i) {
					View v2 = l.getChildAt(i);

					// Inside a RelativeLayout, buttons pass this TextView test and get the label
					// base size; only the minus and add buttons keep their size.
					if (v2 instanceof TextView) {
						if (v2.getId() == R$id.minus
								|| v2.getId() == R$id.add) {
							// do nothing;
						} else {
							((TextView) v2).setTextSize(
									TypedValue.COMPLEX_UNIT_PX, baseTextSize
											* fontScale);
						}
					} else if (v2 instanceof LinearLayout) {
						applyFontSize(v2);
					} else if (v2 instanceof RelativeLayout) {
						applyFontSize(v2);
					}
				}
			}
		}
	}

	/**
	 * Сохранение настроек{@code fontScale}
	 */
	private void saveFontScale() {
		// commit writes synchronously, under the same font_scale key that the pre-API-14 restore
		// in onCreate reads.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();

		editor.putFloat("font_scale", fontScale);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		AdManager.getInstance(this).schedulePush();
		// The receiver is registered only on pre-API-14 devices, so unregistering is guarded by
		// the null check.
		if (configReceiver != null) {
			this.unregisterReceiver(configReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R$id.apply:
			// Apply writes the previewed scale, then reloads it so that fontScale, the seek bar
			// and the saved preference all take the value the system setting now holds.
			lastChangeTime = System.currentTimeMillis();
			
			FontScaleWriter.write(this,
					fontScale);

			this.loadFontScale();
			saveFontScale();
			showToast("保存字体大小成功");

			applyFontSize(null);
			break;

		case R$id.reset:
			fontScale = 1.0f;

			lastChangeTime = System.currentTimeMillis();
			
			FontScaleWriter.write(this,
					fontScale);

			// Unlike apply, reset saves 1.0 to preferences before reloading from the system
			// setting.
			saveFontScale();
			this.loadFontScale();
			showToast("还原默认设置成功");
			applyFontSize(null);
			break;

		case R$id.minus:
			adjustFontScale(true);
			break;

		case R$id.add:
			adjustFontScale(false);
			break;

		case R$id.recommend:
			AdManager.getInstance(this).openPointsPage(this, false);
			break;
		case R$id.icons1:
			if (recommendEnabled && selectedItems[0] != null) {
				AdManager.getInstance(this)
						.showCustomAd(selectedItems[0]);
			}

			break;
		case R$id.icons2:
			if (recommendEnabled && selectedItems[1] != null) {
				AdManager.getInstance(this)
						.showCustomAd(selectedItems[1]);
			}

			break;
		case R$id.icons3:
			if (recommendEnabled && selectedItems[2] != null) {
				AdManager.getInstance(this)
						.showCustomAd(selectedItems[2]);
			}
			break;

		}
	}

	/**
	 * Steps by 0.01 and clamps to 0.30–2.30; e.g. pressing minus at 0.30 gives progress −1, which
	 * is clamped to 0 with scale 0.3.
	 */
	private void adjustFontScale(boolean minus) {
		if (minus) {
			fontScale -= 0.01f;
		} else
			fontScale += 0.01f;

		int progress = Math.round(fontScale * 100) - 30;
		if (progress < 0) {
			progress = 0;
			fontScale = 0.3f;
		}

		if (progress > 200) {
			progress = 200;
			fontScale = 2.3f;
		}

		// When progress changes, setProgress calls onProgressChanged, which resets fontScale to
		// exactly (progress + 30) / 100, removing drift from repeated 0.01 steps; applyFontSize
		// then runs a second time here.
		seekBar.setProgress(progress);
		applyFontSize(null);
	}

	private void loadFontScale() {
		ContentResolver cr = getContentResolver();
		// Reads the system-wide font_scale setting, falling back to 1.0 when it is absent.
		fontScale = android.provider.Settings.System.getFloat(cr, "font_scale",
				1.0f);
		// Only the seek bar position is clamped, e.g. a system value of 2.50 shows progress 200;
		// fontScale keeps 2.50 unless setProgress fires onProgressChanged, which replaces it with
		// 2.30.
		int progress = Math.round(fontScale * 100) - 30;
		if (progress < 0) {
			progress = 0;
		}

		if (progress > 200) {
			progress = 200;
		}

		seekBar.setProgress(progress);
		this.updateSizeLabel();
	}

	private void updateSizeLabel() {
		sizeLabel.setText("大小:" + this.scaleFormat.format(fontScale));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Inverse of the progress formula: progress 0 gives 0.30 and progress 200 gives 2.30.
		fontScale = (progress + 30) / 100f;
		if (fontScale < 0.1f) {
			fontScale = 0.1f;
		}

		updateSizeLabel();
		applyFontSize(null);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a.b(this);
	}

	@Override
	protected void onPause() {
		com.umeng.a.a.a(this);
		super.onPause();
	}

	static void showMessage(MainActivity activity, String message) {
		activity.showToast(message);
	}

	/**
	 * Null messages are dropped without showing a toast.
	 */
	private void showToast(String message) {
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	static void showUpdateDialog(MainActivity activity, String version, String notes, String link) {
		View view = LayoutInflater.from(activity).inflate(R$layout.update_detected, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("有新版本:" + version);
		builder.setView(view);
		TextView descView = (TextView) view.findViewById(R$id.ud_desc);
		CheckBox noAutoBox = (CheckBox) view.findViewById(R$id.ud_noauto);
		// Caps the notes at 44% of display height, e.g. 563 px on a 1280 px display, and the
		// movement method makes them scrollable.
		descView.setMaxHeight(activity.getWindowManager().getDefaultDisplay().getHeight() * 44 / 100);
		descView.setMovementMethod(new ScrollingMovementMethod());
		// Newlines become <br/> because Html.fromHtml treats raw newlines as plain whitespace;
		// notes must not be null here.
		descView.setText(Html.fromHtml(notes.replaceAll("\n", "<br/>")));
		((TextView) view.findViewById(R$id.ud_link)).setText(link);
		builder.setNegativeButton("关闭", new UpdateDismissListener(activity, noAutoBox));
		builder.setPositiveButton("立即更新", new UpdateConfirmListener(activity, link, noAutoBox));
		builder.show();
	}

	/**
	 * Written synchronously with commit, under the key onCreate reads into lastUpdateCheck.
	 */
	static void saveLastCheckUpdate(MainActivity activity, long time) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("lastCheckUpdate", time).commit();
	}
}
