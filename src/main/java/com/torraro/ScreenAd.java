/*
 * Parses one screen ad from JSON into the fields inherited from AdInfo plus its own fields. A
 * missing required key is printed, logged and reported through ConfigManager, and the method then
 * returns null; a null object also yields null. confirmRequired is not read from JSON and stays
 * false.
 */
package com.torraro;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenAd extends AdInfo {
	
	public String size;
	public String appName;
	public String appVersion;
	public int screenId;
	public String countLockLink;
	public boolean confirmRequired = false;

	protected ScreenAd() {
	}

	public static ScreenAd fromJson(Context context, JSONObject ads) {
		if (ads != null) {
			ScreenAd screenAd = new ScreenAd();
			
			try {
				screenAd.screenId = ads.getInt("screenId");
				screenAd.adId = ads.getInt("screenAdvId");
				screenAd.title = ads.getString("title");
				screenAd.packageName = ads.getString("appPackage");
				screenAd.link = ads.getString("countLink");
				if (ads.has("countLockLink")) {
					screenAd.countLockLink = ads.getString("countLockLink");
				}
				else {
					// Without countLockLink, the lock link is the count link with "&type=1"
					// appended, so "...?id=5" becomes "...?id=5&type=1".
					screenAd.countLockLink = ads.getString("countLink") + "&type=1";
				}
				screenAd.logo = ads.getString("showPicture");
				screenAd.appName = ads.getString("appName");
				screenAd.size = ads.getString("size");
				screenAd.appVersion = ads.getString("appVer");
				screenAd.netType = ads.getInt("netType");
				return screenAd;

			} catch (JSONException e) {
				e.printStackTrace();
				Logger.d(e.getMessage());
				ConfigManager.getInstance(context).reportError(e.getMessage());
			}
		}
		return null;
	}
	
}
