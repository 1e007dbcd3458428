/*
 * Tests the Power BI tally and header exports and the WIM QC temperature report. tallyFile builds
 * a tally file and writes it with the text encoder. It then reads the file back so the exports get
 * it as it was decoded from disk. rows parses the array under "rows" from a JSON export. Each test
 * checks the rows an export wrote, or the report that WIMQCPlugin prints to standard output.
 */
package solvedex.filemanager.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.plugins.powerbi.HeaderExport_PowerBI_Multi;
import solvedex.filemanager.plugins.powerbi.TallyExport_PowerBI_Multi;
import solvedex.filemanager.plugins.wimqc.WIMQCPlugin;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.exports.multi.MultiFileExport.MultiFileExportData;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

/** Exports and jobs the plugins register: the Power BI upload files and the WIM QC report. */
class PluginsTest {
	/**
	 * Base time of every record in this class; each tally and vehicle time is an offset from it in
	 * milliseconds.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();

	/** Station P1, channel 1 north in lane 1 and 2 south in lane 2, two hourly tallies on channel 1 and one on 2. */
	static RawTrafficDataPlusFilename tallyFile(Path dir) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("P1");
		d.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		d.header.S.addChannel(2, ChannelDirEnum.s.getCode(), 2);
		WKClassificationSystemName._austroads94.set(d.header.T);
		d.header.T.TD = TallyDurationEnum.hr;
		d.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		// Each row is {channel, hour offset, motorized total}: channel 1 has 40 in the first hour
		// and 55 in the second, and channel 2 has 12 in the first hour.
		int[][] rows = { { 1, 0, 40 }, { 1, 1, 55 }, { 2, 0, 12 } };
		for (int[] r : rows) {
			// The tally starts r[1] whole hours after T0, so the row {1, 1, 55} starts at T0 +
			// 3,600,000 ms.
			VehicleTallyRec t = d.header.T.create(r[0], 0, T0 + r[1] * RawFmtUtils.MSEC_IN_HOUR);
			t.trafficmonitoring.totalMotorized = r[2];
			d.addTally(t);
		}
		// The station range covers exactly the two hours that the tallies span.
		d.header.S.SR.set(T0, T0 + 2 * RawFmtUtils.MSEC_IN_HOUR);
		// File ID 3 in the standard name is the value the tally rows must carry as File_ID.
		File f = dir.resolve(RawTrafficDataFilename.create("P1", RawFmtUtils.newGregorianCalendar(T0), 3).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		// The record goes back to the test paired with the file it came from.
		return new RawTrafficDataPlusFilename(RawTrafficDataFileTXTDecoder.loadFromFile(f, true), f);
	}

	static JSONArray rows(File f) throws Exception {
		try (FileReader r = new FileReader(f)) {
			// The top-level value must be a JSON object, or the cast throws ClassCastException.
			return (JSONArray) ((JSONObject) new JSONParser().parse(r)).get("rows");
		}
	}

	@Test
	void powerBIExportsWriteOneRowPerTallyAndPerFile(@TempDir Path dir) throws Exception {
		List<MultiFileExportData> data = List.of(new MultiFileExportData(tallyFile(dir), null));
		File out = dir.resolve("out").toFile();
		out.mkdirs();

		// The export returns the file it wrote in the output folder.
		File tallies = new TallyExport_PowerBI_Multi().export(null, true, data, out, null);
		assertEquals("gcf_powerbi_tallies.json", tallies.getName());
		JSONArray rows = rows(tallies);
		// One row per tally: two on channel 1 and one on channel 2.
		assertEquals(3, rows.size());
		JSONObject second = (JSONObject) rows.get(1);
		assertEquals("P1", second.get("Station_ID"));
		// json-simple reads JSON integers as Long, so the expected values are written as longs.
		assertEquals(3L, second.get("File_ID"));
		assertEquals(1L, second.get("SC"));
		assertEquals("n", second.get("To_Dir"));
		// Vehicles is compared through Number, so the test does not fix which numeric type the
		// export writes.
		assertEquals(55L, ((Number) second.get("Vehicles")).longValue());
		JSONObject third = (JSONObject) rows.get(2);
		assertEquals("s", third.get("To_Dir"));
		assertEquals(12L, ((Number) third.get("Vehicles")).longValue());

		File headers = new HeaderExport_PowerBI_Multi().export(null, true, data, out, null);
		JSONArray h = rows(headers);
		// The header export writes one row per input file, not one per channel.
		assertEquals(1, h.size());
		JSONObject station = (JSONObject) h.get(0);
		assertEquals(2L, station.get("SC_Number"));
		assertEquals("hr", station.get("TD"));
		assertEquals(12L, station.get("TC_Max"));
		// These fields come back null, whether the export leaves the key out or writes JSON null.
		assertNull(station.get("TS_Name"));
		assertNull(station.get("TL_Max"));
	}

	@Test
	void wimQCReportsTheCalibrationDataOfAFile(@TempDir Path dir) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("W1");
		d.header.S.addChannel(1, 1, 1);
		d.header.VV.addField(VehicleFieldsEnum.speed);
		d.header.VA.addField(AxleFieldsEnum.aspace);
		d.header.VA.addField(AxleFieldsEnum.amass);
		// Six axles per vehicle, and the first axle has spacing 0. The first axle weighs 6000 kg
		// and the other five weigh 7500 kg each, so each vehicle weighs 6000 + 5 × 7500 = 43,500
		// kg.
		double[] spacing = { 0, 3.6, 1.3, 6.5, 1.25, 1.25 };
		for (int i = 0; i < 5; i++) {
			// Five vehicles, one minute (60,000 ms) apart, all on channel 1 at 85 km/h.
			VehicleRec v = VehicleRec.createNoTZ(1, T0 + i * 60_000L);
			v.speedKph = 85;
			for (double s : spacing) {
				v.addAxle().aspaceMeters = s;
				v.axles.last().amassKg = s == 0 ? 6000 : 7500;
			}
			d.addObservation(v);
		}
		// The station start and stop are taken from the first and last observation times.
		d.setStationStartStopFromObservations();
		File f = dir.resolve(RawTrafficDataFilename.create("W1", RawFmtUtils.newGregorianCalendar(T0), 1).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, d);

		// testTemperature prints its report to System.out, so standard output is sent to a buffer
		// for the call. The finally block restores it even when the call throws, so later output
		// does not go into the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			new WIMQCPlugin().testTemperature(f);
		} finally {
			System.setOut(old);
		}
		String text = buf.toString();
		// Only the station ID line is checked; the full text is the failure message.
		assertTrue(text.contains("SI W1"), text);
	}
}
