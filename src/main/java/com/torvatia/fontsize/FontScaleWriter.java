package com.torvatia.fontsize;

import android.content.Context;
import android.provider.Settings;

/**
 * 写入系统字体缩放设置 font_scale
 */
final class FontScaleWriter {

	static void write(Context context, float scale) {
		Settings.System.putFloat(context.getContentResolver(), "font_scale", scale);
	}
}
