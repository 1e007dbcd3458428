/*
 * Checks that the CSV and JSON writers carry the same sample records that the TXT test builds. One
 * sample and one filename feed three outputs: a per-vehicle CSV with chosen columns, the tallies
 * CSV from the single-file export, and a JSON document written into a string and parsed back. Each
 * output is checked field by field against the values set in the sample.
 */
package solvedex.formats.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfreader.exports.single.CSVTallies_SingleFileExport;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

/** The CSV and JSON writers as the exports call them (CSVPVR, CSVTallies, HeaderExport_JSON_Multi). */
class TrafficExportEncodersTest {

	@Test
	void csvAndJsonCarryTheFieldsOfTheRecords(@TempDir Path dir) throws Exception {
		RawTrafficData d = TrafficFileTXTTest.sample();
		RawTrafficDataFilename fn = RawTrafficDataFilename.create("1234", RawFmtUtils.newGregorianCalendar(TrafficFileTXTTest.T0), 1);
		RawTrafficDataPlusFilename file = new RawTrafficDataPlusFilename(d, fn);

		// vehicles, with the fields and axle count chosen as the csv_pvr export does
		File csv = dir.resolve("v.csv").toFile();
		try (RawTrafficDataFileCSVEncoder enc = new RawTrafficDataFileCSVEncoder(csv, false)) {
			// The truck has three axles, but a cap of 2 gives only the a1_amass and a2_amass
			// columns in the expected header.
			enc.options.MAX_AXLES = 2;
			enc.options.VV.add(VehicleFieldsEnum.speed);
			enc.options.VV.add(VehicleFieldsEnum.idtag);
			enc.options.VV.add(VehicleFieldsEnum.mass);
			enc.options.VA.add(AxleFieldsEnum.amass);
			// Keeping only channel 1 drops the car on channel 2, so the body holds the truck
			// alone.
			enc.observationFilter = v -> v.channelID == 1;
			enc.writeHeaderAndBody(file);
		}
		// The idtag holds a comma, so it is quoted. The mass 19700 is 5400 + 7200 + 7100, the sum
		// of all three axle masses, although only two axle columns are written.
		assertEquals(List.of("time,channel,speed,idtag,mass,a1_amass,a2_amass",
				"2024-01-31 01:00:00.250,1,85.2,\"AB,1;2\",19700,5400,7200"), Files.readAllLines(csv.toPath()));

		// The export returns the file it wrote into dir, and that file is read straight back.
		List<String> tallies = Files.readAllLines(new CSVTallies_SingleFileExport().export(null, true, file, null, dir.toFile()).toPath());
		assertTrue(tallies.get(0).startsWith("time,channel,period,motorized,speeda,tc_0,tc_1,tc_2,tc_3,tc_4,"), tallies.get(0));
		// The tally was created at T0 for period 2 and is written 15 minutes after T0, followed by
		// 12 motorized and 55.5 speed. The class columns show 10 in tc_1 and 2 in tc_4.
		assertEquals("2024-01-31 00:15:00.000,1,2,12,55.5,0,10,0,0,2,0,0,0,0,0,0,0,0", tallies.get(1));

		StringWriter sw = new StringWriter();
		new RawTrafficDataFileJSONEncoder(new PrintWriter(sw), false).writeData(fn, d);
		Map<?, ?> json = (Map<?, ?>) new JSONParser().parse(sw.toString());
		Map<?, ?> header = (Map<?, ?>) json.get("header");
		assertEquals("1234_202401310000_1.txt", header.get("filename"));
		assertEquals("1234", header.get("SI"));
		assertEquals(2, ((List<?>) header.get("SC")).size());
		Map<?, ?> truck = (Map<?, ?>) ((List<?>) json.get("vehicles")).get(0);
		// The JSON time uses slashes where the CSV used dashes.
		assertEquals("2024/01/31 01:00:00.250", truck.get("time"));
		assertEquals(85.2, ((Number) truck.get("speed")).doubleValue(), 1e-9);
		assertEquals("AB,1;2", truck.get("idtag"));
		assertEquals(3, ((List<?>) truck.get("axles")).size());
		// The JSON parser returns integers as Long, so integer fields are compared with long
		// literals.
		assertEquals(14250L, ((Map<?, ?>) ((List<?>) truck.get("groups")).get(1)).get("gmass"));
		Map<?, ?> tally = (Map<?, ?>) ((List<?>) json.get("tallies")).get(0);
		assertEquals(12L, tally.get("motorized"));
		// Keys of the TC object are strings, so class 4 is looked up as "4".
		assertEquals(2L, ((Map<?, ?>) tally.get("TC")).get("4"));
		assertEquals("volts: 11,2", ((Map<?, ?>) ((List<?>) json.get("events")).get(0)).get("text"));
	}
}
