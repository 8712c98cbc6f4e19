/*
 * Starts the ad fetch. In state 0 it passes the AdManager singleton and the weakly referenced
 * context to AdManager.startFetchAds; any other state does nothing. WorkerThread runs it once its
 * looper is ready.
 */
package com.torraro;

import android.content.Context;

import java.lang.ref.WeakReference;

final class InitTask implements Runnable {
	final AdManager owner;
	private Context context;
	private WeakReference contextRef;
	private int state;
	
	public InitTask(AdManager owner, Context ctx) {
		this.owner = owner;
		this.context = ctx;
		this.contextRef = new WeakReference(ctx);
		this.state = 0;
	}
	
	public void run() {
		switch( state ) {
			case 0:
				AdManager.startFetchAds(AdManager.getInstance(this.context), (Context) this.contextRef.get());
				break;
			default:
		}
	}
}
