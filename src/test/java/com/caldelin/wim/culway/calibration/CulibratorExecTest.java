package com.caldelin.wim.culway.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Culibrator (CulibratorExec prepare|doonce|culibrate PROPERTIES [VEHICLE_XML]): fits the Culway
 * factors so that the masses computed from the raw strain records match weighed vehicles, and
 * writes an HTML report.
 */
class CulibratorExecTest {

	// the weighed vehicles: axle spacings (m), axle masses (t) and speeds (km/h)
	static final double[][] SPACINGS = { { 0, 3.0 }, { 0, 4.0, 1.3 }, { 0, 3.5, 1.3, 6.0, 1.3 } };
	static final double[][] MASSES = { { 4.0, 6.0 }, { 5.5, 7.0, 7.0 }, { 5.0, 7.5, 7.5, 6.5, 6.5 } };
	static final double[] KPH = { 72, 90, 80 };
	static final long T0 = 1709625600000L;
	// the site's true factors, from which the strain records are made
	static final double SENS = 0.02, INF = 3.0, NLP = 1.1, STEER = 1.2, DET = 2.0;

	/** Raw record of vehicle v: time,lane,axles, then per axle the ms at both detectors and the strain. */
	static String strainRecord(int v) {
		double mps = KPH[v] / 3.6, along = 0;
		StringBuilder sb = new StringBuilder((T0 + v * 60_000L) + ",1," + SPACINGS[v].length);
		for (int a = 0; a < SPACINGS[v].length; a++) {
			along += SPACINGS[v][a];
			double d1 = along / mps * 1000, mass = MASSES[v][a] / (a == 0 ? STEER : 1);
			sb.append(',').append(d1).append(',').append(d1 + DET / mps * 1000).append(',').append(INF / mps * Math.pow(mass / SENS, 1 / NLP));
		}
		return sb.toString();
	}

	static Path vehicleXml(Path dir) throws Exception {
		StringBuilder xml = new StringBuilder("<vehicles>\n");
		for (int v = 0; v < KPH.length; v++) {
			xml.append("<vehicle time=\"").append(T0 + v * 60_000L).append("\" speed=\"").append(KPH[v]).append("\" lane=\"1\" class=\"3\">");
			for (int a = 0; a < SPACINGS[v].length; a++)
				xml.append("<axle spacing=\"").append(SPACINGS[v][a]).append("\" mass=\"").append(MASSES[v][a]).append("\"/>");
			xml.append("</vehicle>\n");
		}
		return Files.writeString(dir.resolve("vehicle.xml"), xml.append("</vehicles>\n"));
	}

	static StringBuilder properties(Path report, int numvehs) {
		StringBuilder p = new StringBuilder();
		for (int v = 0; v < numvehs; v++)
			p.append("strain").append(v + 1).append('=').append(strainRecord(v)).append("\nstatus").append(v + 1).append("=true\n");
		return p.append("numvehs=").append(numvehs).append("\ndet=").append(DET).append("\noptimisetype=gvm\noutputfile=")
				.append(report.toString().replace('\\', '/')).append('\n');
	}

	static List<List<String>> table(String html, String id) {
		Matcher t = Pattern.compile("<table id=\"" + id + "\"[^>]*>(.*?)</table>", Pattern.DOTALL).matcher(html);
		assertTrue(t.find(), html);
		List<List<String>> rows = new ArrayList<>();
		Matcher r = Pattern.compile("<tr>(.*?)</tr>", Pattern.DOTALL).matcher(t.group(1));
		while (r.find()) {
			List<String> cells = new ArrayList<>();
			Matcher c = Pattern.compile("<td>(.*?)</td>").matcher(r.group(1));
			while (c.find())
				cells.add(c.group(1));
			rows.add(cells);
		}
		return rows;
	}

	static double sum(List<String> cells) {
		double result = 0;
		for (String c : cells)
			if (!c.equals("&nbsp;"))
				result += Double.parseDouble(c);
		return result;
	}

	/** Mean relative gross mass error of the report: weighed group masses are cells 0-6, calculated ones 10-16. */
	static double grossMassError(String html) {
		List<List<String>> rows = table(html, "vehicles");
		assertEquals(KPH.length, rows.size(), html);
		double result = 0;
		for (List<String> row : rows) {
			double known = sum(row.subList(0, 7));
			result += Math.abs(sum(row.subList(10, 17)) - known) / known;
		}
		return result / rows.size();
	}

	@Test
	void culibrateFitsTheFactorsToTheWeighedVehicles(@TempDir Path dir) throws Exception {
		Path xml = vehicleXml(dir);
		// the starting factors, evaluated once
		Path once = dir.resolve("once.properties"), onceReport = dir.resolve("once.html");
		Files.writeString(once, properties(onceReport, 3).append("steer=1\nnlp=1\nsens=0.01\ninf=3\n"));
		CulibratorExec.main(new String[] { "doonce", once.toString(), xml.toString() });
		double before = grossMassError(Files.readString(onceReport));

		Path cal = dir.resolve("cal.properties"), report = dir.resolve("report.html");
		Files.writeString(cal, properties(report, 3).append("steer_min=0.8\nsteer_max=1.5\nnlp_min=0.8\nnlp_max=1.3\nsens_min=0.005\nsens_max=0.05\n"
				+ "inf_min=2\ninf_max=4\nobjectivetolerance=0.02\nmaxiterations=300\nmaxseconds=60\n"));
		CulibratorExec.main(new String[] { "culibrate", cal.toString(), xml.toString() });

		String html = Files.readString(report);
		List<List<String>> info = table(html, "calinfo");
		assertEquals("OK", info.get(0).get(0), html);
		assertEquals("3", info.get(4).get(0));
		assertTrue(Integer.parseInt(info.get(5).get(0)) < 300, "stopped at the tolerance");
		double after = grossMassError(html);
		assertTrue(before > 0.3, "before " + before);
		assertTrue(after <= 0.02, "after " + after);
		// the first score in the performance table is that of the starting factors
		assertEquals(before, Math.abs(Double.parseDouble(table(html, "performance").get(0).get(1))), 1e-4);
		// spacings of the calculated vehicles come from the site's detector spacing: 4.0 and 1.3 m
		List<String> second = table(html, "vehicles").get(1);
		assertEquals(List.of("4.0", "1.3"), List.of(second.get(17), second.get(18)));
	}

	@Test
	void prepareComputesTheMassesOfACrdFile(@TempDir Path dir) throws Exception {
		StringBuilder crd = new StringBuilder("# time,lane,axles,(detector1,detector2,strain) per axle\n");
		for (int v = 0; v < KPH.length; v++)
			crd.append(strainRecord(v)).append('\n');
		Path crdFile = Files.writeString(dir.resolve("site.crd"), crd);
		Path props = dir.resolve("prepare.properties"), report = dir.resolve("prepare.html");
		Files.writeString(props, "crdfile=" + crdFile.toString().replace('\\', '/') + "\noutputfile=" + report.toString().replace('\\', '/')
				+ "\nsteer=" + STEER + "\nnlp=" + NLP + "\nsens=" + SENS + "\ninf=" + INF + "\ndet=" + DET + "\n");

		CulibratorExec.main(new String[] { "prepare", props.toString() });

		String html = Files.readString(report);
		assertEquals("OK", table(html, "calinfo").get(0).get(0), html);
		// with the site's factors the groups weigh what was weighed: 5.0 t steer, 15.0 t and 13.0 t tandems
		List<String> semi = table(html, "vehicles").get(2);
		assertEquals(List.of("5000", "15000", "13000"), semi.subList(10, 13));
		assertEquals("122", semi.get(9));
		assertEquals(80.0, Double.parseDouble(semi.get(8)), 1e-6);
	}

	@Test
	void excludedAndMismatchedRecordsAreReported(@TempDir Path dir) throws Exception {
		Path xml = vehicleXml(dir);
		// vehicle 2 left out of the calculation: it is reported with its weighed masses
		Path props = dir.resolve("excl.properties"), report = dir.resolve("excl.html");
		Files.writeString(props, properties(report, 3).append("status2=false\nsteer=1\nnlp=1\nsens=0.01\ninf=3\n"));
		CulibratorExec.main(new String[] { "doonce", props.toString(), xml.toString() });
		String html = Files.readString(report);
		assertEquals("OK", table(html, "calinfo").get(0).get(0), html);
		List<List<String>> rows = table(html, "vehicles");
		assertEquals(List.of("5500", "14000"), rows.get(1).subList(10, 12));
		assertTrue(rows.get(1).get(25).startsWith("2024-03-05 08:01:00.000,1,3,0,80,"), rows.get(1).get(25));

		// fewer strain records than weighed vehicles: the report says why it failed
		Path bad = dir.resolve("bad.properties"), badReport = dir.resolve("bad.html");
		Files.writeString(bad, properties(badReport, 2).append("steer=1\nnlp=1\nsens=0.01\ninf=3\n"));
		CulibratorExec.main(new String[] { "doonce", bad.toString(), xml.toString() });
		List<List<String>> info = table(Files.readString(badReport), "calinfo");
		assertEquals("FAILED", info.get(0).get(0));
		assertEquals("Number of vehicles [3] does not match the number of strains [2]", info.get(1).get(0));
	}
}
