package com.torvatia.fontsize;

import android.os.Environment;

final class StoragePaths {
	static String rootDir = Environment.getExternalStorageDirectory().getPath();
}
