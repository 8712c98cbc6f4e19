/*
 * Reacts only to screen-off. When the lock switch is on and at least lockInterval ms have passed
 * since the last lock ad, it sets an alarm that starts AdTaskService in mode 9 lockDelay ms later.
 */
package com.torraro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) == false) {
			return;
		}

		if (AdManager.getInstance(context).isLockSwitchOn()) {
			final long TIME_INTERVAL = AdManager.getInstance(context)
					.getLockInterval(); // 触发广告锁屏触发的最小间隔时间
			final long TIME_DELAY = AdManager.getInstance(context)
					.getLockDelay();
			// get current time
			long now = System.currentTimeMillis();
			// check if the ad interval has passed
			if ((now - AdManager.getInstance(context).getLastLockTime()) >= TIME_INTERVAL) {
				AlarmManager mAlarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent newIntent = new Intent(context,
						AdTaskService.class);
				newIntent.putExtra("mode", 9);
				// Request code 0 with FLAG_CANCEL_CURRENT replaces any pending alarm of the same
				// identity, so repeated screen-offs leave one alarm.
				PendingIntent pendingIntent = PendingIntent.getService(context,
						0, newIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				mAlarmManager
						.set(AlarmManager.RTC, now + TIME_DELAY, pendingIntent);
			}
		}
	}

}
