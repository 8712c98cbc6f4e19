package com.torraro;

/**
 * 积分总数的回调
 */
public interface CountCallback {
	void onCount(int total);
}
