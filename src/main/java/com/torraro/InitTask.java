package com.torraro;

import android.content.Context;

import java.lang.ref.WeakReference;

final class InitTask implements Runnable {
	final AdManager2 owner;
	private Context context;
	private WeakReference contextRef;
	private int state;
	
	public InitTask(AdManager2 owner, Context ctx) {
		this.owner = owner;
		this.context = ctx;
		this.contextRef = new WeakReference(ctx);
		this.state = 0;
	}
	
	public void run() {
		switch( state ) {
			case 0:
				AdManager2.startFetchAds(AdManager2.getInstance(this.context), (Context) this.contextRef.get());
				break;
			default:
		}
	}
}
