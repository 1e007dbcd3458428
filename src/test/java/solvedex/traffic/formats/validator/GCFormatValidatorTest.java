/*
 * Checks the text-format validator on a small station file. goodLines gives header lines, two
 * vehicle records and two tally records. validate feeds joined lines to the stream-based validator
 * under a chosen file name. problems gathers every error and warning code into one set. Each test
 * changes one line or the file name and asserts exactly which codes appear.
 */
package solvedex.traffic.formats.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawTrafficData;

/** The validator over files as the program writes them. */
class GCFormatValidatorTest {

	/**
	 * Agrees with the SI and SR lines of goodLines. Another station or start time in the name
	 * yields stationidsame and srrecordfilename.
	 */
	static final String NAME = "1234_202401310000_1.txt";

	static List<String> goodLines() {
		// A mutable copy, so each test can insert or replace lines without touching the others.
		return new ArrayList<>(List.of(
				"FV 25,Tester 1.0",
				"SI 1234",
				"SG -37.8136,144.9631",
				"SR 2024/01/31,00:00:00.000,2024/02/01,00:00:00.000",
				"SC 1,1,1,road,5,-1,undefined",
				"SC 2,5,2,undefined,1,-1,undefined",
				"TD m15",
				"TC austroads94,12,0",
				"TF motorized",
				"VV vehicleid,speed,vclass",
				"V,2024/01/31 01:00:00.250,1,17,85.2,4;",
				"V,2024/01/31 01:00:01.000,2,18,60,1;",
				"T,2024/01/31 00:00:00.000,1,2,12,0,10,0,0,2,0,0,0,0,0,0,0,0;",
				"T,2024/01/31 00:00:00.000,2,2,3,0,3,0,0,0,0,0,0,0,0,0,0,0;"));
	}

	static GCFormatValidationStructure validate(String name, List<String> lines) {
		byte[] text = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
		return new GCFormatValidator().validate(name, new ByteArrayInputStream(text));
	}

	static Set<GCValidationErrorEnum> problems(GCFormatValidationStructure s) {
		Set<GCValidationErrorEnum> result = EnumSet.noneOf(GCValidationErrorEnum.class);
		// Warnings count too, so expecting an empty set also rules out warnings.
		for (GCFormatValidationRecord r : s.errors_and_warnings()) {
			r.errors.forEach(e -> result.add(e.error));
			r.warnings.forEach(e -> result.add(e.error));
		}
		return result;
	}

	@Test
	void acceptsAWrittenFileAndRejectsABrokenLine(@TempDir Path dir) throws Exception {
		// the file as the program saves it after reading it
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromString(String.join("\n", goodLines()), true, false);
		File f = dir.resolve(NAME).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, data);
		GCFormatValidationStructure ok = new GCFormatValidator().validate(f);
		assertTrue(ok.passed(), () -> String.valueOf(ok.errors_and_warnings()));
		assertEquals(Set.of(), problems(ok));
		assertEquals(2, ok.observations);
		assertEquals(2, ok.tallies);

		List<String> lines = Files.readAllLines(f.toPath());
		// The saved file keeps this exact V line; removing its final semicolon is the single
		// break.
		int v = lines.indexOf("V,2024/01/31 01:00:00.250,1,17,85.2,4;");
		lines.set(v, "V,2024/01/31 01:00:00.250,1,17,85.2,4");
		GCFormatValidationStructure bad = validate(NAME, lines);
		assertFalse(bad.passed());
		GCFormatValidationRecord rec = bad.records.get(v);
		assertEquals(GCValidationErrorEnum.bodyendsemicolon, rec.errors.get(0).error);
		// records is indexed from 0, while lineNumber counts from 1, hence v + 1.
		assertEquals(v + 1, rec.errors.get(0).lineNumber);
	}

	@Test
	void reportsStructureProblems() {
		List<String> lines = goodLines();
		// A second SC line for channel 1, inserted at index 5 among the other SC lines.
		lines.add(5, "SC 1,3,1,road,7,-1,undefined");
		assertTrue(problems(validate(NAME, lines)).contains(GCValidationErrorEnum.channelalreadydefined));

		lines = goodLines();
		// A header line after the V and T body lines must fail with an error on that last line.
		lines.add("SI 1234");
		GCFormatValidationStructure s = validate(NAME, lines);
		assertFalse(s.passed());
		assertEquals(GCValidationErrorEnum.headernotallowedafterbody, s.records.get(lines.size() - 1).errors.get(0).error);

		lines = goodLines();
		// Index 12 is the first T line; its period field changes from 2 to 5.
		lines.set(12, lines.get(12).replace(",1,2,12,", ",1,5,12,"));
		assertEquals(Set.of(GCValidationErrorEnum.tallyhasinvalidperiodid), problems(validate(NAME, lines)));

		lines = goodLines();
		// Class 13 is above the 12 declared in the TC line.
		lines.set(10, lines.get(10).replace(",85.2,4;", ",85.2,13;"));
		assertEquals(Set.of(GCValidationErrorEnum.vehicleshavevclassover), problems(validate(NAME, lines)));

		assertEquals(Set.of(GCValidationErrorEnum.stationidsame, GCValidationErrorEnum.srrecordfilename),
				problems(validate("9999_202401311200_1.txt", goodLines())));
		assertEquals(Set.of(GCValidationErrorEnum.invalidfilename), problems(validate("1234_202401310000.txt", goodLines())));
	}
}
