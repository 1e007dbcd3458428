/*
 * Checks file selectors, which are sets of AND or OR operands that pick traffic files by station,
 * description, group, tally duration, tags, survey range and other fields. Selectors are checked
 * on their own and after a round trip through a rules file written and read by TOCRuleJSONIO. file
 * builds an in-memory file with a one-day survey range, and picked runs files through a selector
 * or a single operand, both usable as predicates, reporting station and year for each file picked.
 */
package solvedex.gcfselectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.TagValues;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCRuleJSONIO;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;

/** File selectors as CountBooks rules files keep them and the workbench applies them to the project's files. */
class GCFileSelectorTest {

	/** A file of the station, with a description, a group, a tally duration and a survey start in the given year. */
	static RawTrafficDataPlusFilenameAndTags file(String station, String description, String group, TallyDurationEnum td, int year) {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set(station);
		d.header.S.addChannel(1, 1, 1);
		if (description != null)
			d.header.S.SL.addStationLabel(StationLabelElementField.description, description);
		if (group != null)
			d.header.S.SL.addStationLabel(StationLabelElementField.groupname, group);
		d.header.T.TD = td;
		long t0 = RawFmtUtils.newGregorianCalendar(year, 2, 5, 0).getTimeInMillis();
		// A one-day survey range makes has_counts treat the file as counted rather than timeless.
		d.header.S.SR.set(t0, t0 + RawFmtUtils.MSEC_IN_DAY);
		String name = RawTrafficDataFilename.create(station, RawFmtUtils.newGregorianCalendar(t0), 1).toString();
		return new RawTrafficDataPlusFilenameAndTags(d, new File(name));
	}

	/**
	 * Any predicate is accepted, so a whole selector or a single operand can be passed; the
	 * results keep the argument order.
	 */
	static List<String> picked(java.util.function.Predicate<RawTrafficDataPlusFilenameAndTags> s, RawTrafficDataPlusFilenameAndTags... files) {
		return java.util.Arrays.stream(files).filter(s).map(f -> f.getStationID() + "/" + f.fileName.getYear()).collect(Collectors.toList());
	}

	@Test
	void selectorSavedInRulesFilePicksTheSameFiles(@TempDir Path dir) throws Exception {
		TOCDocument doc = new TOCDocument("doc");
		GCFileSelector rules = doc.newANDFileSelector("MainRoads");
		rules.setTitle("Main roads of 2024");
		// MAIN still matches Main Rd, so the description match ignores case.
		OperandTypeID.description_contains.add(rules, "MAIN");
		OperandTypeID.TD.add(rules, "m15");
		// A comma-separated list of excluded groups; A2's lower-case old still matches Old.
		OperandTypeID.group_exclude.add(rules, "Trial, Old");
		// a section per station of the selector: it keeps matching all of its conditions once reopened
		doc.addEachStationSection("MainRoads");
		File json = dir.resolve("book.json").toFile();
		TOCRuleJSONIO.encode(doc, json);

		// Looked up as mainroads although it was created as MainRoads.
		GCFileSelector back = TOCRuleJSONIO.decode(json).getSelector("mainroads").rules;
		assertEquals("Main roads of 2024", back.getTitle());
		RawTrafficDataPlusFilenameAndTags[] files = {
				file("A1", "Main Rd north of Smith St", null, TallyDurationEnum.m15, 2024),
				file("A2", "Main Rd south", "old", TallyDurationEnum.m15, 2024),
				file("A3", "Side St", null, TallyDurationEnum.m15, 2024),
				file("A4", "Main Rd", null, TallyDurationEnum.hr, 2024),
				file("A6", null, null, TallyDurationEnum.m15, 2024) };
		// Only A1 passes all three: A2's group old is excluded, A3's description lacks main, A4 is
		// hourly and A6 has no description.
		assertEquals(List.of("A1/2024"), picked(rules, files));
		assertEquals(picked(rules, files), picked(back, files));
	}

	@Test
	void combiningAndOperandRules() throws Exception {
		RawTrafficDataPlusFilenameAndTags a = file("S1", "Main", null, TallyDurationEnum.m15, 2024);
		RawTrafficDataPlusFilenameAndTags b = file("S2", "Side", null, TallyDurationEnum.hr, 2023);
		GCFileSelector s = new GCFileSelector("s");
		// nothing to check: everything, in either mode
		assertFalse(s.isActive());
		assertEquals(2, picked(s, a, b).size());
		// true switches to OR, so a file passes when any one operand matches.
		s.use_or_and = true;
		assertEquals(2, picked(s, a, b).size());
		OperandTypeID.SI.add(s, "S2");
		OperandTypeID.TD.add(s, "m15");
		assertTrue(s.isActive());
		// With OR, S1 passes on its 15-minute tallies and S2 on its station id; with AND, neither
		// file matches both.
		assertEquals(List.of("S1/2024", "S2/2023"), picked(s, a, b));
		s.use_or_and = false;
		assertEquals(List.of(), picked(s, a, b));

		// the tally duration also reads as minutes when set on the operand
		SelectorOperand td = new GCFileSelector("t").addTD(TallyDurationEnum.hr);
		// 15 read as minutes selects the 15-minute file, replacing the hr the operand was made
		// with.
		td.set("15");
		assertEquals(List.of("S1/2024"), picked(td, a, b));
		// a cleared operand lets everything through
		td.set(null);
		assertEquals(2, picked(td, a, b).size());

		// tags: all listed tags present, a negative one absent
		TagValues tags = new TagValues();
		tags.add(3, 0);
		a.addFileTagValues(tags, null);
		// Only file a carries tag 3, so the plain 3 picks S1 and the negated -3 picks S2.
		assertEquals(List.of("S1/2024"), picked(OperandTypeID.tags.create("3"), a, b));
		TagsOperand notThree = (TagsOperand) OperandTypeID.tags.create("-3");
		assertEquals(List.of("S2/2023"), picked(notThree, a, b));

		// has_counts: files with a survey range, timeless files
		assertEquals(2, picked(OperandTypeID.has_counts.create("hascounts"), a, b).size());
		// Both files have a survey range, so timeless picks neither.
		assertEquals(0, picked(OperandTypeID.has_counts.create("timeless"), a, b).size());

		// bad values are refused
		assertThrows(RuntimeException.class, () -> OperandTypeID.fileyear.create("24"));
		assertThrows(IllegalArgumentException.class, () -> OperandTypeID.CA.create("nosuch"));
		assertThrows(NumberFormatException.class, () -> OperandTypeID.fileid.create("x"));
	}

	@Test
	void everyKindOfOperandSurvivesTheRulesFile(@TempDir Path dir) throws Exception {
		TOCDocument doc = new TOCDocument("doc");
		GCFileSelector rules = doc.newANDFileSelector("all");
		// One operand of each kind: a has-counts state, tags, a station id and a route prefix.
		rules.addHasCounts(HasCountsOperand.HasCountsOperandState.hascounts);
		OperandTypeID.tags.add(rules, "3");
		OperandTypeID.SI.add(rules, "S1");
		OperandTypeID.route_starts.add(rules, "M");
		File json = dir.resolve("book.json").toFile();
		TOCRuleJSONIO.encode(doc, json);
		GCFileSelector back = TOCRuleJSONIO.decode(json).getSelector("all").rules;
		List<String> before = new java.util.ArrayList<>(), after = new java.util.ArrayList<>();
		// Each operand is reduced to its type id and value text; sorting both lists makes the
		// comparison ignore operand order.
		rules.forEach(p -> before.add(((SelectorOperand) p).getTypeID() + "=" + ((SelectorOperand) p).getValueAsString()));
		back.forEach(p -> after.add(((SelectorOperand) p).getTypeID() + "=" + ((SelectorOperand) p).getValueAsString()));
		java.util.Collections.sort(before);
		java.util.Collections.sort(after);
		assertEquals(before, after);
	}
}
