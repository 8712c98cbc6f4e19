/*
 * Lists download kinds, each tied to a fixed code from 1 to 8 returned by getValue.
 */
package com.torraro.download;

public enum DownloadType {
	Normal(1), Genter(2), Recommend(3), AppOffer(4), Push(5), Custom(6), Screen(7), Lock(8);

	private DownloadType(int value) {
		this.value = value;
	}

	private int value;

	public final int getValue() {
		return value;
	}

}
