/*
 * Reacts to three broadcasts: a delayed points tip, a package install and a package removal. After
 * the install and removal cases, and for any other action, it may schedule a throttled push run of
 * AdTaskService. On install, it reads a per-package record from the "Config" preferences, stored
 * under keys made of the package name plus a suffix, and then resets that record. If the install
 * came within two minutes of the recorded time, it launches the app, reports the ad, credits the
 * points and shows a toast or a system dialog. The dialog case also sets an alarm whose broadcast
 * returns here as ACTION_SHOW_TIP a minute later.
 */
package com.torraro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.torraro.download.DownloadType;

import java.io.File;
import java.sql.Date;
import java.util.List;

public class PackageEventReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log(PackageEventReceiver.class,"onReceive:"+intent.getAction());
		// This tip is the alarm set in the install branch below. getRunningTasks(1) gives at most
		// the top task, so the toast appears only while the credited app is in front.
		if ("android.ad.ACTION_SHOW_TIP".equals(intent.getAction())) {
			String pkgName=intent.getStringExtra("pkgName");
			String tips=intent.getStringExtra("tips");
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName top = null;
			List<RunningTaskInfo> list = am.getRunningTasks(1);				
			for (RunningTaskInfo ti : list) {				
				top = ti.topActivity;
				if (top.getPackageName().equals(pkgName)) {				
					Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
				} 
			}
			// Returning here means a tip broadcast never triggers the push scheduling at the end.
			return;
		} else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			SharedPreferences packages = context.getSharedPreferences(
					"applist_" + context.getPackageName(),
					Activity.MODE_PRIVATE);
			// The intent data is a package URI, and its scheme-specific part is the bare package
			// name.
			String pkgName = intent.getData()
					.getEncodedSchemeSpecificPart();
			SharedPreferences.Editor editor = packages.edit();
			editor.putBoolean(pkgName, true);
			editor.commit();
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("Config", Activity.MODE_PRIVATE);
			// With no stored record, the defaults are time 0 and points 0, so the delay check
			// below fails and nothing is credited.
			int adId = sharedPreferences.getInt(pkgName + "_id", 0);
			int type = sharedPreferences.getInt(pkgName + "_type",
					DownloadType.Normal.getValue());
			long recordTime = sharedPreferences.getLong(pkgName + "_t", 0);
			int points = sharedPreferences.getInt(pkgName + "_p", 0);
			int notifyId = sharedPreferences.getInt(pkgName + "_n", 0);
			String fileName = sharedPreferences.getString(pkgName + "_f", pkgName
					+ ".apk");
			String message = sharedPreferences.getString(pkgName + "_m", "");
			String memo=sharedPreferences.getString(pkgName+"_memo","");
			int apkType=sharedPreferences.getInt(pkgName+"_apkType",-1);
			SharedPreferences.Editor editor2 = sharedPreferences.edit();
			// The numeric fields are zeroed so that a later reinstall cannot be credited a second
			// time. message, memo and apkType are written back unchanged, so they survive the
			// reset.
			editor2.putInt(pkgName + "_id", 0);
			editor2.putInt(pkgName + "_type", 0);
			editor2.putLong(pkgName + "_t", 0);
			editor2.putInt(pkgName + "_p", 0);
			editor2.putInt(pkgName + "_n", 0);
			editor2.putString(pkgName + "_f", pkgName + ".apk");
			editor2.putString(pkgName + "_m", message);
			editor2.putString(pkgName+"_memo", memo);
			editor2.putInt(pkgName+"_apkType",apkType);
			editor2.commit();
			long currentTime = System.currentTimeMillis();
			long delay = currentTime - recordTime;
			Logger.log(context.getPackageName()+" " + intent.getAction() + ":" + pkgName + " time:"
					+ delay + " points:" + points + " notificationID:" + notifyId
					+" message:"+message+" id"+adId+" type:"+type);
			// The window is 0 to 120000 ms. For example, a record saved 30000 ms before the
			// install passes, while a record time of 0 gives a delay equal to the epoch
			// milliseconds and fails.
			if (delay > 0 && delay < 120000) {
				NetUtils.launchPackage(context, pkgName);
				// Only ads with a positive id and a type other than Normal are reported, in mode
				// 6.
				if(adId > 0 && type != DownloadType.Normal.getValue()){
					Intent intent2 = new Intent(context, AdTaskService.class);
					intent2.putExtra("mode", 6);
					intent2.putExtra("adId", adId);
					intent2.putExtra("type", type);
					context.startService(intent2);
				}
				
				if (points > 0) {
					AppInfo appInfo = new AppInfo();
					appInfo.packageName = pkgName;
	                appInfo.createdDate = new Date(System.currentTimeMillis());
	                appInfo.modifiedDate = new Date(System.currentTimeMillis());
	                appInfo.signStatus = 0;
	                appInfo.memo=memo;
	                appInfo.apkType=apkType;
	                AdManager.getInstance(context).getAdCache(context).saveSign(appInfo);
					// An empty message gives just a toast. Otherwise the dialog text depends on
					// whether the message contains "注册".
					if (TextUtils.isEmpty(message)) {
						Toast.makeText(context, "获得" + points + "积分", Toast.LENGTH_SHORT)
								.show();
					} else {
						Builder builder = new Builder(context);
						if (!TextUtils.isEmpty(message))
						{
							if (message.contains("注册"))
								builder.setMessage("注册并体验3分钟即可获得积分，隔天签到还额外送积分哦，期间请勿卸载");
							else
								builder.setMessage("免费体验3分钟即可获得积分，隔天签到还额外送积分哦，期间请勿卸载");
						}
						builder.setPositiveButton("确定", null);
						AlertDialog dialog = builder.create();
						// TYPE_SYSTEM_ALERT is set because a receiver has no activity window to
						// attach a dialog to.
						dialog.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						dialog.show();
						AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent i2 = new Intent("android.ad.ACTION_SHOW_TIP");
						i2.putExtra("pkgName", pkgName);
						i2.putExtra("tips", "获得" + points + "积分");
						// Request code 0 with FLAG_CANCEL_CURRENT means a newer install replaces
						// any tip still pending.
						PendingIntent pi=PendingIntent.getBroadcast(context, 0, i2,PendingIntent.FLAG_CANCEL_CURRENT);
						am.set(AlarmManager.RTC, currentTime+60000, pi);
					}
					// The points are added on both the toast path and the dialog path.
					ConfigStore.getInstance(context).add(points);
				}

				if (!android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED))
					// no external storage, so remove the apk file from the cache dir
					new File(context.getCacheDir(), fileName).delete();
			}
			// The notification is cancelled even outside the window. notifyId is 0 when there was
			// no record.
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notifyId);
		}else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
			// EXTRA_REPLACING is true for updates, so only a real uninstall drops the stored sign
			// entry.
			if(!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
				String pkg=intent.getData().getEncodedSchemeSpecificPart();
				AdCache cache=AdManager.getInstance(context).getAdCache(context);
				cache.database.deleteSign(pkg);
			}
		}
		
		long currentTime=System.currentTimeMillis();
		long lastPushTime=AdManager.getInstance(context).getLastPushTime();
		long delta=currentTime-lastPushTime;
		long interval=AdManager.getInstance(context).getPushInterval();
		long pushDelay=AdManager.getInstance(context).getPushDelay();
		Logger.log("push trigger:"+intent.getAction()+" "+currentTime+" "+interval+" "+pushDelay);
		// This throttles the push. For example, with an interval of 3600000 and a last push
		// 1000000 ms ago, nothing is scheduled.
		if(delta<interval)
			return;
		// The timestamp is saved before scheduling, so further broadcasts within the interval stop
		// at the check above.
		AdManager.getInstance(context).setLastPushTime(currentTime);
		
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i2 = new Intent(context, AdTaskService.class);
		i2.putExtra("mode", 0);
		// pushTrigger is 1 for an install, 2 for a connectivity change and 0 for any other action.
		int pushTrigger=0;
		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
			pushTrigger=1;
		else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
			pushTrigger=2;
		i2.putExtra("pushTrigger", pushTrigger);		
		// Request code 0 with FLAG_CANCEL_CURRENT keeps a single pending push, which fires
		// pushDelay ms from now.
		PendingIntent pi = PendingIntent.getService(context, 0, i2,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC, currentTime + pushDelay, pi);
	}	
}
