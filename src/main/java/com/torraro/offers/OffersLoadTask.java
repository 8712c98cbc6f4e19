/*
 * Background fetch of the wall's offer list. onPreExecute shows the loading bar only if nothing
 * has been loaded yet. doInBackground writes the response to a temp file, parses it, and when the
 * response holds at least one ad moves the file to wall_offers.json and stores adVer2 as the
 * cached wall offer version. onPostExecute hides the bar and either reloads the offers or, when
 * the fetch failed before anything was loaded, shows the retry dialog; a failed refresh after an
 * earlier load stays silent.
 */
package com.torraro.offers;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.torraro.AdCache;
import com.torraro.AdManager;
import com.torraro.ConfigManager;
import com.torraro.Logger;
import com.torraro.NetUtils;
import com.torraro.OfferResponseParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

final class OffersLoadTask extends AsyncTask {
	final PointsWallPage wall;

	OffersLoadTask(PointsWallPage wall) {
		super();
		this.wall = wall;
	}

	protected final Object doInBackground(Object[] params) {
		return this.downloadOffers();
	}

	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;

		super.onPostExecute(success);
		// A cancelled task leaves the page untouched.
		if (!this.isCancelled()) {
			this.wall.loadingBar.setVisibility(View.GONE);

			if (success)
				this.wall.reloadOffers();
			else if (!this.wall.loaded)
				PointsWallPage.showRetryDialog(this.wall);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		this.wall.loadingBar.setVisibility(this.wall.loaded ? View.GONE : View.VISIBLE);
	}

	private Boolean downloadOffers() {
		// Without an ads id or a network connection the task fails at once.
		if (TextUtils.isEmpty(NetUtils.getAdsId(this.wall.activity)))
			return false;
		if (!NetUtils.isNetworkAvailable(this.wall.activity))
			return false;

		String uriFormat = ConfigManager.getInstance(this.wall.getAppContext()).offersUrl;
		// The format is filled with the ads id, the literal 1, the cached wall offer version and
		// the app id, in that order, so the URL template's placeholders must match these four.
		String url = String.format(uriFormat,
				NetUtils.getAdsId(this.wall.activity),
				"1",
				AdManager.getInstance(this.wall.activity).getAdCache(this.wall.activity).getWallOfferVersion(),
				NetUtils.getAppId(this.wall.activity));

		Logger.verbose("offerId:" + AdManager.getInstance(this.wall.activity).getAdCache(this.wall.activity).getWallOfferVersion());

		HttpEntity entity = NetUtils.fetchWithRetry(this.wall.activity, url + "&sdk_version=rentcey3.0.2_R");
		if (entity != null) {
			// The body goes to a temp file first, so wall_offers.json is only replaced by a
			// response that parses into at least one ad.
			File tempFile = new File(this.wall.activity.getCacheDir(), "wall_offers_temp.json");

			try {
				FileOutputStream fos = new FileOutputStream(tempFile);

				InputStream is = entity.getContent();
				byte buf[] = new byte[1024]; // 1k buffer
				while (true) {
					int len = is.read(buf, 0, buf.length);
					if (len == -1)
						break;

					fos.write(buf, 0, len);
				}

				fos.flush();
				fos.close();
				is.close();

				FileInputStream fis = new FileInputStream(tempFile);
				String response = NetUtils.readStream(fis);
				fis.close();

				if (!TextUtils.isEmpty(response)) {
					Logger.info("offer ad:" + response);

					OfferResponseParser parser = new OfferResponseParser();
					parser.parse(this.wall.activity, response);
					// A parse failure shows a toast only in debug builds, and the toast is posted
					// to the UI thread because this code runs in the background. The ad check
					// below runs either way.
					if (!parser.success && AdManager.isDebugBuild())
						this.wall.activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(wall.activity, "解析数据出错", Toast.LENGTH_LONG).show();
							}
						});

					if (parser.ads != null && parser.ads.size() > 0) {
						Logger.info("offer ad updated adVer:" + parser.adVer + " adVer2:" + parser.adVer2 + " size:" + parser.ads.size());
						// The new version is saved only when the move succeeds.
						if (NetUtils.moveFile(wall.activity.getFileStreamPath("wall_offers.json"), tempFile)) {
							AdCache adCache = AdManager.getInstance(this.wall.getAppContext()).getAdCache(this.wall.getAppContext());
							int version = parser.adVer2;
							// The version is written to preferences and also set on
							// adCache.cachedVersion, so the in-memory cache matches what was
							// saved.
							SharedPreferences.Editor editor = adCache.preferences.edit();
							editor.putInt("versionWallOffer", version);
							editor.commit();
							adCache.cachedVersion = version;
							return true;
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached on a null entity, an empty body, an empty ad list, a failed move or an I/O
		// error.
		return false;
	}
}
