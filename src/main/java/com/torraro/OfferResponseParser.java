package com.torraro;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析广告列表的响应
 */
public final class OfferResponseParser {
	public boolean success;
	public int adVer;
	public int adVer2;
	public List<AdInfo> ads;

	public void parse(Context context, String json) {
		try {
			JSONObject response = new JSONObject(json);
			success = response.optBoolean("success", true);
			adVer = response.optInt("adVer");
			adVer2 = response.optInt("adVer2");
			List<AdInfo> list = new ArrayList<AdInfo>();
			JSONArray array = response.optJSONArray("ads");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					AdInfo ad = new AdInfo();
					ad.adId = item.getInt("advId");
					ad.packageName = item.getString("appPackage");
					ad.title = item.getString("title");
					ad.caption = item.optString("caption", ad.title);
					ad.link = item.getString("countLink");
					ad.logo = item.getString("showPicture");
					ad.memo = item.optString("memo");
					ad.point = Integer.valueOf(item.optInt("point"));
					ad.sortOrder = item.optInt("sortOrder");
					ad.tag = item.optString("tag");
					ad.netType = item.optInt("netType", 111);
					list.add(ad);
				}
			}
			ads = list;
		} catch (JSONException e) {
			success = false;
			Logger.d(e.getMessage());
			ConfigManager.getInstance(context).reportError(e.getMessage());
		}
	}
}
