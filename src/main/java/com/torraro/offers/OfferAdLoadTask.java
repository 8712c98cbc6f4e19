/*
 * Downloads the recommend-wall offer list in the background and, on success, has the host reload
 * from the cache. loadAds fills the configured offersUrl template, saves the response to a temp
 * file, reads and parses it, and when ads come back moves the file into apprecommend.json and
 * stores the new version under versionRecommend. The pre and post hooks toggle the host's loading
 * bar. A failed load shows the retry dialog only if the page has never loaded.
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

final class OfferAdLoadTask extends AsyncTask {
	final RecommendWallPage host;
	
	OfferAdLoadTask(RecommendWallPage host) {
		super();
		this.host = host;
	}
	
	/**
	 * Returns false for a missing ads id, no network, no response, empty content, no parsed ads, a
	 * failed move or any caught I/O error. It returns true only after the move succeeds and the
	 * version is saved.
	 */
	private Boolean loadAds() {
		if (TextUtils.isEmpty(NetUtils.getAdsId(host.activity))) {
			return false;
		}
		if (!NetUtils.isNetworkAvailable(host.activity)) {
			return false;
		}
		String webservice_url = ConfigManager.getInstance(host.getAppContext()).offersUrl;
		String adsId = NetUtils.getAdsId(host.activity);
		AdCache adCache = AdManager.getInstance(host.activity).getAdCache(host.activity);
		adCache.cachedVersion = adCache.preferences.getInt("versionRecommend", -1);
		// Format arguments in order: ads id, the fixed "2", the cached version (-1 if none was
		// saved) and the app id.
		String requestUrl = String.format(webservice_url,
				adsId, "2", adCache.cachedVersion, NetUtils.getAppId(host.activity));
		requestUrl += "&sdk_version=offerkit3.0.2_R";
		HttpEntity responseEntity = NetUtils.fetchWithRetry(host.activity, requestUrl);
		if (responseEntity == null) {
			return false;
		}
		File cacheFile = new File(host.activity.getCacheDir(), "apprecommend_temp.json");
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			fos = new FileOutputStream(cacheFile);
			is = responseEntity.getContent();
			// 将网络响应的内容写入文件
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = is.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, length);
			}
			// The output is flushed and closed before the same file is reopened for reading.
			fos.flush();
			fos.close();
			is.close();
			
			is = new FileInputStream(cacheFile);
			String content = NetUtils.readStream(is);
			is.close();
			if (TextUtils.isEmpty(content)) {
				return false;
			}
			Logger.log("offer ad:" + content);
			OfferResponseParser responseParser = new OfferResponseParser();
			responseParser.parse(host.activity, content);
			// A parse failure only shows a toast, posted to the UI thread, in debug builds; the ad
			// count check below still decides the result.
			if (!responseParser.success) {
				if (AdManager.isDebugBuild()) {
					host.activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(host.activity, "解析数据出错", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			if (responseParser.ads != null && responseParser.ads.size() > 0) {
				Logger.log("offer ad updated adVer:" + responseParser.adVer + " adVer2:" + responseParser.adVer2 + " size:" + responseParser.ads.size());
				File file = host.activity.getFileStreamPath("apprecommend.json");
				if (NetUtils.moveFile(file, cacheFile)) {
					AdCache updatedCache = AdManager.getInstance(host.getAppContext()).getAdCache(host.getAppContext());
					// adVer2, not adVer, becomes the stored version, written to preferences and to
					// the in-memory cache together.
					int version = responseParser.adVer2;
					SharedPreferences.Editor editor = updatedCache.preferences.edit();
					editor.putInt("versionRecommend", version);
					editor.commit();
					updatedCache.cachedVersion = version;
					return true;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return loadAds();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			host.loadingBar.setVisibility(View.GONE);
			if ((Boolean) result) {
				host.loadCachedOffers();
			} else {
				// 如果还没有加载过，就绘制错误页面
				if (!host.loaded) {
					RecommendWallPage.showRetryDialog(host);
				}
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// 如果加载过了，就不显示加载提示了
		host.loadingBar.setVisibility(host.loaded ? View.GONE : View.VISIBLE);
	}
}
