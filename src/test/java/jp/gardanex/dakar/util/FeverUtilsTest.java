/*
 * Checks FeverUtils.checkDailyShareFever against latestDailyShareFeveredAt in the stored
 * userStatus. It returns true when no fever is stored and false for a fever at the start of today.
 * One second before midnight gives true even though that is less than a day ago. The same day of
 * the year one year earlier also gives true, so the year counts as well as the day.
 */
package jp.gardanex.dakar.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.gardanex.dakar.GameData;
import jp.gardanex.dakar.GamePage;

@RunWith(RobolectricTestRunner.class)
public class FeverUtilsTest {

	@Test
	public void dailyShareFeverComesBackOnEachNewCalendarDay() {
		Application app = GameData.seed();
		assertTrue(FeverUtils.checkDailyShareFever(app));	// never fevered

		Calendar startOfToday = Calendar.getInstance();
		startOfToday.set(Calendar.HOUR_OF_DAY, 0);
		startOfToday.set(Calendar.MINUTE, 0);
		startOfToday.set(Calendar.SECOND, 0);
		feveredAt(startOfToday);
		assertFalse(FeverUtils.checkDailyShareFever(app));

		Calendar lastNight = (Calendar) startOfToday.clone();
		lastNight.add(Calendar.SECOND, -1);	// less than a day ago, but yesterday
		feveredAt(lastNight);
		assertTrue(FeverUtils.checkDailyShareFever(app));

		Calendar todayLastYear = Calendar.getInstance();
		todayLastYear.add(Calendar.YEAR, -1);
		// Copies today's day-of-year into last year's calendar, so only the year differs from now.
		todayLastYear.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		feveredAt(todayLastYear);
		assertTrue(FeverUtils.checkDailyShareFever(app));
	}

	private static void feveredAt(Calendar time) {
		// Writes the time in milliseconds into the stored userStatus JSON.
		GamePage.edit("userStatus", user -> user.addProperty("latestDailyShareFeveredAt", time.getTimeInMillis()));
	}
}
