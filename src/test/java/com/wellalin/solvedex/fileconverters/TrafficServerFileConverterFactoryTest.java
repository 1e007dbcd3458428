/*
 * Builds a speed-class tally CSV and converts it in three ways: with the batch command-line
 * program in a child JVM, with GCConvertCommand given or not given a format key, and through
 * FileImportHelper's lookup by file content. The CSV holds four rows for two stations, and the
 * batch test checks that it yields one tally file per station with rows of the same channel and
 * time summed. An unknown key is refused with a ConverterException that names the key, wrapped by
 * exec in a RuntimeException. A file no converter accepts is refused with a message that names it.
 * Last, both entry points must report the factory's version constants.
 */
package com.wellalin.solvedex.fileconverters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcconvert.ConvertInstructions;
import solvedex.gcconvert.GCConvertCommand;
import solvedex.gcconvert.console.CommandCallbackInConsole;
import solvedex.gcfreader.extensions.wellalin.CSVTallies_SpeedClassImport;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

/** The raw-file converters reached through FileImportHelper's factory: GCConvert, file import, the About dialog. */
class TrafficServerFileConverterFactoryTest {

	/** A speed-class tally row as CSVTallies_SpeedClassImport reads it: one count in one 5 km/h bin. */
	static String row(String station, String time, int channel, int vclass, int count, int bin) {
		// Columns are station, date, time, channel, dir 1, lane 1, class and total, followed by
		// the bins.
		StringBuilder sb = new StringBuilder(station + ",2024-03-05," + time + "," + channel + ",1,1," + vclass + "," + count);
		// Writes getHighIndex() - 1 bins and the return adds one more 0, so each row has
		// getHighIndex() bin columns. Example: bin 10 with count 3 puts 3 in that column and 0 in
		// all the others.
		for (int b = 0; b < WKClassificationSystemName._5kph.getHighIndex() - 1; b++)
			sb.append(',').append(b == bin ? count : 0);
		return sb.append(",0\n").toString();
	}

	static Path speedClassCsv(Path dir, String name) throws Exception {
		// A100 has two class rows on channel 1 at 08:15 (3 in bin 10, 2 in bin 12) and one row on
		// channel 2 at 08:30; B200 has one row.
		return Files.writeString(dir.resolve(name), "stationid,date,time,channelid,dir,lane,vclass,total,s0\n"
				+ row("A100", "08:15:00.000", 1, 1, 3, 10) + row("A100", "08:15:00.000", 1, 2, 2, 12)
				+ row("A100", "08:30:00.000", 2, 1, 1, 20) + row("B200", "09:00:00.000", 1, 1, 4, 18));
	}

	@Test
	void gcConvertBatchPicksTheSpeedClassConverterByTheFileAndWritesOneTallyFilePerStation(@TempDir Path dir) throws Exception {
		Path csv = speedClassCsv(dir, "counts.csv");
		Path instructions = Files.createDirectories(dir.resolve("instructions"));
		// Backslashes become slashes because a properties file reads a backslash as an escape.
		Files.writeString(instructions.resolve("counts.properties"), "file=" + csv.toString().replace('\\', '/') + "\n");
		Path work = Files.createDirectories(dir.resolve("work"));

		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "solvedex.gcconvert.console.GCConvert", "batch", instructions.toString(), dir.resolve("out").toString()));
		Path log = dir.resolve("run.log");
		// work is the child's working directory, and the tally files are searched for below it.
		Process p = new ProcessBuilder(cmd).directory(work.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "program did not end");
		String out = Files.readString(log, StandardCharsets.UTF_8);
		assertEquals(0, p.exitValue(), out);
		// Counts instruction files, so 1 means the single counts.properties succeeded.
		assertTrue(out.contains("Completed! 1 were successful"), out);

		List<File> gcfs = new ArrayList<>();
		try (var files = Files.walk(work)) {
			// Every .txt file at any depth below work.
			files.filter(f -> f.toString().endsWith(".txt")).forEach(f -> gcfs.add(f.toFile()));
		}
		// One file for each of A100 and B200.
		assertEquals(2, gcfs.size(), out);
		for (File f : gcfs)
			assertTrue(out.contains("Completed " + f.getName()), out);
		File a100 = gcfs.stream().filter(f -> f.getName().startsWith("A100_")).findFirst().orElseThrow();
		RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(a100, true);
		assertEquals("A100", rtd.header.S.SI.getValue());
		assertEquals(TallyDurationEnum.m15, rtd.header.T.TD);
		// both class rows of channel 1 at 08:15 sum into one tally
		assertEquals(2, rtd.numberOfTallies());
		VehicleTallyRec t = rtd.tallies(1).get(0);
		// Month index 2 is March; 08:00 plus 15 minutes gives the 08:15 start.
		assertEquals(RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis() + 15 * 60_000L, t.getTimeActualStart());
		// 3 + 2 = 5, summed from the two class rows.
		assertEquals(5, t.trafficmonitoring.totalMotorized);
		assertEquals(3, t.countsVehType.getInt(1));
		assertEquals(2, t.countsVehType.getInt(2));
		// The bin column index becomes the countsSpeed index: 10 and 12 for the two rows.
		assertEquals(3, t.countsSpeed[10]);
		assertEquals(2, t.countsSpeed[12]);
		assertEquals(1, rtd.tallies(2).get(0).countsSpeed[20]);
		File b200 = gcfs.stream().filter(f -> f.getName().startsWith("B200_")).findFirst().orElseThrow();
		assertEquals(4, RawTrafficDataFileTXTDecoder.loadFromFile(b200, true).tallies(1).get(0).trafficmonitoring.totalMotorized);
	}

	/**
	 * A new command with a console callback for each exec.
	 */
	static GCConvertCommand command() {
		GCConvertCommand cmd = new GCConvertCommand();
		cmd.setCallback(new CommandCallbackInConsole());
		return cmd;
	}

	@Test
	void formatKeysChooseTheConverterAndUnknownKeysOrFilesAreRefused(@TempDir Path dir) throws Exception {
		// a format key forces its converter, whatever the file is called
		Path renamed = speedClassCsv(dir, "counts.dat");
		ConvertInstructions keyed = new ConvertInstructions();
		keyed.inputTrafficData = renamed.toFile();
		keyed.formatKey = "csv_tallies_speedclass";
		keyed.outputDir = Files.createDirectories(dir.resolve("out")).toFile();
		// The ".dat" name alone would not be accepted; the key selects the converter, which gives
		// one output per station.
		assertEquals(2, command().exec(keyed).size());

		keyed.formatKey = "no_such_format";
		RuntimeException ex = assertThrows(RuntimeException.class, () -> command().exec(keyed));
		// The cause, not the thrown exception, carries the rejected key in contextValue.
		ConverterException ce = assertInstanceOf(ConverterException.class, ex.getCause());
		assertEquals("no_such_format", ce.contextValue);
		// the file import lookup refuses unknown keys the same way
		assertThrows(ConverterException.class, () -> FileImportHelper.createSolveDexRawFileConverter("no_such_format"));

		// without a key, a file no converter accepts is refused
		keyed.formatKey = null;
		ex = assertThrows(RuntimeException.class, () -> command().exec(keyed));
		// The cause's message names the refused file.
		assertTrue(ex.getCause().getMessage().contains("counts.dat"), ex.getCause().getMessage());

		// the file import lookup the GCConvert window uses
		FileImportHelper fih = new FileImportHelper(null, null);
		assertInstanceOf(CSVTallies_SpeedClassImport.class, fih.getConverter(speedClassCsv(dir, "counts.csv").toFile()));
		// Content that no converter recognises gives null, not an exception.
		assertNull(fih.getConverter(Files.writeString(dir.resolve("other.csv"), "a,b\n1,2\n").toFile()));

		assertEquals(TrafficServerFileConverterFactory.DESCRIPTION, FileImportHelper.getConverterVersion());
		// GCConvertCommand reports the factory's VERSION, while FileImportHelper reports its
		// DESCRIPTION.
		assertEquals(TrafficServerFileConverterFactory.VERSION, GCConvertCommand.getFileConverterVersion().version);
	}
}
