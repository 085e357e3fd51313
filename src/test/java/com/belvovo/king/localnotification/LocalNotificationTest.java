/*
 * Robolectric tests that schedule local notifications through NotificationActivity.getInstance().
 * They then inspect the shadow AlarmManager and NotificationManager to check replacement by id,
 * the posted content, the launch target and cancellation.
 */
package com.belvovo.king.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Gives NotificationActivity the test application as its context before any call; alarms
		// are then read from that application's shadow AlarmManager.
		NotificationActivity.getInstance().SetContext(app);
	}

	@Test
	public void registeredAlarmPostsNotificationThatOpensTheLauncher() throws Exception {
		long before = System.currentTimeMillis();
		NotificationActivity.getInstance().RegisterNotification("Energy", 7, "Your energy is full", 60);
		// A second registration under the same id 7 must replace the first: one alarm remains, and
		// it carries the later delay and texts.
		NotificationActivity.getInstance().RegisterNotification("Energy again", 7, "Replaced", 120);

		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		long delay = alarm.getTriggerAtMs() - before;
		// Delay 120 is taken as seconds: the trigger must lie 119000 to 125000 ms after the
		// recorded start, so a trigger near 60 s would mean the first registration survived.
		assertTrue("alarm about 120 s ahead: " + delay, delay >= 119000 && delay <= 125000);

		alarm.operation.send();
		// Sending the alarm's PendingIntent only queues the broadcast; idling the main looper
		// delivers it so the notification is posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(7);
		assertNotNull(notification);
		assertEquals("Energy again", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Replaced", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The receiver looks its icons up as "@drawable/<name>", a form Robolectric's resource table does
		// not parse (Android's does); the placeholders must ship under those names.
		for (String icon : new String[] {"ic_launcher_silhouette", "ic_launcher_small", "ic_launcher_large"}) {
			assertTrue(icon, app.getResources().getIdentifier(icon, "drawable", app.getPackageName()) != 0);
		}
		assertEquals("com.welrador.zinny.example.GameActivity",
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cancelRemovesOnlyPendingAlarms() {
		NotificationActivity.getInstance().RegisterNotification("A", 1, "a", 10);
		NotificationActivity.getInstance().RegisterNotification("B", 2, "b", 20);
		NotificationActivity.getInstance().RegisterNotification("C", 3, "c", 30);

		NotificationActivity.getInstance().CancelNotification(1);
		assertEquals(2, alarms.getScheduledAlarms().size());

		// Id 4 was never registered, and cancelling it must not fail or remove another alarm; only
		// id 2 goes, leaving C.
		NotificationActivity.getInstance().CancelAllNotification(2, 4);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("C", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("NOTI_TITLE"));
		NotificationActivity.getInstance().CancelAllNotification(3);
		assertNull(alarms.getNextScheduledAlarm());
	}
}
