/*
 * Checks how contract rules files are read and then applied to the headers of count files.
 * counts() builds a single project stored in a temporary directory. file() makes a one-channel
 * tally header with a chosen tally duration and, if asked, a GPS coordinate. The first two tests
 * go through DataContractValidator.buildReport, which writes an HTML page with a heading and a
 * list of check results per project file, or a message when the rules file is missing or wrong.
 * The third test loads the rules directly and evaluates them against one header.
 */
package solvedex.filemanager.contracts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.KeyGenerator;
import solvedex.filemanager.DataContractValidator;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.project.PsProjectCountData;
import solvedex.project.impl.PsSingleProjectImpl;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

/** A project's count files checked against a contract's rules file (DataContractValidator). */
class ContractChecksTest {

	static PsProjectCountData counts(Path dir) throws Exception {
		Files.createDirectories(dir);
		Properties p = new Properties();
		// The storage path is the only property set, and load errors go to a consumer that drops
		// them.
		p.setProperty("solvedex.storage.path", dir.toFile().getAbsolutePath());
		GCFReaderConfiguration c = new GCFReaderConfiguration();
		c.loadFromProperties(p, e -> {});
		return new PsSingleProjectImpl(c, new KeyGenerator(), 7, null, 60000, 1).counts();
	}

	static RawTrafficData file(String station, TallyDurationEnum td, boolean coordinate) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set(station);
		d.header.S.addChannel(1, 1, 1);
		d.header.T.TD = td;
		d.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		// The coordinate is what check 8 (record a GPS coordinate) looks for, so files built
		// without it fail that check.
		if (coordinate)
			d.header.S.SG.read("-37.8136,144.9631");
		return d;
	}

	/**
	 * The rules hold contract details, checks 1, 5, 7 and 8, the required headers TD m15 and FU
	 * metric, and a 48-hour parameter; the empty last item ends the text with a newline.
	 */
	static final String RULES = String.join("\n", "---- CONTRACT DETAILS ----", "purchaser City of Example", "contractid 42",
			"---- CHECKS ----", "1", "5", "7", "8", "--- SINGLE HEADERS --", "TD m15", "FU metric", "--- OTHER PARAMS --", "param_hours 48", "");

	@Test
	void projectFilesCheckedAgainstContract(@TempDir Path dir) throws Exception {
		PsProjectCountData counts = counts(dir.resolve("project"));
		long t0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 0).getTimeInMillis();
		RawTrafficDataFilename good = RawTrafficDataFilename.create("C1", RawFmtUtils.newGregorianCalendar(t0), 1);
		RawTrafficDataFilename bad = RawTrafficDataFilename.create("C2", RawFmtUtils.newGregorianCalendar(t0), 1);
		counts.postRawCountData(good, file("C1", TallyDurationEnum.m15, true), true);
		// C2 differs from C1 in two ways, hourly tallies and no coordinate, and only checks 5 and
		// 8 fail for it.
		counts.postRawCountData(bad, file("C2", TallyDurationEnum.hr, false), true);
		File rules = dir.resolve("contract.txt").toFile();
		Files.writeString(rules.toPath(), RULES);
		File html = dir.resolve("result.html").toFile();

		new DataContractValidator().buildReport(rules, dir.resolve("fragments").toFile(), html, counts);

		String page = Files.readString(html.toPath());
		// Each substring starts at that file's heading, so the check lines right after it belong
		// to that file.
		String c1 = page.substring(page.indexOf("<h1>" + good + "</h1>"));
		String c2 = page.substring(page.indexOf("<h1>" + bad + "</h1>"));
		assertTrue(c1.startsWith("<h1>" + good + "</h1>\nrecord talliesc001=passtally duration (TD)c005=pass"
				+ "units to record datac007=passrecord a GPS coordinatec008=pass<br />"), page);
		assertTrue(c2.startsWith("<h1>" + bad + "</h1>\nrecord talliesc001=passtally duration (TD)c005=fail"
				+ "units to record datac007=passrecord a GPS coordinatec008=fail<br />"), page);
		assertTrue(page.trim().endsWith("</body>\n</html>"), page);
	}

	@Test
	void rulesFileProblemsAreReportedInThePage(@TempDir Path dir) throws Exception {
		PsProjectCountData counts = counts(dir.resolve("project"));
		File html = dir.resolve("result.html").toFile();
		File rules = dir.resolve("contract.txt").toFile();
		DataContractValidator v = new DataContractValidator();
		// The rules file does not exist yet; buildReport returns normally, and the page carries
		// the message.
		v.buildReport(rules, dir.toFile(), html, counts);
		assertTrue(Files.readString(html.toPath()).contains("Rule file not found: contract.txt"));
		// Contract details and a header with no check numbers count as no rules.
		Files.writeString(rules.toPath(), "purchaser Someone\nFU metric\n");
		v.buildReport(rules, dir.toFile(), html, counts);
		assertTrue(Files.readString(html.toPath()).contains("No rules defined in contract.txt"));
		// An unknown detail name makes the read fail, and the page reports it as a general read
		// error.
		Files.writeString(rules.toPath(), "nosuchdetail x\n1\n");
		v.buildReport(rules, dir.toFile(), html, counts);
		assertTrue(Files.readString(html.toPath()).contains("Error reading rule file"));
	}

	@Test
	void rulesFileLinesAndCheckOutcomes(@TempDir Path dir) throws Exception {
		File f = dir.resolve("contract.txt").toFile();
		// These lines come after the other-params section; 99, not-a-number and VV speed add no
		// rule, while 3 and 9 do, which gives six checks.
		Files.writeString(f.toPath(), RULES + "99\nnot-a-number\nVV speed\n3\n9\n");
		ContractSubmissionRules rules = new ContractSubmissionCheckParamsIO().loadContractRules(f);
		assertEquals(6, rules.getNumberOfRules());
		assertEquals("42", ContractDetailsEnum.contractid.get(rules.details));
		assertEquals("City of Example", ContractDetailsEnum.purchaser.get(rules.details));
		assertEquals("m15", rules.checkparams.singleheaders.get(EnumHeaderRecords.TD));
		assertEquals(48, rules.checkparams.otherparams.hours);

		RawTrafficDataHeader h = file("C1", TallyDurationEnum.m15, true).header;
		ChannelLaneData unknownLane = ChannelLaneData.undefined;
		// The header gets a second channel whose to1 lane is undefined.
		h.S.addChannel(2, 5, 2).to1.lane = unknownLane;
		// Outcomes are listed in check-number order, with the appended checks 3 and 9 among them.
		assertEquals(List.of("c001=pass", "c003=fail", "c005=pass", "c007=pass", "c008=pass", "c009=fail"),
				rules.evaluateContract(h, rules.initParams(h)).stream().map(Object::toString).collect(Collectors.toList()));
		// a contract that names no units cannot check them
		rules.checkparams.singleheaders.remove(EnumHeaderRecords.FU);
		// Index 3 is check 7, which reports skip once the contract names no FU value.
		assertEquals("c007=skip", rules.evaluateContract(h, rules.checkparams).get(3).toString());

		// a param line with a bad value stops the load
		Files.writeString(f.toPath(), "param_hours many\n");
		// A non-numeric param value is not caught, so NumberFormatException reaches the caller.
		assertThrows(NumberFormatException.class, () -> new ContractSubmissionCheckParamsIO().loadContractRules(f));
	}
}
