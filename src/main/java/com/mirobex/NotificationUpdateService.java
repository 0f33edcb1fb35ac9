/*
 * Keeps an ongoing notification showing the battery level, voltage and temperature while the
 * service is started. onStartCommand registers a receiver for battery broadcasts. Each broadcast
 * that reports a battery as present rebuilds the notification through showNotification under one
 * fixed id, replacing the previous one. onDestroy cancels that notification and unregisters the
 * receiver registered in onStartCommand.
 */
package com.mirobex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

public class NotificationUpdateService extends Service {

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	private int notificationId = 12475;

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {

			boolean present = intent.getBooleanExtra("present", false);

			String technology = intent.getStringExtra("technology");
			int scale = intent.getIntExtra("scale", -1);
			int rawlevel = intent.getIntExtra("level", -1);
			int voltage = intent.getIntExtra("voltage", 0);
			int temperature = intent.getIntExtra("temperature", 0);

			// temperature is reported in tenths of a degree
			float temp = temperature / 10f;

			Bundle extras = intent.getExtras();
			Log.i("BatteryLevel", extras.toString());

			if (present) {
				int level;
				if (rawlevel >= 0 && scale > 0) {
					// Same percentage as in the activity: level 45 on scale 50 gives 90, and a
					// missing level or scale gives 0.
					level = (rawlevel * 100) / scale;
				} else {
					level = 0;
				}

				String message = "";

				message += "Battery Level: " + level + "%\n";
				message += "Technology: " + technology + "\n";
				message += "Voltage: " + voltage + "\n";
				message += "Temperature: " + temperature + "\n";

				// The title gets the level as bare digits, which also select the small icon. For
				// example, voltage 4200 and temperature 312 give "4200 mV | 31.2 °C".
				showNotification(String.valueOf(level), String.valueOf(voltage)
						+ " mV | " + String.valueOf(temp) + " °C");

			} else {
				// The notification is not updated in this case, so the last one stays shown.
				Toast.makeText(getApplicationContext(), "Battery not present!",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	private void registerBatteryReceiver() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(this.batteryReceiver, ifilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		this.registerBatteryReceiver();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds a fresh notification on each call; notify with the same id replaces the one shown,
	 * and setOngoing keeps it from being swiped away.
	 */
	private void showNotification(String level, String description) {

		Bitmap bm = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.mipmap.ic_launcher);
		this.notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		this.notificationBuilder.setContentTitle("Battery Level " + level + "%");
		this.notificationBuilder.setContentText(description);
		this.notificationBuilder.setLargeIcon(bm);
		this.notificationBuilder.setOngoing(true);

		// The small icon is looked up by name, so level 90 needs a drawable named image_90;
		// getIdentifier returns 0 when no such resource exists.
		int drawableId = getResources().getIdentifier("image_" + level,
				"drawable", getPackageName());
		this.notificationBuilder.setSmallIcon(drawableId);

		// fall back to the app itself when no battery usage screen exists
		Intent i = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		PackageManager manager = getPackageManager();
		ResolveInfo info = manager.resolveActivity(i, 0);
		if (info == null) {
			i = new Intent(getApplicationContext(), MainActivity.class);
		}
		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its intent
		// on each update.
		PendingIntent pi = PendingIntent.getActivity(this, 1, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		this.notificationBuilder.setContentIntent(pi);
		this.notificationManager.notify(this.notificationId,
				this.notificationBuilder.build());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.stopNotification();
	}

	private void stopNotification() {
		// Only showNotification sets the manager, so it stays null if no broadcast reporting a
		// present battery has arrived.
		if (this.notificationManager != null) {
			this.notificationManager.cancel(this.notificationId);
		}
		this.unregisterReceiver(this.batteryReceiver);
	}

}
