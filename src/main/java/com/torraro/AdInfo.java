/*
 * Serializable holder for one ad, filled by loadAds or the offer parser and stored by saveAds;
 * toString prints five of its fields.
 */
package com.torraro;

import java.io.Serializable;

public class AdInfo implements Serializable {
	public String packageName;
	public String title;
	public String link;
	public String logo;
	public String memo;
	public String bannerUrl;
	public int adId;
	public String apkUrl;
	public String source;
	public String apkPath;
	public int sortOrder;
	public int netType = 111;

	public Integer point = Integer.valueOf(0);
	public String tag;
	public String actionUrl;
	public String caption;

	public String label;

	@Override
	public String toString() {
		return "AdInfo [packageName=" + packageName + ", title=" + title
				+ ", link=" + link + ", memo=" + memo + ", logo=" + logo + "]";
	}

}
