/*
 * Holds one app record that is filled in two steps. fillFromCursor copies the stored columns from
 * a database row: package name, logo URL, the two timestamps, sign status, memo and APK type.
 * loadAppDetails then uses that package name to look up the installed app's label and icon. Both
 * methods report success as a boolean instead of throwing.
 */
package com.torraro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.sql.Date;

public final class AppInfo {
	public Drawable icon;
	public String appLabel;
	public String packageName;
	public String logoUrl;
	public Date createdDate;
	public Date modifiedDate;
	public int signStatus;
	public String memo;
	public int apkType;
	
	/**
	 * Returns false when the package is not installed or any lookup fails, and leaves the label
	 * and icon as they were.
	 */
	public final boolean loadAppDetails(Context context) {
		try {
			PackageInfo p = context.getPackageManager().getPackageInfo(packageName, 0);
			appLabel = context.getPackageManager().getApplicationLabel(p.applicationInfo).toString();
			icon = p.applicationInfo.loadIcon(context.getPackageManager());
			return true;
		} catch (Exception e) {
		}

		return false;
	}
	
	/**
	 * The cursor must already be positioned on a row. A null cursor or any read failure returns
	 * false, and fields set before the failure keep their new values.
	 */
	public final boolean fillFromCursor(Cursor c) {
		if (c != null) {
			try {
				packageName = c.getString(c.getColumnIndex("pkg"));
				logoUrl = c.getString(c.getColumnIndex("logo"));
				createdDate = new Date(c.getLong(c.getColumnIndex("date")));
				modifiedDate = new Date(c.getLong(c.getColumnIndex("date2")));
				signStatus = c.getInt(c.getColumnIndex("sign"));
				memo = c.getString(c.getColumnIndex("memo"));
				apkType = c.getInt(c.getColumnIndex("apkType"));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(e.getMessage());
			}
		}

		return false;
	}

}
