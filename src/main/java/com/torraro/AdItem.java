package com.torraro;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 推送广告
 */
public final class AdItem implements Serializable {
	public int id;
	public String packageName;
	public String title;
	public String displayName;
	public String link;
	public String iconUrl;
	public String leftImageUrl;
	public String rightImageUrl;
	public String versionName;
	public Integer versionCode = Integer.valueOf(0);
	public String sizeText;
	public String memo;
	public String detail;
	public String md5;
	public boolean playSound;
	public int openType;

	public static AdItem fromJson(JSONObject ad) {
		AdItem item = new AdItem();
		item.id = ad.optInt("id");
		item.packageName = ad.optString("appPackage");
		item.title = ad.optString("title");
		item.displayName = ad.optString("displayName", item.title);
		item.link = ad.optString("countLink");
		item.iconUrl = ad.optString("showPicture");
		item.leftImageUrl = ad.optString("leftPicture");
		item.rightImageUrl = ad.optString("rightPicture");
		item.versionName = ad.optString("appVer");
		item.versionCode = Integer.valueOf(ad.optInt("versionCode"));
		item.sizeText = ad.optString("size");
		item.memo = ad.optString("memo");
		item.detail = ad.optString("detail");
		item.md5 = ad.optString("md5");
		item.playSound = ad.optBoolean("playSound");
		item.openType = ad.optInt("openType");
		return item;
	}
}
