/*
 * Tests RawFmtUtils and StationStartStop date reading, writing, parsing and trimming, then the
 * periods of Timeframe and of tally records. The first test runs in a host zone ahead of UTC to
 * show that times are read and written as clock times that do not depend on the host zone, and
 * restores the default zone in finally. Every expected value is a UTC instant from utc().
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** Date reading and writing the traffic file readers rest on, and the periods of Timeframe and tallies. */
class TimeRulesTest {

	static long utc(String iso) {
		return Instant.parse(iso).toEpochMilli();
	}

	@Test
	void datesReadAndWriteAsClockTimeOnAnyHost() {
		TimeZone host = TimeZone.getDefault();
		try {
			// Melbourne is hours ahead of UTC, so any use of the host zone would shift these
			// results; the finally block restores the default for later tests.
			TimeZone.setDefault(TimeZone.getTimeZone("Australia/Melbourne"));
			StationStartStop sr = new StationStartStop();
			sr.read("2024/01/31,06:30:00.000,2024/02/01,00:00:00.000");
			assertEquals(utc("2024-01-31T06:30:00Z"), sr.getStartTime());
			assertEquals("2024/01/31,06:30:00.000,2024/02/01,00:00:00.000", sr.write());
			// The month is counted from 0, so 0 is January.
			assertEquals(utc("2024-01-31T13:00:00Z"), RawFmtUtils.newGregorianCalendar(2024, 0, 31, 13).getTimeInMillis());
			assertEquals("2024-01-31T06:30:00.000", RawFmtUtils.ISO8601_MSECS_format(sr.getStartTime()));
			assertEquals(6, RawFmtUtils.getHour(sr.getStartTime()));
		} finally {
			TimeZone.setDefault(host);
		}

		// ".5" reads as 500 ms; the next lines show day-first dates, colons inside the date with a
		// trailing Z, and a date alone, read as midnight.
		assertEquals(utc("2023-05-12T01:02:03.500Z"), RawFmtUtils.parseUniversalDateTime23("2023-05-12 01:02:03.5"));
		assertEquals(utc("2023-05-12T01:02:03Z"), RawFmtUtils.parseUniversalDateTime23("12/05/2023 01:02:03"));
		assertEquals(utc("2023-05-12T01:02:03Z"), RawFmtUtils.parseUniversalDateTime23("2023:05:12 01:02:03Z"));
		assertEquals(utc("2023-05-12T00:00:00Z"), RawFmtUtils.parseUniversalDateTime23("2023-05-12"));

		// The last millisecond of the leap day, 2024-02-29.
		long t = utc("2024-02-29T23:59:59.999Z");
		assertEquals(utc("2024-02-29T23:00:00Z"), RawFmtUtils.trimHour(t).getTimeInMillis());
		assertEquals(utc("2024-02-29T00:00:00Z"), RawFmtUtils.trimDay(t).getTimeInMillis());
		assertEquals(utc("2024-02-01T00:00:00Z"), RawFmtUtils.trimMonth(t).getTimeInMillis());
		assertEquals(utc("2024-01-01T00:00:00Z"), RawFmtUtils.trimYear(t).getTimeInMillis());
		// One millisecond later is 2024-03-01, so the day difference is 1.
		assertEquals(1, RawFmtUtils.daysDifference(t, t + 1));
		// An empty field is kept, giving 3; splitDouble drops the blank entry and trims spaces.
		assertEquals(3, RawFmtUtils.split("a,,b", ',').length);
		assertArrayEquals(new double[] { 1, 2.5 }, RawFmtUtils.splitDouble(" 1, ,2.5", ','));
	}

	@Test
	void periodsOfTimeframesAndTallies() throws Exception {
		Timeframe tf = new Timeframe();
		tf.set(utc("2024-01-31T07:30:00Z"), utc("2024-01-31T09:30:00Z"));
		// The period includes its start and excludes its end.
		assertTrue(tf.isBetween(tf.getStartTime()));
		assertFalse(tf.isBetween(tf.getEndTime()));
		// From 07:30 to 09:30, hour 8 is fully covered (1.0) and hour 9 only up to 09:30 (0.5).
		assertEquals(1.0, tf.getDurationHoursInHOD(8), 1e-9);
		assertEquals(0.5, tf.getDurationHoursInHOD(9), 1e-9);
		assertEquals(2, tf.getPreciseDurations(TallyDurationEnum.hr));
		assertEquals(4, tf.getPreciseDurations(TallyDurationEnum.m30));
		assertEquals(24, tf.getPreciseDurations(TallyDurationEnum.m5));
		// Two hours is not a whole number of days, so the day count is -1.
		assertEquals(-1, tf.getPreciseDurations(TallyDurationEnum.day));
		tf.set(utc("2024-01-01T00:00:00Z"), utc("2024-03-01T00:00:00Z"));
		assertTrue(tf.matchesDuration(TallyDurationEnum.month, 2));
		// From 2024-01-01 to 2024-03-01 is 31 + 29 = 60 days, or two months.
		assertEquals(60, tf.getPreciseDurations(TallyDurationEnum.day));
		assertEquals(2, tf.getDurationMonths());

		TallyRecordsDef T = new TallyRecordsDef();
		T.TD = TallyDurationEnum.fromString("15");
		// With 15-minute periods, index 3 after 07:00 is expected to cover 07:30 to 07:45.
		VehicleTallyRec q = T.create(1, 3, utc("2024-01-31T07:00:00Z"));
		assertEquals(utc("2024-01-31T07:30:00Z"), q.getTime());
		assertEquals(utc("2024-01-31T07:45:00Z"), q.getTimeActualEnd());
		q.addTDTime(2);
		assertEquals(1, q.getHourlySubPeriod());
		// Quarter hours are numbered from 1, so minute 59 is in the 4th.
		assertEquals(4, TallyDurationEnum.m15.getHourlySubPeriod(59));
		T.TD = TallyDurationEnum.month;
		// A month tally starting 2024-02-01 ends at 2024-03-01, after 29 days.
		assertEquals(utc("2024-03-01T00:00:00Z"), T.create(1, 0, utc("2024-02-01T00:00:00Z")).getTimeActualEnd());
	}
}
