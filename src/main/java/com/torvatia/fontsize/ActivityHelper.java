package com.torvatia.fontsize;

final class ActivityHelper {
	final MainActivity activity;

	ActivityHelper(MainActivity activity) {
		this.activity = activity;
	}
}
