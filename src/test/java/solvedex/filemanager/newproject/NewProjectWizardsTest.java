package solvedex.filemanager.newproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

/** The example-project wizards build the files they import into the new project (afterCreate's addFiles). */
class NewProjectWizardsTest {

	/** The files the micromobility example wizard imports, as its afterCreate asks for them. */
	static List<RawTrafficDataPlusFilename> micromobilityFiles() throws Exception {
		List<RawTrafficDataPlusFilename> files = new ArrayList<>();
		new solvedex.filemanager.newproject.exampleusmicromobility.Main() {
			{
				addFiles(files);
			}
		};
		return files;
	}

	@Test
	void micromobilityExampleSimulatesItsCountsInsideEachWindow(@TempDir Path dir) throws Exception {
		List<RawTrafficDataPlusFilename> files = micromobilityFiles();
		assertEquals(4, files.size());
		long from = RawFmtUtils.newGregorianCalendar(2024, 4, 15, 8).getTimeInMillis();
		int[] hours = { 0, 17, 9, 3 };
		// the class is the type-of-count code of the file's labels: 1, 1 and 2, then 2
		int[] minClass = { 0, 1, 1, 2 };
		int[] maxClass = { 0, 1, 2, 2 };
		for (int i = 1; i < 4; i++) {
			RawTrafficDataPlusFilename f = files.get(i);
			// each file saves and reads back as the import reads it
			File saved = dir.resolve(f.fileName.toString()).toFile();
			RawTrafficDataFileTXTEncoder.writeData(saved, f.data);
			RawTrafficData back = RawTrafficDataFileTXTDecoder.loadFromFile(saved, true);
			assertEquals(WKClassificationSystemName._fhwamicro2022_tc, back.header.T.TC.WKID);
			assertTrue(back.numberOfObservations() > 0, f.fileName.toString());
			assertEquals(f.data.numberOfObservations(), back.numberOfObservations());
			for (VehicleRec v : back.observations()) {
				assertTrue(v.getTime() >= from && v.getTime() < from + hours[i] * RawFmtUtils.MSEC_IN_HOUR, f.fileName + " " + v.getTime());
				assertTrue(v.getTCValue() >= minClass[i] && v.getTCValue() <= maxClass[i], f.fileName + " class " + v.getTCValue());
			}
		}
		// the 3 hour example holds the 443, 662 and 293 counts of its hours
		assertEquals(443 + 662 + 293, files.get(3).data.numberOfObservations(), 1398 * 0.2);
	}

	@Test
	void viperWimConverterMissingFailsTheRun(@TempDir Path dir) {
		solvedex.filemanager.newproject.viperwim.Main.ViperWIMInputs in = new solvedex.filemanager.newproject.viperwim.Main.ViperWIMInputs();
		in.inputTNL = dir.resolve("site.tc2").toFile();
		in.outputTXT = dir.resolve("site.tc2.txt").toFile();
		assertThrows(ClassNotFoundException.class, () -> new solvedex.filemanager.newproject.viperwim.Main().executeNoUI(in, null, o -> true, p -> true));
	}
}
