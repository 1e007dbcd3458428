/*
 * Checks the class difference report: it runs the austroads94 rules on each vehicle's axle
 * spacings and lists the vehicles whose computed class differs from the class stored in the file.
 * data builds an in-memory file on channel 1 with one vehicle a minute, each at 60 km/h, from the
 * class and spacings given per vehicle.
 */
package solvedex.gcfreader.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

class GCFReaderReportsTest {

	/** channel 1, Austroads 94 classes; per vehicle: file class, then axle spacings in metres */
	static RawTrafficData data(boolean withSpacing, double[]... vehicles) {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("S1");
		d.header.S.addChannel(1, 1, 1);
		d.header.T.TC.setAll("austroads94", 1, 12);
		d.header.VV.addField(VehicleFieldsEnum.speed);
		d.header.VV.addField(VehicleFieldsEnum.vclass);
		if (withSpacing)
			d.header.VA.addField(AxleFieldsEnum.aspace);
		long t0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
		for (double[] v : vehicles) {
			// The pre-increment stamps the first vehicle one minute after 08:00, so the second
			// vehicle, the one whose class differs, is the 08:02 row.
			VehicleRec r = d.header.VV.create(1, t0 += 60_000);
			r.speedKph = 60;
			r.setTCValue((int) v[0]);
			// A front axle with no spacing comes first, then one axle per listed spacing, so {3,
			// 2.5} gives a two-axle vehicle.
			r.addAxle();
			for (int i = 1; i < v.length; i++)
				r.addAxle().aspaceMeters = v[i];
			d.addObservation(r);
		}
		return d;
	}

	@Test
	void classDifferenceReportListsVehiclesWhoseRulesGiveAnotherClass(@TempDir Path dir) throws Exception {
		PVRClassDifferenceReport report = new PVRClassDifferenceReport(WKClassificationSystemName._austroads94);
		File html = dir.resolve("diff.html").toFile();
		int differences = report.print(data(true, new double[] { 1, 2.5 }, new double[] { 3, 2.5 }, new double[] { 1, 2.6 }), html);

		assertEquals(1, differences);
		String text = Files.readString(html.toPath());
		assertTrue(text.contains("<tr><td>2024-03-05T08:02:00.000"), text);
		// Vehicle columns: 2 axles, class 3 in the file, class 1 from the rules.
		assertTrue(text.contains("<td>2</td><td>3</td><td>1</td>"), text);
		// class 1 in the file: 2 vehicles, no difference; class 3: one vehicle, computed as class 1
		assertTrue(text.contains("<tr><th>1</th><td>0</td><td>0</td>"), text);
		assertTrue(text.contains("<tr><th>3</th><td>0</td><td>1</td><td>0</td>"), text);
		assertTrue(text.trim().endsWith("</body></html>"));

		// without axle spacing the rules cannot run: nothing is written
		File none = dir.resolve("none.html").toFile();
		// -1 stands for a report that was not run, as against a count of differences.
		assertEquals(-1, report.print(data(false, new double[] { 1 }), none));
		assertFalse(none.exists());
	}
}
