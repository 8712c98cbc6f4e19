package com.torvatia.fontsize;

import android.content.Context;

import com.torraro.NetUtils;

/**
 * 推荐图标和检查更新都要联网: 有网络连接时打开, 否则取 fallback
 */
final class FeatureGate {

	static boolean isEnabled(Context context, boolean fallback) {
		return NetUtils.isNetworkAvailable(context) || fallback;
	}
}
