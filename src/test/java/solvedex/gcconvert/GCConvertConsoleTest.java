/*
 * Runs the GCConvert console program in a separate JVM over a directory of instruction files and
 * checks the header files it writes and the log it prints. It also stores and loads one
 * instruction file, then checks how its year and month filter admits headers by survey start, or
 * by the file name's date when the header has no start. runMain starts the process, waits for it
 * and returns its combined output. startingAt builds a header whose survey begins at a given hour.
 */
package solvedex.gcconvert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

/** The GCConvert console program: a batch run over a directory of conversion instructions. */
class GCConvertConsoleTest {

	/** Runs a main class in its own JVM (the console program ends with System.exit). */
	static String runMain(Path workDir, String mainClass, String... args) throws Exception {
		// Uses the running JVM's java binary and class path, so the child process sees the same
		// classes as the test.
		List<String> cmd = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(List.of(args));
		// The log is a sibling of the working directory, so it does not mix with the files the
		// program writes there.
		Path log = workDir.resolveSibling(workDir.getFileName() + ".log");
		// Standard error is merged into the log so that one string holds all of the program's
		// output.
		Process p = new ProcessBuilder(cmd).directory(workDir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		// Fails instead of hanging when the program has not ended after 120 seconds.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "program did not end");
		String out = Files.readString(log, StandardCharsets.UTF_8);
		// A nonzero exit fails the test, with the program's output as the message.
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	@Test
	void batchConvertsStationCsvIntoHeaderFiles(@TempDir Path dir) throws Exception {
		Path csv = dir.resolve("stations.csv");
		Files.writeString(csv, "SI,SN,SG_latitude,SG_longitude\nA100,Main Street,-33.86,151.21\nB200,High Street,-37.81,144.96\n");
		Path instructions = Files.createDirectories(dir.resolve("instructions"));
		// The Properties format treats backslash as an escape, so Windows separators are turned
		// into forward slashes before the path is written.
		Files.writeString(instructions.resolve("stations.properties"), "file=" + csv.toString().replace('\\', '/') + "\nformatkey=csv_station\n");
		Path work = Files.createDirectories(dir.resolve("work"));

		// Arguments: the batch command, the directory of instruction files and an output
		// directory.
		String out = runMain(work, "solvedex.gcconvert.console.GCConvert", "batch", instructions.toString(), dir.resolve("out").toString());

		assertTrue(out.contains("Starting 1"), out);
		assertTrue(out.contains("Completed! 1 were successful"), out);
		// instruction files carry no output directory, so the files land in the working directory
		File a100 = work.resolve("A100_000000000000_0.txt").toFile();
		File b200 = work.resolve("B200_000000000000_0.txt").toFile();
		assertTrue(out.contains("Completed " + a100.getName()) && out.contains("Completed " + b200.getName()), out);
		RawTrafficDataHeader h = RawTrafficDataFileTXTDecoder.loadFromFile(a100, false).header;
		assertEquals("A100", h.S.SI.getValue());
		assertEquals("Main Street", h.S.SN.toString());
		assertEquals(-33.86, h.S.SG.point.getLatitude(), 1e-9);
		assertEquals(151.21, h.S.SG.point.getLongitude(), 1e-9);
		// The header records the source file by its base name only.
		assertEquals("stations.csv", h.F.FV.getFirstSourceFilename());
		assertEquals("High Street", RawTrafficDataFileTXTDecoder.loadFromFile(b200, false).header.S.SN.toString());
	}

	@Test
	void instructionFilesKeepTheFilterAndOptionsAndTheFilterSelectsByMonth(@TempDir Path dir) throws Exception {
		ConvertInstructions written = new ConvertInstructions();
		written.inputTrafficData = dir.resolve("in.csv").toFile();
		written.formatKey = "csv_station";
		written.filterYear = 2024;
		// Months count from 0 for January, so 2 is March.
		written.filterMonthJanEq0 = 2;
		// The flag is stored inverted: false here reads back as convertHeaderOnly() being true.
		written.convertBodyOrHeaderOnly = false;
		written.putOption("delimiter", ";");
		written.putOption("skip", "2");
		File f = dir.resolve("one.properties").toFile();
		written.store(f);

		ConvertInstructions read = ConvertInstructions.load(f);
		// Compared as absolute files, so a path resolved differently on reading still matches.
		assertEquals(written.inputTrafficData.getAbsoluteFile(), read.inputTrafficData.getAbsoluteFile());
		assertEquals("csv_station", read.formatKey);
		assertEquals(2024, read.filterYear);
		assertEquals(2, read.filterMonthJanEq0);
		assertTrue(read.convertHeaderOnly());
		assertEquals(";", read.getOption("delimiter"));
		assertEquals("2", read.getOption("skip"));
		// the month is written as people count it
		assertTrue(Files.readString(f.toPath()).contains("filter_month=3"));

		// March 2024 only: from its first instant up to, not including, the first instant of April
		RawTrafficDataFilename timeless = new RawTrafficDataFilename("A100_000000000000_0.txt");
		assertTrue(read.isIncluded(startingAt(2024, 2, 1, 0), timeless));
		// 31 March 23:00 still lies inside March.
		assertTrue(read.isIncluded(startingAt(2024, 2, 31, 23), timeless));
		assertFalse(read.isIncluded(startingAt(2024, 3, 1, 0), timeless));
		// 29 February 2024, an hour before March starts, is excluded, as is March of another year.
		assertFalse(read.isIncluded(startingAt(2024, 1, 29, 23), timeless));
		assertFalse(read.isIncluded(startingAt(2023, 2, 10, 0), timeless));
		// without a start time in the header, the date of the file name decides
		assertTrue(read.isIncluded(new RawTrafficDataHeader(), new RawTrafficDataFilename("A100_202403150000_1.txt")));
		assertFalse(read.isIncluded(new RawTrafficDataHeader(), new RawTrafficDataFilename("A100_202404150000_1.txt")));
	}

	/**
	 * The month counts from 0, and the survey lasts one hour from the given start.
	 */
	static RawTrafficDataHeader startingAt(int year, int monthJanEq0, int day, int hour) {
		RawTrafficData rtd = new RawTrafficData();
		long t = RawFmtUtils.newGregorianCalendar(year, monthJanEq0, day, hour).getTimeInMillis();
		rtd.header.S.SR.setStartTime(t);
		rtd.header.S.SR.setEndTime(t + 3600_000L);
		return rtd.header;
	}
}
