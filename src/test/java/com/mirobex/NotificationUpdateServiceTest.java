/*
 * Runs NotificationUpdateService through create, start and destroy under Robolectric, feeding
 * battery intents built by MainActivityTest.battery and idling the main looper so each is
 * delivered. It checks that the service posts one ongoing notification, updates it in place on
 * later broadcasts, shows a toast when the battery is absent and removes the notification on
 * destroy.
 */
package com.mirobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationUpdateServiceTest {

	@Test
	public void batteryBroadcastPostsNotification() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// Sent sticky, so the service's receiver gets it when it registers.
		context.sendStickyBroadcast(MainActivityTest.battery(true, 57, 100, 2, 2, 2));
		ServiceController<NotificationUpdateService> service = Robolectric
				.buildService(NotificationUpdateService.class).create().startCommand(0, 1);
		MainActivityTest.idle();

		// 12475 is the id the service is expected to post under.
		Notification notification = notifications.getNotification(12475);
		assertEquals("Battery Level 57%", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("4012 mV | 32.5 °C", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The small icon is chosen per level: level 57 gives image_57.
		assertEquals(R.drawable.image_57, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		assertNotNull(notification.contentIntent);

		context.sendBroadcast(MainActivityTest.battery(true, 58, 100, 2, 2, 2));
		MainActivityTest.idle();
		// Still one notification: the update reuses id 12475 rather than adding another.
		assertEquals(1, notifications.size());
		assertEquals("Battery Level 58%",
				notifications.getNotification(12475).extras.getString(Notification.EXTRA_TITLE));

		context.sendBroadcast(MainActivityTest.battery(false, 58, 100, 2, 2, 2));
		MainActivityTest.idle();
		assertEquals("Battery not present!", ShadowToast.getTextOfLatestToast());

		service.destroy();
		// Destroying the service must cancel the notification.
		assertEquals(0, notifications.size());
	}
}
