/*
 * Drives MainActivity under Robolectric with fake battery-change intents, stepping the paused main
 * looper to run posted and delayed work, then checks its views, started services, dialogs and
 * ratePref preferences. The ad stubs answer only through the main looper, so screen changes tied
 * to ads appear once the looper is idled or its clock advanced. Preferences written in one launch
 * are still there for later launches within the same test.
 */
package com.mirobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Extras use BatteryManager's key names; voltage and temperature are fixed, temperature in
	 * tenths of a degree, so 325 always reads 32.5 °C. NotificationUpdateServiceTest reuses this
	 * builder.
	 */
	static Intent battery(boolean present, int level, int scale, int plugged, int health, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", present)
				.putExtra("technology", "Li-ion").putExtra("plugged", plugged).putExtra("scale", scale)
				.putExtra("health", health).putExtra("status", status).putExtra("level", level)
				.putExtra("voltage", 4012).putExtra("temperature", 325);
	}

	/**
	 * Asserts that the manifest's launcher entry is MainActivity, then runs the full
	 * create-to-visible lifecycle on a new instance.
	 */
	private static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage("com.mirobex");
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs tasks already due without advancing the clock; sendBroadcast deliveries and the stubs'
	 * ad callbacks only happen after this.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ratePref", Context.MODE_PRIVATE);
	}

	@Test
	public void launchShowsBatteryDetails() {
		// Sent sticky, so the receiver gets it as soon as it registers; plugged 2, health 2 and
		// status 2 are BatteryManager's USB, good and charging codes.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(true, 57, 100, 2, 2, 2));
		MainActivity activity = launch();
		assertEquals("57 %", text(activity, R.id.txtBatteryLevel));
		assertEquals("Li-ion", text(activity, R.id.txtBatteryTechnology));
		assertEquals("USB Port", text(activity, R.id.txtBatteryPowerSource));
		assertEquals("Good", text(activity, R.id.txtBatteryHealth));
		assertEquals("Charging", text(activity, R.id.txtBatteryStatus));
		assertEquals("4012 mV", text(activity, R.id.txtBatteryVoltage));
		assertEquals("32.5 °C", text(activity, R.id.txtBatteryTemperature));
	}

	@Test
	public void batteryRules() {
		MainActivity activity = launch();
		// Scale -1 must give 0 % instead of a quotient; plugged 1 is AC; health 9 and status 9 are
		// outside the known codes.
		activity.sendBroadcast(battery(true, 57, -1, 1, 9, 9));
		idle();
		assertEquals("0 %", text(activity, R.id.txtBatteryLevel));
		assertEquals("AC Charger", text(activity, R.id.txtBatteryPowerSource));
		assertEquals("Unknown", text(activity, R.id.txtBatteryHealth));
		assertEquals("Unknown", text(activity, R.id.txtBatteryStatus));
		// 3 * 100 / 4 = 75 %; plugged 0 means no charger; status 5 is full.
		activity.sendBroadcast(battery(true, 3, 4, 0, 2, 5));
		idle();
		assertEquals("75 %", text(activity, R.id.txtBatteryLevel));
		assertEquals("Battery", text(activity, R.id.txtBatteryPowerSource));
		// Present false must skip the whole update: status 3 would read discharging, yet all
		// fields keep 75 %, Battery and Full.
		activity.sendBroadcast(battery(false, 10, 100, 2, 3, 3));
		idle();
		assertEquals("75 %", text(activity, R.id.txtBatteryLevel));
		assertEquals("Battery", text(activity, R.id.txtBatteryPowerSource));
		assertEquals("Full", text(activity, R.id.txtBatteryStatus));
	}

	@Test
	public void interstitialClosedLeadsToMainScreen() {
		// Only onCreate runs, so the loading layout is checked before any ad callback.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		View loading = controller.get().findViewById(R.id.layoutLoading);
		View main = controller.get().findViewById(R.id.layoutMain);
		assertEquals(View.VISIBLE, loading.getVisibility());
		controller.start().resume().visible();
		assertEquals(View.GONE, loading.getVisibility());
		// The main layout must stay hidden at 400 ms and show by 500 ms, so its delay lies in that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.GONE, main.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, main.getVisibility());
	}

	@Test
	public void bannerShowsOneSecondAfterLaunch() {
		View adView = launch().findViewById(R.id.adView);
		// Hidden at 900 ms and shown by 1000 ms, so the banner's delay lies between them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(View.GONE, adView.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	public void notificationSwitchStartsAndStopsService() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Switch batterySwitch = launch().findViewById(R.id.switch_battery);
		// The listener runs synchronously; ShadowApplication queues started and stopped service
		// intents, and each getNext call removes one.
		batterySwitch.setChecked(true);
		assertEquals(NotificationUpdateService.class.getName(),
				app.getNextStartedService().getComponent().getClassName());
		assertTrue(prefs().getBoolean("isNotification", false));
		batterySwitch.setChecked(false);
		assertEquals(NotificationUpdateService.class.getName(),
				app.getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs().getBoolean("isNotification", true));

		// With the preference already true, a relaunch must show the switch checked yet record no
		// start or stop.
		prefs().edit().putBoolean("isNotification", true).commit();
		batterySwitch = launch().findViewById(R.id.switch_battery);
		assertTrue(batterySwitch.isChecked());
		assertNull(app.getNextStartedService());
		assertNull(app.getNextStoppedService());
	}

	/** Presses Back and, when the rate prompt shows, answers it with the given button. */
	private static AlertDialog answerBack(MainActivity activity, int button) {
		// Clearing the record makes a null result mean this press showed no dialog; idling runs
		// work the button handler posted.
		ShadowAlertDialog.reset();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
			dialog.getButton(button).performClick();
			idle();
		}
		return dialog;
	}

	@Test
	public void backAsksForRating() {
		MainActivity activity = launch();
		// Neutral finishes but leaves isRate unset or true, so the prompt returns on the next
		// launch.
		assertNotNull(answerBack(activity, DialogInterface.BUTTON_NEUTRAL));
		assertTrue(activity.isFinishing());
		assertTrue(prefs().getBoolean("isRate", true));

		// Positive opens the store page through a market URI and stores isRate false.
		answerBack(launch(), DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.mirobex", market.getDataString());
		assertFalse(prefs().getBoolean("isRate", true));

		// Resets the flag; Negative then finishes and stores isRate false.
		prefs().edit().putBoolean("isRate", true).commit();
		activity = launch();
		assertNotNull(answerBack(activity, DialogInterface.BUTTON_NEGATIVE));
		assertTrue(activity.isFinishing());
		assertFalse(prefs().getBoolean("isRate", true));

		// With isRate false, Back finishes at once without a prompt.
		activity = launch();
		assertNull(answerBack(activity, DialogInterface.BUTTON_NEGATIVE));
		assertTrue(activity.isFinishing());
	}
}
