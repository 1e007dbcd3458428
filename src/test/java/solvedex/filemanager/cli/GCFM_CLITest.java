/*
 * Runs the command-line file manager in a child JVM with scripts that export a station file to
 * CSV, then checks its combined output and the files it writes. runCli starts the same java binary
 * and class path with a home directory and one command argument. That argument is either a
 * packages file that lists scripts or a directory of properties files that name them.
 * writeTrafficFile supplies the input, a two-vehicle speed file made with the program's encoder,
 * and json() lets paths be written into the hand-made JSON.
 */
package solvedex.filemanager.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * GCFM_CLI HOME_DIR COMMAND: runs file manager scripts without the window. Each run is its own JVM,
 * as the engine is one per process.
 */
class GCFM_CLITest {

	static String runCli(Path home, String command) throws Exception {
		// The child uses the running JVM's java binary and class path, so it loads the same
		// classes as the test.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "solvedex.filemanager.GCFM_CLI", home.toString(), command));
		// The log sits beside home rather than inside it, and nanoTime gives each run its own log
		// file.
		Path log = home.resolveSibling("cli-" + System.nanoTime() + ".log");
		// Errors and output go to one file, so a failed assertion shows everything the run
		// printed.
		Process p = new ProcessBuilder(cmd).directory(home.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		// A run that hangs fails after 120 seconds instead of blocking the build, and the exit
		// code must then be 0.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "GCFM_CLI did not end");
		String out = Files.readString(log, StandardCharsets.UTF_8);
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	/** Station S1 with two vehicles (speed) on channel 1, written with the program's encoder. */
	static File writeTrafficFile(Path dir) throws Exception {
		RawTrafficData rtd = new RawTrafficData();
		rtd.header.S.SI.set("S1");
		rtd.header.S.addChannel(1, 1, 1);
		rtd.header.VV.addField(VehicleFieldsEnum.speed);
		// Month index 2 gives the 2024-03-05 08:00 times that the expected CSV rows show.
		long t0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
		for (int i = 0; i < 2; i++) {
			// Speeds of 50 and 60 km/h, 30 s apart, become the two expected CSV rows.
			VehicleRec v = rtd.header.VV.create(1, t0 + i * 30_000L);
			v.speedKph = 50 + 10 * i;
			rtd.addObservation(v);
		}
		rtd.setStationStartStopFromObservations();
		File f = dir.resolve(RawTrafficDataFilename.create("S1", RawFmtUtils.newGregorianCalendar(t0), 1).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, rtd);
		return f;
	}

	static String json(Path p) {
		// Backslashes become slashes, so Windows paths can go inside a JSON string without
		// escapes.
		return p.toString().replace('\\', '/');
	}

	@Test
	void scriptListedInPackagesFileExportsTrafficFilesToCsv(@TempDir Path dir) throws Exception {
		Path home = Files.createDirectories(dir.resolve("home"));
		Path in = Files.createDirectories(dir.resolve("in"));
		Path out = dir.resolve("out");
		File gcf = writeTrafficFile(in);
		Path script = dir.resolve("export.json");
		Files.writeString(script, "{\"TITLE\":\"Export counts\",\"COMPILER\":2,\"USEPROJECT\":\"NEW\",\"COMMANDS\":[{\"NAME\":\"exportsingle\","
				+ "\"key\":\"csv_pvr\",\"input\":\"" + json(in) + "\",\"directory\":\"" + json(out) + "\",\"outputfilenaming\":\"change_extension\"}]}");
		Path packages = dir.resolve("PACKAGES.TXT");
		// The packages file has a # comment line first and then the script path, which the run
		// must find.
		Files.writeString(packages, "# scripts to run\n" + script + "\n");

		String log = runCli(home, packages.toString());

		assertTrue(log.contains("Starting: 'Export counts'"), log);
		assertTrue(log.contains("Completed: normal"), log);
		// With change_extension naming, the CSV takes the input's name with .txt replaced by .csv.
		File csv = out.resolve(gcf.getName().replace(".txt", ".csv")).toFile();
		assertEquals(List.of("time,channel,speed", "2024-03-05 08:00:00.000,1,50", "2024-03-05 08:00:30.000,1,60"), Files.readAllLines(csv.toPath()), log);
	}

	@Test
	void commandDirectoryRunsEachCommandWithItsOwnLog(@TempDir Path dir) throws Exception {
		Path home = Files.createDirectories(dir.resolve("home"));
		Path in = Files.createDirectories(dir.resolve("in"));
		writeTrafficFile(in);
		Path script = dir.resolve("merge.json");
		Path merged = dir.resolve("out").resolve("all.csv");
		Files.writeString(script, "{\"TITLE\":\"Merge\",\"USEPROJECT\":\"NEW\",\"COMMANDS\":[{\"NAME\":\"exportsingle\",\"key\":\"csv_pvr\","
				+ "\"input\":\"" + json(in) + "\",\"directory\":\"" + json(dir.resolve("out")) + "\",\"mergefile\":\"" + json(merged) + "\"}]}");
		Path commands = Files.createDirectories(dir.resolve("commands"));
		Path context = dir.resolve("context");
		// Only one.properties has a command key; notes.properties has none, so it must start no
		// command.
		Files.writeString(commands.resolve("one.properties"), "command=" + json(script) + "\ncontextdir=" + json(context) + "\n");
		Files.writeString(commands.resolve("notes.properties"), "comment=no command here\n");

		String log = runCli(home, commands.toString());

		// split with limit -1 keeps trailing empty parts, so the number of parts minus one counts
		// the occurrences: exactly one command ran.
		assertEquals(1, log.split("Starting command", -1).length - 1, log);
		assertTrue(log.contains("Completed command " + json(script)), log);
		// the script's own lines go to the command's log in the context directory
		File[] logs = context.resolve("logs").toFile().listFiles();
		// Exactly one log file is written under contextdir/logs, and it holds the script's
		// Starting and Completed lines.
		assertEquals(1, logs.length);
		String commandLog = Files.readString(logs[0].toPath());
		assertTrue(commandLog.contains("Starting: 'Merge'") && commandLog.contains("Completed: normal"), commandLog);
		// merged into one file, the single outputs removed
		assertEquals(List.of("time,channel,speed", "2024-03-05 08:00:00.000,1,50", "2024-03-05 08:00:30.000,1,60"), Files.readAllLines(merged));
		// Only all.csv is left in the output directory, so the single CSV is removed once it is
		// merged.
		assertEquals(List.of("all.csv"), List.of(dir.resolve("out").toFile().list()));
	}
}
