package com.torraro;

import android.content.Context;
import android.content.SharedPreferences;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AdCache {
		public SharedPreferences preferences;
		public int cachedVersion;
		AdCacheDatabase database;
		
		public AdCache(Context context) {
			this.preferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
			this.cachedVersion = preferences.getInt("version", -1);
			this.cachedVersion = preferences.getInt("versionWallOffer", -1);
			database = new AdCacheDatabase(context);
		}

		public final int getVersion() {
			cachedVersion = preferences.getInt("version", -1);
			return cachedVersion;
		}

		public final int saveSign(AppInfo si) {
			return database.saveSign(si);
		}

		public final int getWallOfferVersion() {
			cachedVersion = preferences.getInt("versionWallOffer", -1);
			return cachedVersion;
		}

		public final List<AppInfo> getRecentSigns() {
			List<AppInfo> recentSigns = new ArrayList<AppInfo>();
			Date date = new Date(System.currentTimeMillis());
			Iterator<AppInfo> iterator = database.loadSigns().iterator();
			do {
				if (!iterator.hasNext())
					return recentSigns;
				AppInfo si = iterator.next();
				if (si.signStatus >= 3)
					continue;
				if (NetUtils.daysBetween(date, si.modifiedDate) < 2)
					recentSigns.add(si);
			} while (true);
		}
	
}
