/*
 * Exposes one native method from a library loaded when the class initializes.
 */
package com.obribex.catchuninstallself;

public class UninstallObserver {
	static {
		// Runs once at class load, so startWork is bound before any call.
		System.loadLibrary("observer");
	}
	public static native String startWork(String packagename, String url_str, int sdk_int);
}
