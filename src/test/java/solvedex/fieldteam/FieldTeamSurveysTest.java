/*
 * Writes a day's survey sequence with the sequence file writer and reads it back, then checks how
 * short rows, bad dates and non-numeric numbers decode. Field team events are stored one file
 * each, decoded from the folder, and fed into a journey to check the visits built from them.
 * Events come back in time order, and the journey opens a visit for each arrival.
 */
package solvedex.fieldteam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.fieldteam.surveys.EventFileCodec;
import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.fieldteam.surveys.FieldTeamEventActivityEnum;
import solvedex.fieldteam.surveys.FieldTeamJourney;
import solvedex.fieldteam.surveys.RoadTextureType;
import solvedex.fieldteam.surveys.SurveySequenceFileIO;
import solvedex.fieldteam.surveys.SurveySequenceRec;
import solvedex.traffic.formats.RawFmtUtils;

/** The survey manager's files: the day's survey sequence and the field team's event files, read into a journey. */
class FieldTeamSurveysTest {

	/**
	 * Fixed start time; event times are whole-minute offsets from it.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();

	/**
	 * Survey ID is 100 + n, so seq(1, ...) gets 101; 2 counters, 60 km/h and 50 hours are the same
	 * for every row.
	 */
	static SurveySequenceRec seq(int n, String station, double lat, String note) {
		SurveySequenceRec r = new SurveySequenceRec();
		r.set("2024-03-05", n);
		r.setStationID(station);
		r.setSurveyID(100 + n);
		r.setStatus("planned");
		r.setLatitude(lat);
		r.setLongitude(144.96);
		r.setCOUNTERS(2);
		r.setSPEEDKPH(60);
		r.setHOURS(50);
		r.setNOTE(note);
		return r;
	}

	@Test
	void downloadedSequenceFileReadsBackInOrder(@TempDir Path dir) throws Exception {
		File f = dir.resolve("sequence.TXT").toFile();
		// The first note holds a comma and a line break; the second is a single space.
		SurveySequenceFileIO.write(List.of(seq(1, "S1", -37.81, "gate, locked\nring first"), seq(2, "S2", -37.82, " ")), f);

		List<SurveySequenceRec> back = new SurveySequenceFileIO().decode(f);
		assertEquals(2, back.size());
		SurveySequenceRec a = back.get(0);
		assertEquals("2024-03-05", a.getDateStr());
		assertEquals(1, a.getSeqID());
		assertEquals("S1", a.getStationID());
		assertEquals(101, a.getSurveyID());
		assertEquals("planned", a.getStatusStr());
		assertEquals(-37.81, a.getLatitude(), 1e-9);
		assertEquals(2, a.getCounters());
		assertEquals(60, a.getSpeedKph());
		// 50 hours reads back as "2 d".
		assertEquals("2 d", a.getDurationStr());
		// the note's comma and line break would have split the row
		assertEquals("gate  locked ring first", a.getNOTE());
		assertTrue(RawFmtUtils.newGregorianCalendar(2024, 2, 5, 0).getTimeInMillis() <= a.getTime());
		// A note of only a space reads back as null.
		assertNull(back.get(1).getNOTE());
		assertEquals(2, back.get(1).getSeqID());
	}

	@Test
	void shortOrBadRowsKeepDefaultsOrFail(@TempDir Path dir) throws Exception {
		File f = dir.resolve("old.TXT").toFile();
		// Rows hold only the first four columns, so the rest keep their defaults of 0 or null, and
		// the header line is skipped; bad-date gives a null date string and time 0.
		Files.writeString(f.toPath(), "DATE,SEQ,STATIONID,SURVEYID\r\n2024-03-05,3,S9,7\r\nbad-date,4,S8,8\r\n");
		List<SurveySequenceRec> back = new SurveySequenceFileIO().decode(f);
		assertEquals("S9", back.get(0).getStationID());
		assertEquals(0, back.get(0).getCounters());
		assertEquals(0, back.get(0).getSpeedKph());
		assertNull(back.get(0).getDurationStr());
		assertNull(back.get(1).getDateStr());
		assertEquals(0, back.get(1).getTime());

		// A non-numeric sequence number is not skipped: decoding the whole file fails with
		// NumberFormatException.
		Files.writeString(f.toPath(), "H\r\n2024-03-05,x,S9,7\r\n");
		assertThrows(NumberFormatException.class, () -> new SurveySequenceFileIO().decode(f));
	}

	static FieldTeamEvent event(FieldTeamEventActivityEnum a, String target, long t, String details) {
		FieldTeamEvent e = new FieldTeamEvent(a.getActivityID(), null);
		e.time = t;
		e.target.ID = target;
		e.details = details;
		return e;
	}

	@Test
	void storedEventsBecomeVisitsOfTheJourney(@TempDir Path dir) throws Exception {
		long m = 60_000L;
		FieldTeamEvent arrive = event(FieldTeamEventActivityEnum.track_arrive, "S1", T0 + 10 * m, null);
		arrive.lat = -37.81;
		arrive.lng = 144.96;
		// The array is not in time order: the arrival at T0 + 10 min comes first and the vehicle
		// start at T0 second.
		FieldTeamEvent[] events = { arrive, event(FieldTeamEventActivityEnum.startvehicle, "VAN1", T0, null),
				event(FieldTeamEventActivityEnum.scan_in, "C77", T0 + 2 * m, null),
				event(FieldTeamEventActivityEnum.setspeed, "S1", T0 + 12 * m, "80"),
				event(FieldTeamEventActivityEnum.setsurfacetype, "S1", T0 + 13 * m, RoadTextureType.values()[0].name()),
				event(FieldTeamEventActivityEnum.scan_in, "C12", T0 + 14 * m, null),
				event(FieldTeamEventActivityEnum.track_depart, "S2", T0 + 20 * m, null),
				event(FieldTeamEventActivityEnum.track_arrive, "S2", T0 + 40 * m, null) };
		// Only the departure from S1 gets a transmitted time, which must survive encoding.
		events[6].transmittedTime = T0 + 21 * m;
		for (int i = 0; i < events.length; i++)
			EventFileCodec.encode(events[i], dir.resolve("e" + i + ".txt").toFile());
		// Not a .txt file, so the folder decode passes over it.
		Files.writeString(dir.resolve("notes.md"), "not an event");

		// The result is in time order: index 0 is the vehicle start at T0, index 2 the arrival
		// with its coordinates, and index 6 the departure at T0 + 20 min; the scan at index 1 has
		// no latitude, so it reads back null.
		List<FieldTeamEvent> back = EventFileCodec.decodeDir(dir.toFile(), ".txt");
		assertEquals(events.length, back.size());
		assertEquals(T0, back.get(0).time);
		assertEquals(T0 + 21 * m, back.get(6).transmittedTime);
		assertEquals(-37.81, back.get(2).lat, 1e-9);
		assertNull(back.get(1).lat);

		FieldTeamJourney j = new FieldTeamJourney("tech1");
		j.addEvents(back);
		assertEquals(1, j.startVehicle.size());
		// C77 is scanned before any arrival, so it goes to the unknown location rather than to a
		// visit.
		assertEquals("C77", j.unknownLocation.getStationID());
		assertEquals(2, j.visits.size());
		FieldTeamJourney.VisitStation s1 = j.visits.get(0);
		assertEquals("S1", s1.getStationID());
		assertEquals(T0 + 10 * m, j.getTime());
		// S1's visit ends at the departure event, whose target S2 gives departTo; setspeed details
		// "80" give 80 km/h, and the C12 scan gives one counter.
		assertEquals(T0 + 20 * m, s1.departAt());
		assertEquals("S2", s1.departTo());
		assertEquals(80, s1.getSpeedKph());
		assertEquals(1, s1.getCounters());
		assertEquals(RoadTextureType.values()[0], s1.getRoadTextureType());
		assertEquals(1, s1.scanin.size());
		assertTrue(s1.hasStationEdits());
		assertEquals(-37.81, s1.toLatLngHeight()[0], 1e-9);
		// S2 has no departure, so departAt is 0; a folder that does not exist decodes to an empty
		// list.
		assertEquals(0, j.visits.get(1).departAt());
		assertEquals(0, EventFileCodec.decodeDir(dir.resolve("none").toFile(), ".txt").size());
	}
}
