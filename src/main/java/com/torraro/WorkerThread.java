/*
 * Background HandlerThread that runs its InitTask once, on its own thread, as soon as its looper
 * is prepared.
 */
package com.torraro;

import android.os.HandlerThread;

final class WorkerThread extends HandlerThread {
	final AdManager owner;

	WorkerThread(AdManager adManager, String name, InitTask task) {
		super(name);
		owner = adManager;
		mTask = task;
	}

	final InitTask mTask;
	
	@Override
	protected final void onLooperPrepared() {

		super.onLooperPrepared();

		mTask.run();
	}
}
