package com.torraro;

import android.os.HandlerThread;

final class WorkerThread extends HandlerThread {
	final AdManager2 owner;

	WorkerThread(AdManager2 adManager2, String name, InitTask task) {
		super(name);
		owner = adManager2;
		mTask = task;
	}

	final InitTask mTask;
	
	@Override
	protected final void onLooperPrepared() {

		super.onLooperPrepared();

		mTask.run();
	}
}
