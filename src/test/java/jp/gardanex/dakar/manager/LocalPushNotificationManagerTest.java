/*
 * Tests local push notifications. Pausing MainActivity schedules alarms from the times stored
 * under "localPushStatus", plus two return reminders, and resuming cancels them.
 * LocalPushNotificationReceiver posts a notification only for patterns whose setting is on. Alarms
 * and notifications are read from Robolectric shadows, and each alarm is identified by its
 * intent's "pattern" extra. setUp clears the manager's static singleton by reflection before
 * seeding, so each test starts fresh.
 */
package jp.gardanex.dakar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.activity.MainActivity;
import jp.gardanex.dakar.receiver.LocalPushNotificationReceiver;

@RunWith(RobolectricTestRunner.class)
public class LocalPushNotificationManagerTest {

	/**
	 * One hour in milliseconds: 3600 × 1000.
	 */
	private static final long HOUR = 3600000L;

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		// the singleton keeps the context of the test that made it: each test's application gets its own
		Field instance = LocalPushNotificationManager.class.getDeclaredField("mLocalPush");
		instance.setAccessible(true);
		// The field is static, so set takes null as its instance. If the field were renamed,
		// getDeclaredField would throw NoSuchFieldException and every test would fail in setUp.
		instance.set(null, null);
		app = GameData.seed();
		alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
	}

	@Test
	public void leavingTheMainScreenSchedulesTheComingAlarmsAndComingBackCancelsThem() {
		long now = System.currentTimeMillis();
		// the page stores the times of the spray, the sprouts and the field
		KvsManager.getInstance().put("localPushStatus", "{\"localPushStatus\":{\"filledSpray\":" + (now + HOUR)
				+ ",\"grownUpAllBeanSprout\":" + (now - HOUR) + ",\"driedOutHumidity\":" + (now + 2 * HOUR) + "}}");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Setup alone schedules nothing; alarms appear only when the screen is left.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		main.pause();
		Map<String, Long> due = new HashMap<String, Long>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The map is keyed by pattern, so each pattern is expected at most once.
			due.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("pattern"), alarm.triggerAtTime);
		}
		// Exactly four patterns. grownUpAllBeanSprout was stored as now − HOUR, already past, and
		// no alarm appears for it, while both future times are scheduled.
		assertEquals(new HashSet<String>(Arrays.asList("max_spray", "dry_up_field",
				"first_challenge_for_returning", "second_challenge_for_returning")), due.keySet());
		assertEquals(now + HOUR, (long) due.get("max_spray"));
		assertEquals(now + 2 * HOUR, (long) due.get("dry_up_field"));
		// At least one day (86 400 000 ms) and three days (259 200 000 ms) after now. The check is
		// ≥ because scheduling happens after now was read.
		assertTrue(due.get("first_challenge_for_returning") >= now + 86400000L);
		assertTrue(due.get("second_challenge_for_returning") >= now + 259200000L);

		// Resuming leaves the alarms listed in the shadow, but each one's pending intent is
		// canceled.
		main.resume();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertTrue(shadowOf(alarm.operation).isCanceled());
		}
	}

	@Test
	public void receiverPostsOnlyForPatternsWhoseSettingIsOn() {
		// seeded settings: spray off, humidity on
		receive("max_spray");
		receive("dry_up_field");
		receive("no_such_pattern");

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
		// max_spray is off and no_such_pattern matches nothing, so only dry_up_field posts, under
		// notification id 3.
		assertEquals(1, notifications.size());
		assertEquals("畑がからからです", shadowOf(notifications.getNotification(3)).getContentTitle());
		assertEquals("水をまこう", shadowOf(notifications.getNotification(3)).getContentText());
		// Handling these patterns schedules no follow-up alarm.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void secondChallengeSchedulesItsNextAlarm() {
		long now = System.currentTimeMillis();
		// This pattern both posts a notification and schedules its own next alarm, at least three
		// days on.
		receive("second_challenge_for_returning");

		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).size());
		ScheduledAlarm next = alarms.getNextScheduledAlarm();
		assertEquals("second_challenge_for_returning", shadowOf(next.operation).getSavedIntent().getStringExtra("pattern"));
		assertTrue(next.triggerAtTime >= now + 259200000L);
	}

	private void receive(String pattern) {
		// Calls onReceive directly with an explicit intent carrying the pattern extra, with no
		// broadcast dispatch.
		new LocalPushNotificationReceiver().onReceive(app, new Intent(app, LocalPushNotificationReceiver.class).putExtra("pattern", pattern));
	}
}
