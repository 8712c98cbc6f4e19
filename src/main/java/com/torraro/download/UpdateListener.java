/*
 * Single no-argument callback that NotifyHandler invokes after throttling.
 */
package com.torraro.download;

public interface UpdateListener {
	public void onUpdate();
}
