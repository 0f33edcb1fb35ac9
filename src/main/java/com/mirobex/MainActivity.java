/*
 * Shows the device's battery state and runs the start-up ad flow, the rating prompt on back press
 * and the switch for the battery notification. onCreate binds the text views, registers a receiver
 * for battery broadcasts and restores the switch from the "ratePref" preferences. The receiver
 * turns the intent extras into display strings through the describe helpers. The interstitial
 * listener decides when the main layout appears: once the ad closes or fails to load, the loading
 * layout is hidden and the main layout is shown half a second later. The same preferences hold the
 * rating flag read on back press, and the receiver is unregistered in onDestroy.
 */
package com.mirobex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends Activity {

	private String logTag = "Battery";
	private boolean interstitialPending = true;
	private InterstitialAd interstitialAd;
	private LinearLayout mainLayout;
	private FrameLayout loadingLayout;
	TextView healthView;
	TextView levelView;
	TextView powerSourceView;
	TextView statusView;
	TextView technologyView;
	TextView temperatureView;
	TextView voltageView;
	private int notificationId = 12475;
	private SharedPreferences preferences;
	/**
	 * Editor shared by the switch and the rating dialog; each write is followed by commit(), which
	 * stores the value synchronously before the activity may finish.
	 */
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Called with the "plugged" extra, which the receiver defaults to -1, so a missing extra also
	 * yields the initial value.
	 */
	private String describePluggedSource(int source) {
		String result = "Battery";
		// Values not listed here are shown as "Battery".
		switch (source) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			result = "AC Charger";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			result = "USB Port";
			break;
		}
		return result;
	}

	/**
	 * Runs one second after onCreate, from the Handler posted there. The AdView keeps the
	 * visibility the layout gives it until onAdLoaded makes it visible, so a failed load leaves it
	 * unchanged.
	 */
	private void setupBannerAd() {
		MobileAds.initialize(getApplicationContext(), getResources().getString(
				R.string.banner_ad_unit_id));
		final AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void logError(String message) {
		Log.e(logTag, message);
	}

	/**
	 * The receiver defaults the health extra to 0; that and any code without a case here, such as
	 * the unknown or cold constants, give "Unknown".
	 */
	private String describeHealth(int health) {
		String result = "Unknown";
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_GOOD:
			result = "Good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			result = "Over Heat";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			result = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			result = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			result = "Failure";
			break;
		}
		return result;
	}

	/**
	 * Starts loading as soon as onCreate runs. The listener set below is the only place that
	 * reveals mainLayout, either after the ad is closed or after loading fails.
	 */
	private void setupInterstitialAd() {
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getResources().getString(
				R.string.interstitial_ad_unit_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(adRequest);
		this.interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// A successful load shows the ad at once; the main layout then waits for
				// onAdClosed.
				showInterstitialIfLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				loadingLayout.setVisibility(View.GONE);

				// Same reveal as after closing, so the screen is not held back when no ad can be
				// loaded.
				showMainLayoutDelayed();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				loadingLayout.setVisibility(View.GONE);

				showMainLayoutDelayed();
			}
		});
	}

	/**
	 * The status extra defaults to 0 in the receiver; that and the unknown-status constant give
	 * "Unknown".
	 */
	private String describeStatus(int status) {
		String result = "Unknown";
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			result = "Charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			result = "Discharging";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			result = "Not Charging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			result = "Full";
			break;
		}
		return result;
	}

	/**
	 * Battery-changed broadcasts are sticky, so registering delivers the current state at once and
	 * the views fill in without waiting for a change.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {

			boolean present = intent.getBooleanExtra("present", false);

			String technology = intent.getStringExtra("technology");
			int plugged = intent.getIntExtra("plugged", -1);
			int scale = intent.getIntExtra("scale", -1);
			int health = intent.getIntExtra("health", 0);
			int status = intent.getIntExtra("status", 0);
			int rawlevel = intent.getIntExtra("level", -1);
			int voltage = intent.getIntExtra("voltage", 0);
			int temperature = intent.getIntExtra("temperature", 0);

			// temperature is reported in tenths of a degree
			float temp = temperature / 10f;

			Bundle extras = intent.getExtras();
			Log.i("BatteryLevel", extras.toString());

			if (present) {
				int level;
				// Level is a percentage of the reported scale: level 45 on scale 50 gives 4500 /
				// 50 = 90. A missing level (-1) or a scale of -1 or 0 gives 0 instead of a
				// negative value or a division by zero.
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				} else {
					level = 0;
				}

				// This text is only written to the error log, together with all extras. Its
				// temperature is the raw tenths value (e.g. 312), while the view below shows temp
				// (31.2).
				String message = "";
				message += "Battery Level: " + level + "%\n";
				message += "Technology: " + technology + "\n";
				message += "Plugged: " + describePluggedSource(plugged) + "\n";
				message += "Health: " + describeHealth(health) + "\n";
				message += "Status: " + describeStatus(status) + "\n";
				message += "Voltage: " + voltage + "\n";
				message += "Temperature: " + temperature + "\n";
				logError(message + "\n\n" + extras.toString());

				healthView.setText(String
						.valueOf(describeHealth(health)));
				levelView.setText(String.valueOf(level) + " %");
				powerSourceView.setText(describePluggedSource(plugged));
				statusView.setText(describeStatus(status));
				technologyView.setText(technology);
				voltageView.setText(String.valueOf(voltage)+" mV");
				temperatureView.setText(String.valueOf(temp) + " °C");

			} else {
				logError("Battery not present!!!");
			}

		}
	};

	/**
	 * Called from the interstitial listener, on both the failure path and the onAdClosed() path.
	 */
	private void showMainLayoutDelayed() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mainLayout.setVisibility(View.VISIBLE);
			}
		}, 500);
	}

	private void showInterstitialIfLoaded() {
		// The null check covers a call made before setupInterstitialAd, and isLoaded prevents
		// showing an ad that has not finished loading.
		if (this.interstitialAd != null) {
			if (this.interstitialAd.isLoaded()) {
				this.interstitialAd.show();
				this.interstitialPending = false;
			}
		}
	}

	/**
	 * Registered in onCreate and removed in onDestroy; unregistering a receiver that is not
	 * registered throws IllegalArgumentException, so the two calls must stay paired.
	 */
	private void registerBatteryReceiver() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(this.batteryReceiver, ifilter);
	}

	private void unregisterBatteryReceiver() {
		unregisterReceiver(this.batteryReceiver);
	}

	@Override
	public void onBackPressed() {
		// isRate defaults to true, so the dialog comes back on every back press until Rate Now or
		// No,Thanks stores false; Later only finishes.
		boolean rate = preferences.getBoolean("isRate", true);
		if (rate) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					MainActivity.this);

			alertDialog.setTitle("Rate this app");
			alertDialog
					.setMessage("If you like my application, would you take a moment to rate it? It won't take more than a minute. Your positive ratings and feedback will help me a lot.\nThanks for your support!");
			alertDialog.setPositiveButton("Rate Now",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The flag is saved before the store page is launched, so the
								// prompt does not return even if the launch throws.
								preferencesEditor.putBoolean("isRate", false);
								preferencesEditor.commit();
								Intent myAppLinkToMarket = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.mirobex"));
								myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(myAppLinkToMarket);
								finish();
							} catch (Exception e) {

							}
						}
					});
			alertDialog.setNegativeButton("No,Thanks",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							preferencesEditor.putBoolean("isRate", false);
							preferencesEditor.commit();
							finish();
						}
					});
			alertDialog.setNeutralButton("Later",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			alertDialog.show();
		} else {
			// Once rating is settled, back behaves as usual.
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The same file also stores isNotification for the switch below.
		preferences = getSharedPreferences("ratePref", MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

		this.mainLayout = findViewById(R.id.layoutMain);
		this.loadingLayout = findViewById(R.id.layoutLoading);

		Switch batterySwitch = findViewById(R.id.switch_battery);
		// battery settings
		healthView = findViewById(R.id.txtBatteryHealth);
		levelView = findViewById(R.id.txtBatteryLevel);
		powerSourceView = findViewById(R.id.txtBatteryPowerSource);
		statusView = findViewById(R.id.txtBatteryStatus);
		technologyView = findViewById(R.id.txtBatteryTechnology);
		temperatureView = findViewById(R.id.txtBatteryTemperature);
		voltageView = findViewById(R.id.txtBatteryVoltage);

		// The views must be bound before this, since the receiver writes to them on its first
		// delivery.
		registerBatteryReceiver();

		boolean preferenceNotification = preferences.getBoolean("isNotification", false);
		// The saved state is restored before the listener is attached, so setting it does not
		// start or stop the service or rewrite the preference.
		batterySwitch
		.setChecked(preferenceNotification);
		batterySwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The preference mirrors the switch so that the next onCreate restores it.
						if (isChecked) {
							startService(new Intent(getApplicationContext(),
									NotificationUpdateService.class));
							preferencesEditor.putBoolean("isNotification", true);
							preferencesEditor.commit();
						} else {
							stopService(new Intent(getApplicationContext(),
									NotificationUpdateService.class));
							preferencesEditor.putBoolean("isNotification", false);
							preferencesEditor.commit();
						}
					}
				});

		// The interstitial starts loading at once, while the banner waits one second below.
		this.setupInterstitialAd();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setupBannerAd();
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		this.unregisterBatteryReceiver();
	}
}
