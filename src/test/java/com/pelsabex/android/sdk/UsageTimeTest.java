/*
 * Tests that the usage-time alarm ends a session: going online arms an alarm 1800 s ahead for an
 * account given 1800, setMaxDuration(1) replaces it with one 60 s ahead, and firing it once the
 * clock has reached it stops the backend session and logs the client out.
 */
package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

/** The session's usage time: its alarm, re-armed by setMaxDuration, ends the session. */
public class UsageTimeTest extends SdkJobs {

	@Test
	public void whenTheTimeRunsOutTheAlarmStopsTheSessionAndLogsOut() throws Exception {
		net.account("CMCC", "13800000001", "cmcc01", 1, 1800, "sd");
		net.gateway.redirectTo(CMCC_HOTSPOT);
		goOnline("CMCC");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1800 * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());

		// The argument counts minutes here: 1 re-arms the alarm 60 * 1000 ms from now.
		PelsaBex.setMaxDuration(1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60 * 1000L, alarm.triggerAtTime - SystemClock.elapsedRealtime());

		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		alarms.fireAlarm(alarm);
		awaitTrue(() -> "stopped 2".equals(net.backend.session("CMCC").state) && net.portal.user(CLIENT) == null);
		assertFalse(PelsaBex.isOnline());
	}
}
