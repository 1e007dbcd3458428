package com.wellalin.roundabout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/** Turning movements at a roundabout from entry and exit detections, as the roundabout debugger and the csv_roundabout export compute them. */
class RoundaboutTest {

	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
	/**
	 * A timings file: two leading lines, then for each entry leg 1..8 a heading and one line per exit leg
	 * 1..8 of 40 half-second factors; entry 1 leaves by exit 3 after 4 frames (0.8) or 2 frames (0.3).
	 */
	static List<String> timings() {
		List<String> lines = new ArrayList<>(List.of("roundabout timings", "20 s at 2 fps"));
		for (int entry = 1; entry <= 8; entry++) {
			lines.add("entry " + entry);
			for (int exit = 1; exit <= 8; exit++) {
				double[] f = new double[40];
				if (entry == 1 && exit == 3) {
					f[4] = 0.8;
					f[2] = 0.3;
				}
				if (entry == 1 && exit == 4)
					f[0] = 1; // even exit legs have no factors: dropped
				// even entry legs have none either: their lines are left blank, as is all of leg 5
				lines.add(entry % 2 == 0 || entry == 5 ? "" : join(f));
			}
		}
		return lines;
	}

	static String join(double[] f) {
		StringBuilder b = new StringBuilder();
		for (double d : f)
			b.append(b.length() > 0 ? "," : "").append(d);
		return b.toString();
	}

	/** Entries on leg 1 at 1 s and 2 s (channel 1), an exit on leg 3 at 3 s (channel 13). */
	static File detections(Path dir, String station) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set(station);
		for (int c : new int[] { 1, 3, 11, 13 })
			d.header.S.addChannel(c, 1, 1);
		d.header.S.SR.set(T0, T0 + RawFmtUtils.MSEC_IN_HOUR);
		d.addObservation(d.header.VV.create(1, T0 + 1000));
		d.addObservation(d.header.VV.create(1, T0 + 2000));
		d.addObservation(d.header.VV.create(13, T0 + 3000));
		File f = dir.resolve(RawTrafficDataFilename.create(station, RawFmtUtils.newGregorianCalendar(T0), 1).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		return f;
	}

	@Test
	void timelineAndMovementsAreWrittenFromTheDetectionsAndTimings(@TempDir Path dir) throws Exception {
		File timings = dir.resolve("RA1.txt").toFile();
		Files.write(timings.toPath(), timings());
		File data = detections(dir, "RA1");
		File tmFile = dir.resolve("tm.csv").toFile(), eeFile = dir.resolve("ee.csv").toFile();

		TurningMovementAnalysisScore score = new RoundaboutExitDebugger().export(data, timings, tmFile, eeFile);

		assertEquals(List.of("Time,Approach,Depart,Approach Frame,Depart Frame,Duration,Probability,", "1000,1,3,2,6,2500,0.8,"),
				Files.readAllLines(tmFile.toPath()));
		List<String> ee = Files.readAllLines(eeFile.toPath());
		assertEquals(7201, ee.size());
		assertEquals("time,frame,1,,3,", ee.get(0).substring(0, 16));
		assertEquals("1000,2,6[3] 80.0,", ee.get(3).substring(0, 17));
		assertEquals("2000,4,X,", ee.get(5).substring(0, 9));
		String[] exitRow = ee.get(7).split(",", -1);
		assertEquals("2[1] 80.0", exitRow[14]);
		assertEquals(35, exitRow.length);
		assertEquals(1, score.entries.Matched());
		assertEquals(1, score.entries.UnMatched());
		assertEquals(1, score.exits.Matched());
	}

	@Test
	void computeScoresAndFactorFileRules() throws Exception {
		RoundaboutExitComputer c = new RoundaboutExitComputer(T0, 60, 2);
		new RoundaboutFactorFileIO().decode(timings(), c.factors);
		assertNull(c.factors.getExitFactors(2));
		assertEquals(0.8, c.factors.getExitFactors(1).getFromLegDirID(3)[4]);
		assertNull(c.factors.getExitFactors(1).getFromLegDirID(4));
		c.add(1, true, T0 + 1000);
		c.add(1, true, T0 + 2000);
		c.add(3, false, T0 + 3000);
		// exits on leg 3 in the same frame: the later one replaces the earlier
		c.add(7, false, T0 + 10_000);
		c.add(7, false, T0 + 10_400);
		c.compute();
		assertEquals(1, c.getTurningMovements().size());
		assertEquals(6, c.getExit(6, 3).movement.exit.frameID);
		assertEquals(T0 + 10_400, c.getExit(20, 7).legEvent.time);

		TurningMovementAnalysisScore s = c.score();
		assertEquals(1, s.entries.Matched[1]);
		assertEquals(1, s.entries.UnMatched[1]);
		assertEquals(0.4, s.entries.getAverageScore(), 1e-9);
		assertEquals(0.8, s.entries.getAverageScore(1), 1e-9);
		assertEquals(2, s.exits.total());
		assertEquals(0, s.exits.getAverageScore(7));

		// events before the start or past the end have no frame
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> c.add(1, true, T0 - 1));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> c.add(1, true, T0 + 60_000));
	}
}
