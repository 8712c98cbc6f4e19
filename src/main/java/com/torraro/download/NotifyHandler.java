/*
 * Throttles update callbacks on the handler's thread so bursts of scheduleUpdate calls produce few
 * onUpdate calls.
 */
package com.torraro.download;

import android.os.Handler;
import android.os.Message;

/***
 * 通知更新UI限制频率
 */
public final class NotifyHandler extends Handler {

	private UpdateListener listener;

	private boolean pending = false;

	/**
	 * The first call posts after 100 ms; calls while that message waits only set pending, which
	 * adds one more update 1200 ms after delivery.
	 */
	public final void scheduleUpdate() {
		if (hasMessages(0)) {
			pending = true;
		} else {
			sendEmptyMessageDelayed(0, 100);
		}
	}

	public final void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if (message.what == 0) {
			if (pending) {
				pending = false;
				sendEmptyMessageDelayed(0, 1200);
			}
			if (listener != null) {
				listener.onUpdate();
			}
		}
	}

}
