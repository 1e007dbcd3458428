/*
 * Tests file-manager script commands by writing JSON scripts to a folder, compiling them and
 * running them headless on one engine per process. The first run in a test starts the command-line
 * service, which logs to log. Later runs in the same test reuse that service and its current
 * project, so newProject and the runs after it work on one project. gcf and s1 write traffic files
 * with the program's encoder under standard names. Each test then checks the completion state, the
 * log lines, the project's bound files and the tags.
 */
package solvedex.filemanager.scripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.domod.FactorFile;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.LanguageResourceMessages;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.gcfreader.ImportFileResult;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * File manager script commands run headless as GCFM_CLI runs them: each script is compiled from its
 * JSON file and run in a context started with initHeadless on the engine, so commands work on the
 * projects and traffic files the engine keeps.
 */
class ScriptCommandsTest {

	/**
	 * Shared by all tests in the process; startEngine reuses an instance that is already running.
	 */
	static GCFReaderApplication engine;
	/** 2024-03-05 08:20 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis() + 20 * 60_000L;
	/**
	 * Midnight at the start of the day after T0's day.
	 */
	static final long DAY = RawFmtUtils.newGregorianCalendar(2024, 2, 6, 0).getTimeInMillis();

	/** The engine is one per process: an engine already started by other tests is used as it is. */
	@BeforeAll
	static void startEngine() throws Exception {
		// A new engine is started only when none exists, from a config file in a new temporary
		// folder.
		engine = GCFReaderApplication.instance != null ? GCFReaderApplication.instance
				: GCFReaderApplication.initFromConfigFile(Files.createTempDirectory("scripts").resolve("config.properties").toFile(), null, null, false,
						new GCFReaderResourceFileHelper(), Throwable::printStackTrace);
		// The message resources are set whether the engine is new or reused.
		engine.resources = new LanguageResourceMessages(engine.config.languageCode.name(), "solvedex.filemanager.i18n.strings");
	}

	@TempDir
	Path dir;
	/**
	 * Command output, one line per event, such as "[3] addchannels Error: ...", which the tests
	 * search.
	 */
	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	/** The command line service of the first run; later runs share it, and with it the current project. */
	GCFMScriptedCommandContextUIService_CLI service;

	/** Saves the script as NAME.json in the test folder, compiles and runs it. */
	GCFMExecutable.ExecutionCompletionStateData run(String name, String json, String... args) throws Exception {
		File src = dir.resolve(name + ".json").toFile();
		Files.writeString(src.toPath(), json);
		GCFMExecutable exe = GCFMScriptInterpreter.compileScript(src, null);
		// Command-line arguments reach only the first initHeadless. Later runs in the same test
		// ignore args, so $ARG values come from the first run.
		if (service == null)
			service = exe.context.initHeadless(engine, args, new PrintStream(log, true, StandardCharsets.UTF_8));
		else
			exe.context.initHeadless(service);
		return exe.execute();
	}

	/** A script of these commands on the current project, or on a new one. */
	static String script(boolean newProject, String... commands) {
		// script(true, "{\"NAME\":\"comment\"}") gives
		// {"TITLE":"Test","USEPROJECT":"NEW","COMMANDS":[{"NAME":"comment"}]}.
		return "{\"TITLE\":\"Test\"" + (newProject ? ",\"USEPROJECT\":\"NEW\"" : "") + ",\"COMMANDS\":[" + String.join(",", commands) + "]}";
	}

	String log() {
		return log.toString(StandardCharsets.UTF_8);
	}

	static String json(Path p) {
		// Backslashes become slashes, so a Windows path does not form JSON escapes inside a string
		// value.
		return p.toString().replace('\\', '/');
	}

	/** Starts a new project with a script and imports the traffic files into it. */
	GCFileManagerCurrentProject newProject(File... files) throws Exception {
		// A script that only runs comment in a new project makes that project the service's
		// current one.
		assertEquals(ExecutionCompletionState.normal, run("setup", script(true, "{\"NAME\":\"comment\"}")).terminated);
		GCFileManagerCurrentProject p = service.getCurrentProject();
		for (File f : files)
			assertEquals(ImportFileResult.Status.success, engine.importFile.toProject(p.getID(), f.getPath(), false).status);
		return p;
	}

	/** A traffic file of the station starting at t0, written with the program's encoder under its standard name. */
	File gcf(String station, long t0, int fileID, Consumer<RawTrafficData> body) throws Exception {
		RawTrafficData rtd = new RawTrafficData();
		rtd.header.S.SI.set(station);
		body.accept(rtd);
		// The range is derived from observations only when the body has not set one, as the
		// dailyreport file does.
		if (!rtd.header.S.SR.isSet())
			rtd.setStationStartStopFromObservations();
		// Files are written under "in", the folder that convertdetectorfiles later reads as a
		// whole.
		File f = Files.createDirectories(dir.resolve("in")).resolve(RawTrafficDataFilename.create(station, RawFmtUtils.newGregorianCalendar(t0), fileID).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, rtd);
		return f;
	}

	/** Station S1, channel 1: six vehicles half an hour apart from 08:20, at 50 to 55 km/h. */
	File s1() throws Exception {
		return gcf("S1", T0, 1, d -> {
			d.header.S.addChannel(1, 1, 1);
			d.header.VV.addField(VehicleFieldsEnum.speed);
			// Vehicles at 08:20, 08:50, and so on up to 10:50, with speeds 50 to 55.
			for (int i = 0; i < 6; i++)
				d.addObservation(vehicle(d, 1, T0 + i * 30 * 60_000L, 50 + i, 0));
		});
	}

	static VehicleRec vehicle(RawTrafficData d, int channel, long time, double speed, int vclass) {
		VehicleRec v = d.header.VV.create(channel, time);
		v.speedKph = speed;
		v.setTCValue(vclass);
		return v;
	}

	File bound(GCFileManagerCurrentProject p, String name) {
		return new File(p.getKeyFiles().getBoundDir(), name);
	}

	static List<String> times(RawTrafficData d) {
		List<String> result = new ArrayList<>();
		for (VehicleRec v : d.observations())
			result.add(RawFmtUtils.ISO8601_MSECS_format(v.getTime()) + " " + v.speedKph);
		return result;
	}

	@Test
	void projectScriptTrimsRenamesLabelsAndTagsATrafficFile() throws Exception {
		// $ARG[0] is replaced by the argument "A", giving "Survey A".
		var created = run("create", script(false, "{\"NAME\":\"createproject\",\"title\":\"Survey $ARG[0]\",\"client\":\"Shire\"}"), "A");
		assertEquals(ExecutionCompletionState.normal, created.terminated, log());
		GCFileManagerCurrentProject p = service.getCurrentProject();
		assertEquals("Survey A", p.getPs().info().getName());
		engine.importFile.toProject(p.getID(), s1().getPath(), false);

		// The vehicles run from 08:20 to 10:50. first_hour is the first whole hour at 09:00 and
		// last_hour starts at 10:00, which keeps only the vehicles at 09:20 and 09:50, with speeds
		// 52 and 53.
		var r = run("work", script(false, "{\"NAME\":\"trim\",\"start\":\"first_hour\",\"finish\":\"last_hour\"}",
				"{\"NAME\":\"tag\",\"selector\":\"ALL\",\"tagid\":3}",
				"{\"NAME\":\"changestationid\",\"oldid\":\"S1\",\"newid\":\"S2\"}",
				"{\"NAME\":\"setstationproperty\",\"stationid\":\"S2\",\"attribute_name\":\"description\",\"attribute_value\":\"Main Rd\"}",
				"{\"NAME\":\"editproject\",\"description\":\"Trimmed from $trim.last.start\"}"));

		assertEquals(ExecutionCompletionState.normal, r.terminated, log());
		// trimmed to the whole hours 09:00 to 10:00, under the new station ID, labelled and still tagged
		String name = "S2_202403050820_1.txt";
		assertEquals(List.of(name), List.of(p.getKeyFiles().getBoundDir().list()));
		RawTrafficData d = RawTrafficDataFileTXTDecoder.loadFromFile(bound(p, name), true);
		assertEquals("S2", d.header.S.SI.getValue());
		assertEquals("Main Rd", d.header.S.SL.getStationLabel(StationLabelElementField.description));
		assertEquals(List.of("2024-03-05T09:20:00.000 52.0", "2024-03-05T09:50:00.000 53.0"), times(d));
		assertTrue(p.getPs().tags().getValues(new RawTrafficDataFilename(name)).contains(3));
		// the first time left by the trim reaches the next command through its computed variable; other fields are kept
		assertEquals("Trimmed from " + (T0 + 60 * 60_000L), service.getCurrentProject().getPs().info().getDescription());
		assertEquals("Survey A", service.getCurrentProject().getPs().info().getName());
		assertEquals("Shire", service.getCurrentProject().getPs().info().client.getName());
	}

	@Test
	void stationHeaderIsCreatedGivenChannelsAndSequenced() throws Exception {
		// createfile builds N7_000000000000_0.txt from the header text. The first addchannels
		// gives it channel 1 north and channel 2 south. The second one fails, and ONERROR CONTINUE
		// lets the script go on to ftsequence.
		var r = run("header", script(true, "{\"NAME\":\"createfile\",\"headerstrp\":\"SI N7|SN 4711\"}",
				"{\"NAME\":\"addchannels\",\"filename\":\"N7_000000000000_0.txt\",\"directions\":\"ns\"}",
				"{\"NAME\":\"addchannels\",\"filename\":\"N7_000000000000_0.txt\",\"directions\":\"e\",\"ONERROR\":\"CONTINUE\"}",
				"{\"NAME\":\"ftsequence\",\"st\":\"Jo\",\"date\":20240315,\"stationids\":[\"N6\",\"N7\"]}"));

		assertEquals(ExecutionCompletionState.normal, r.terminated, log());
		// a file that has channels keeps them: the failure is reported and the script goes on
		assertTrue(log().contains("[3] addchannels Error: File already contains channels"), log());
		RawTrafficData d = RawTrafficDataFileTXTDecoder.loadFromFile(bound(service.getCurrentProject(), "N7_000000000000_0.txt"), false);
		assertEquals(2, d.header.getNumberOfChannels());
		assertEquals(ChannelDirEnum.n, d.header.S.getChannel(1).to1.getDir());
		assertEquals(ChannelDirEnum.s, d.header.S.getChannel(2).to1.getDir());
		// second station of the list on 2024-03-15
		assertEquals("Jo", d.header.S.ST);
		// The sequence ID is the date followed by N7's position in stationids as two digits, 02.
		assertEquals("2024031502", new ClientIdentifiers(d.header.S).getSurveySequenceID());
	}

	@Test
	void cutandshiftKeepsAnHourAndMovesItByDays() throws Exception {
		GCFileManagerCurrentProject p = newProject(s1());

		// One hour is kept from the first whole hour, then moved two days later.
		var r = run("cut", script(false, "{\"NAME\":\"cutandshift\",\"filename\":\"S1_202403050820_1.txt\",\"start\":\"first_hour\",\"hourstocut\":1,\"daystoshift\":2}"));

		assertEquals(ExecutionCompletionState.normal, r.terminated, log());
		RawTrafficData d = RawTrafficDataFileTXTDecoder.loadFromFile(bound(p, "S1_202403050820_1.txt"), true);
		assertEquals(List.of("2024-03-07T09:20:00.000 52.0", "2024-03-07T09:50:00.000 53.0"), times(d));
		assertEquals(RawFmtUtils.newGregorianCalendar(2024, 2, 7, 9).getTimeInMillis() + 20 * 60_000L, d.header.S.SR.getStartTime());
		assertTrue(Files.readString(bound(p, "S1_202403050820_1.txt").toPath()).contains("cutandshift"));
	}

	@Test
	void convertfileBringsStationsIntoTheProjectAndClearfilesEmptiesIt() throws Exception {
		Path csv = dir.resolve("stations.csv");
		// Each CSV row becomes a header-only file named after its SI, with zero start and file ID
		// 0.
		Files.writeString(csv, "SI,SN,SG_latitude,SG_longitude\nA100,Main Street,-33.86,151.21\nB200,High Street,-37.81,144.96\n");

		var r = run("convert", script(true, "{\"NAME\":\"convertfile\",\"input\":\"" + json(csv) + "\",\"formatkey\":\"csv_station\"}"));

		assertEquals(ExecutionCompletionState.normal, r.terminated, log());
		GCFileManagerCurrentProject p = service.getCurrentProject();
		assertEquals(Set.of("A100_000000000000_0.txt", "B200_000000000000_0.txt"), Set.of(p.getKeyFiles().getBoundDir().list()));
		RawTrafficData a = RawTrafficDataFileTXTDecoder.loadFromFile(bound(p, "A100_000000000000_0.txt"), false);
		assertEquals(-33.86, a.header.S.SG.point.getLatitude(), 1e-9);

		var cleared = run("clear", script(false, "{\"NAME\":\"clearfiles\"}"));
		assertEquals(ExecutionCompletionState.normal, cleared.terminated, log());
		// The clearfiles result is the number of files removed: 2.
		assertEquals(2, cleared.context.lastCommandResult);
		assertEquals(0, p.getKeyFiles().getBoundDir().list().length);
	}

	@Test
	void dailyreportWritesEachDaysStationsAsGeoJson() throws Exception {
		File day = gcf("D1", DAY, 1, d -> {
			d.header.S.addChannel(1, 1, 1);
			// Channel 2 has direction code 5, which the report gives as "s".
			d.header.S.addChannel(2, 5, 1);
			d.header.T.TC.setAll("austroads94", 1, 12);
			d.header.VV.addField(VehicleFieldsEnum.speed);
			d.header.VV.addField(VehicleFieldsEnum.vclass);
			d.addObservation(vehicle(d, 1, DAY + 3_600_000L, 40, 1));
			d.addObservation(vehicle(d, 1, DAY + 7_200_000L, 40, 2));
			d.addObservation(vehicle(d, 2, DAY + 10_800_000L, 40, 3));
			// The range is exactly one day, so this file counts as whole-day. s1's range comes
			// from its vehicles, so s1 does not.
			d.header.S.SR.set(DAY, DAY + RawFmtUtils.MSEC_IN_DAY);
		});
		GCFileManagerCurrentProject p = newProject(day, s1());

		var r = run("daily", script(false, "{\"NAME\":\"dailyreport\"}"));

		assertEquals(ExecutionCompletionState.normal, r.terminated, log());
		// only whole-day files are reported, one file per day, with the default fragments
		JSONObject geojson;
		// The report is written to the project's temp folder and named after the day.
		try (FileReader in = new FileReader(new File(p.getTempDir().get(), "2024-03-06.json"))) {
			geojson = (JSONObject) new JSONParser().parse(in);
		}
		JSONArray features = (JSONArray) geojson.get("features");
		assertEquals(1, features.size());
		Map<?, ?> props = (Map<?, ?>) ((JSONObject) features.get(0)).get("properties");
		assertEquals("D1", props.get("SI"));
		assertEquals("s", props.get("sc_2_dirto"));
		// json-simple reads decimals as Double. Keys are
		// channel_count_vclass-sc_<channel>-<class>, and a channel/class pair with no vehicles has
		// no key.
		assertEquals(1.0, props.get("channel_count_vclass-sc_1-2"));
		assertEquals(1.0, props.get("channel_count_vclass-sc_2-3"));
		assertNull(props.get("channel_count_vclass-sc_2-1"));
		// The motorized keys number channels from 0: channel 1 has two vehicles and channel 2 has
		// one.
		assertEquals(2.0, props.get("motorized_channel-0"));
		assertEquals(1.0, props.get("motorized_channel-1"));
	}

	@Test
	void exportmultiWritesTheSelectedFilesHeadersToTheNamedFile() throws Exception {
		// N7 has file ID 0 and a channel but no vehicles. The stationID filter leaves it out, so
		// the CSV holds the header line and S1's line.
		newProject(s1(), gcf("N7", T0, 0, d -> d.header.S.addChannel(1, 1, 1)));
		Path out = dir.resolve("out/s1 headers.csv");
		Files.createDirectories(out.getParent());

		var r = run("export", script(false, "{\"NAME\":\"exportmulti\",\"key\":\"csv_gcfheaders\",\"output\":\"" + json(out) + "\",\"filtertype\":\"stationID\",\"filterid\":\"S1\"}"));

		assertEquals(ExecutionCompletionState.normal, r.terminated, log());
		List<String> lines = Files.readAllLines(out);
		assertEquals(2, lines.size(), lines.toString());
		assertTrue(lines.get(0).startsWith("Station_ID,File_Date,File_ID"), lines.get(0));
		assertTrue(lines.get(1).startsWith("S1,20240305,1,"), lines.get(1));
		// The output name, space included, is used exactly, and nothing else is written to the
		// folder.
		assertEquals(List.of("s1 headers.csv"), List.of(out.getParent().toFile().list()));
	}

	@Test
	void repeatRunsAScriptOncePerValue() throws Exception {
		// Three station CSVs exist, but only A1 and A3 are listed in eachvalue, so A2 is never
		// imported.
		for (String s : new String[] { "A1", "A2", "A3" })
			Files.writeString(dir.resolve(s + ".csv"), "SI,SN\n" + s + ",Road " + s + "\n");
		// The called script uses $DIR and $STATION: repeat sets STATION to each value and DIR from
		// commandvariables, here the caller's $FOLDER.
		Files.writeString(dir.resolve("import.json"), script(false, "{\"NAME\":\"convertfile\",\"input\":\"$DIR/$STATION.csv\",\"formatkey\":\"csv_station\"}"));

		// The calling script is named "each", and its repeat command runs the script in
		// import.json by name.
		var r = run("each", "{\"TITLE\":\"Each\",\"USEPROJECT\":\"NEW\",\"VARIABLES\":[{\"NAME\":\"FOLDER\",\"VALUE\":\"" + json(dir) + "\"}],\"COMMANDS\":["
				+ "{\"NAME\":\"repeat\",\"command\":\"import\",\"repeatvariable\":\"STATION\",\"eachvalue\":[\"A1\",\"A3\"],\"commandvariables\":{\"DIR\":\"$FOLDER\"}}]}");

		assertEquals(ExecutionCompletionState.normal, r.terminated, log());
		assertEquals(Set.of("A1_000000000000_0.txt", "A3_000000000000_0.txt"), Set.of(service.getCurrentProject().getKeyFiles().getBoundDir().list()));
		// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus 1
		// counts the completed convertfile commands: one for each value.
		assertEquals(2, log().split("convertfile Complete", -1).length - 1, log());
	}

	@Test
	void anotherScriptIsCalledByNameWithTheCallersVariables() throws Exception {
		newProject(s1());
		Path out = Files.createDirectories(dir.resolve("out"));
		Files.writeString(dir.resolve("headers.json"), script(false,
				"{\"NAME\":\"exportmulti\",\"key\":\"csv_gcfheaders\",\"output\":\"$OUT/h_$FUNCTION_DATETIME(yyyyMMdd,-1).csv\"}"));
		Files.writeString(dir.resolve("broken.json"), script(false, "{\"NAME\":\"tag\",\"selector\":\"T9\",\"tagid\":1}"));
		Set<String> yesterday = new TreeSet<>();
		// Yesterday's name is computed both before and after the run, so the check still passes
		// when the run crosses midnight. The set keeps just one name when both are the same.
		yesterday.add("h_" + RawFmtUtils.simpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - RawFmtUtils.MSEC_IN_DAY) + ".csv");

		var r = run("main", "{\"TITLE\":\"Main\",\"VARIABLES\":[{\"NAME\":\"OUT\",\"VALUE\":\"" + json(out) + "\"}],\"COMMANDS\":["
				+ "{\"NAME\":\"headers\"},{\"NAME\":\"broken\"},{\"NAME\":\"comment\"}]}");

		yesterday.add("h_" + RawFmtUtils.simpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - RawFmtUtils.MSEC_IN_DAY) + ".csv");
		String[] written = out.toFile().list();
		assertEquals(1, written.length);
		assertTrue(yesterday.contains(written[0]), written[0] + " " + yesterday);
		assertTrue(Files.readAllLines(out.resolve(written[0])).get(1).startsWith("S1,"));
		// the called script's failure is the caller's, at the caller's command
		assertEquals(ExecutionCompletionState.cmderror, r.terminated);
		assertTrue(r.error.getMessage().contains("T9"), r.error.getMessage());
		assertTrue(log().contains("[2] broken Error: "), log());
		// Execution stops at the failing call, so the third command never runs.
		assertFalse(log().contains("[3] comment"), log());
	}

	@Test
	void detectorFilesAreConvertedIntoVehicles() throws Exception {
		// tubes A (channel 0) and B 1 m apart: three 2-axle vehicles a minute apart at 50 km/h, 2.75 m wheelbase
		File tubes = gcf("T9", T0, 0, d -> {
			d.header.S.addChannel(0, 1, 1);
			d.header.S.addChannel(1, 1, 1);
			for (int n = 0; n < 3; n++)
				for (long[] hit : new long[][] { { 0, 0 }, { 1, 72 }, { 0, 198 }, { 1, 270 } })
					d.addObservation(d.header.VV.create((int) hit[0], T0 + n * 60_000L + hit[1]));
		});
		GCFileManagerCurrentProject p = newProject(tubes);
		Path out = Files.createDirectories(dir.resolve("vehicles"));

		// The first command converts the file in the project as station T10 with 2 m spacing. The
		// second converts every file in the "in" folder into outputdir with no spacing given.
		var r = run("tubes", script(false, "{\"NAME\":\"convertdetectorfile\",\"input\":\"" + tubes.getName() + "\",\"stationid\":\"T10\",\"ab_spacing\":2}",
				"{\"NAME\":\"convertdetectorfiles\",\"input\":\"" + json(tubes.getParentFile().toPath()) + "\",\"outputdir\":\"" + json(out) + "\"}"));

		assertEquals(ExecutionCompletionState.normal, r.terminated, log());
		RawTrafficData spaced2m = RawTrafficDataFileTXTDecoder.loadFromFile(bound(p, "T10_202403050820_1.txt"), true);
		assertEquals("T10", spaced2m.header.S.SI.getValue());
		// With 2 m spacing, 2 m in 72 ms is 27.8 m/s, or 100 km/h.
		assertEquals(List.of("2024-03-05T08:20:00.000 100.0", "2024-03-05T08:21:00.000 100.0", "2024-03-05T08:22:00.000 100.0"), times(spaced2m));
		RawTrafficData spaced1m = RawTrafficDataFileTXTDecoder.loadFromFile(out.resolve("T9_202403050820_1.txt").toFile(), true);
		// Without ab_spacing the result is 50 km/h, the speed that 1 m spacing gives.
		assertEquals(List.of("2024-03-05T08:20:00.000 50.0", "2024-03-05T08:21:00.000 50.0", "2024-03-05T08:22:00.000 50.0"), times(spaced1m));
		for (VehicleRec v : spaced1m.observations()) {
			assertEquals(2, v.naxles());
			assertEquals(1, v.getTCValue());
		}
	}

	@Test
	void convertlengthtovclassWritesANewFileWithTheLengthClass() throws Exception {
		// The station ID is unique for each run, so the engine's factor store has no file for it
		// until the test saves one.
		String station = "L" + System.nanoTime();
		File counts = gcf(station, T0, 1, d -> {
			d.header.S.addChannel(1, 1, 1);
			d.header.VV.addField(VehicleFieldsEnum.vclass);
			d.addObservation(vehicle(d, 1, T0, 0, 3));
			d.addObservation(vehicle(d, 1, T0 + 60_000L, 0, 1));
		});
		GCFileManagerCurrentProject p = newProject(counts);
		String name = counts.getName();
		var missing = run("nofactors", script(false, "{\"NAME\":\"convertlengthtovclass\",\"filename\":\"" + name + "\"}"));
		assertEquals(ExecutionCompletionState.cmderror, missing.terminated);
		// With no factor file for the station, the command fails with cmderror.
		assertTrue(missing.error.getMessage().startsWith("Factor file kludge not found"), missing.error.getMessage());

		// The factor file is looked up under "vclassbydir" for the station. The test saves one
		// there and deletes it in finally.
		FactorFile factors = engine.config.getSystemFactorStore().getFile("vclassbydir", new RawTrafficDataFilename(counts.getName()).getStationID());
		factors.file.getParentFile().mkdirs();
		factors.save(List.of("factors"));
		try {
			var r = run("length", script(false, "{\"NAME\":\"convertlengthtovclass\",\"filename\":\"" + name + "\",\"newfileid\":7}"));

			assertEquals(ExecutionCompletionState.normal, r.terminated, log());
			// newfileid 7 makes the result a new file with _7 in place of _1.
			RawTrafficData d = RawTrafficDataFileTXTDecoder.loadFromFile(bound(p, name.replace("_1.txt", "_7.txt")), true);
			assertTrue(d.header.VV.contains(VehicleFieldsEnum.vclassl));
			List<String> classes = new ArrayList<>();
			for (VehicleRec v : d.observations())
				classes.add(v.otherClassifications.vclassLength + "/" + v.getTCValue());
			// Each vehicle's old class becomes its length class, and its class value becomes 0.
			assertEquals(List.of("3/0", "1/0"), classes);
		} finally {
			factors.file.delete();
		}
	}

	@Test
	void interpreterRejectsBadScriptsAndStopsAtTheFailingCommand() throws Exception {
		// Each bad script is paired with a fragment of its compile error.
		Map<String, String> bad = Map.of("{\"COMPILER\":3}", "another compiler version 3", "{\"USEPROJECT\":\"new\"}", "The USEPROJECT must be either",
				"{\"VARIABLES\":[{\"NAME\":\"X\",\"VALUE\":\"$Y\"}]}", "$ is forbidden in variables", "{\"COMMANDS\":[{\"NAME\":\"tag\",\"ONERROR\":\"IGNORE\"}]}",
				"IGNORE", "{\"COMMANDS\":[{\"selector\":\"ALL\"}]}", "No command NAME");
		for (Map.Entry<String, String> e : bad.entrySet()) {
			Files.writeString(dir.resolve("bad.json"), e.getKey());
			Exception ex = assertThrows(Exception.class, () -> GCFMScriptInterpreter.compileScript(dir.resolve("bad.json").toFile(), null));
			assertTrue(ex.getMessage().contains(e.getValue()), ex.getMessage());
		}

		// commands that need a project are checked before any command runs
		var noProject = run("noproject", script(false, "{\"NAME\":\"comment\"}", "{\"NAME\":\"tag\",\"selector\":\"ALL\",\"tagid\":1}"));
		assertEquals(ExecutionCompletionState.projectnotset, noProject.terminated);
		assertFalse(log().contains("Exec"), log());

		newProject(s1());
		// "two" is not a number, so the first tag fails but continues. nosuchscript names no
		// script file and stops the run before the last tag.
		var r = run("errors", script(false, "{\"NAME\":\"tag\",\"selector\":\"ALL\",\"tagid\":\"two\",\"ONERROR\":\"CONTINUE\"}",
				"{\"NAME\":\"nosuchscript\"}", "{\"NAME\":\"tag\",\"selector\":\"ALL\",\"tagid\":1}"));

		assertEquals(ExecutionCompletionState.cmderror, r.terminated);
		assertTrue(log().contains("[1] tag Error: "), log());
		assertTrue(log().contains("[2] nosuchscript Error"), log());
		assertFalse(log().contains("[3] tag"), log());
		// The last tag never ran, so tag 1 is missing from the file.
		assertFalse(service.getCurrentProject().getPs().tags().getValues(new RawTrafficDataFilename("S1_202403050820_1.txt")).contains(1));
	}
}
