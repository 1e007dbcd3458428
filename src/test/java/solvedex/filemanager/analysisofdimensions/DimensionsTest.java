/*
 * Checks how the analysis of dimensions window loads files, using files written into a temporary
 * directory by the program's own encoder. file() builds a one-channel austroads94 station, either
 * with two axle-weighed vehicles or with only a one-hour station range. load() follows the window:
 * a MassScaleFactor read from a TextField becomes the decoder's observation rule, so masses are
 * scaled while each vehicle is read. The second test runs SelectVVFiles over decoded files, wraps
 * the accepted ones in RawFileRecord and sorts them. The JavaFX toolkit is started first because a
 * TextField needs it.
 */
package solvedex.filemanager.analysisofdimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.MassScaleFactor;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

/** The analysis of dimensions window's file loading: the mass factor typed in it and the files it offers. */
class DimensionsTest {
	/**
	 * Both vehicles are timed from here, one minute apart, and a file without vehicles covers one
	 * hour from it.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 4, 6, 8).getTimeInMillis();

	/** A file of station S with two axle-weighed vehicles; vehicles recorded only when asked. */
	static File file(Path dir, String station, int fileID, boolean vehicles) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set(station);
		d.header.S.addChannel(1, 1, 1);
		WKClassificationSystemName._austroads94.set(d.header.T);
		if (vehicles) {
			d.header.VV.addField(VehicleFieldsEnum.speed);
			d.header.VV.addField(VehicleFieldsEnum.mass);
			d.header.VA.addField(AxleFieldsEnum.aspace);
			d.header.VA.addField(AxleFieldsEnum.amass);
			// Each vehicle weighs 20000 kg in total, with a first axle of 6000 kg and a second
			// axle 5.5 m behind at 14000 kg; the second axle's mass is set through axles.last()
			// because its addAxle() call was used for the spacing.
			for (int i = 0; i < 2; i++) {
				VehicleRec v = VehicleRec.createNoTZ(1, T0 + i * 60_000L);
				v.speedKph = 70;
				v.massKg = 20000;
				v.addAxle().amassKg = 6000;
				v.addAxle().aspaceMeters = 5.5;
				v.axles.last().amassKg = 14000;
				d.addObservation(v);
			}
			// The station range is taken from the two observations; a file without vehicles gets
			// one hour from T0 set by hand instead.
			d.setStationStartStopFromObservations();
		} else
			d.header.S.SR.set(T0, T0 + RawFmtUtils.MSEC_IN_HOUR);
		// The name holds the station, T0's calendar and fileID, so each station in a test gets its
		// own file in the directory.
		File f = dir.resolve(RawTrafficDataFilename.create(station, RawFmtUtils.newGregorianCalendar(T0), fileID).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		return f;
	}

	@BeforeAll
	static void startToolkit() {
		// Platform.startup throws IllegalStateException once the toolkit is running, for example
		// when another test class started it first, and that case is ignored.
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
		}
	}

	/** Loads the file as the window does: the factor is read from its text field on every load. */
	static RawTrafficData load(File f, String massFactorText) throws Exception {
		MassScaleFactor factor = new MassScaleFactor();
		// A new factor is made on each load, so one test can try several texts against the same
		// file.
		factor.setFrom(new TextField(massFactorText));
		RawTrafficDataFileTXTDecoder decoder = new RawTrafficDataFileTXTDecoder();
		decoder.options.setAddBody(true);
		// The rule runs during decoding, so result already holds the scaled masses when load
		// returns.
		decoder.options.observationRule = factor.newConsumerIfActive();
		RawTrafficData result = new RawTrafficData();
		decoder.load(f, result);
		return result;
	}

	@Test
	void massFactorScalesEveryVehicleAsTheFileLoads(@TempDir Path dir) throws Exception {
		File f = file(dir, "D1", 1, true);
		// With factor 0.5 the second vehicle's 20000 kg becomes 10000, and its axles of 6000 and
		// 14000 kg become 3000 and 7000.
		VehicleRec v = load(f, "0.5").observations().get(1);
		assertEquals(10000, v.massKg, 1e-6);
		assertEquals(3000, v.axles.get(0).amassKg, 1e-6);
		assertEquals(7000, v.axles.get(1).amassKg, 1e-6);
		// a factor of 1, none, a negative one or text that is no number leaves the masses as recorded
		for (String text : new String[] { "1", "0", "-2", "heavy" })
			assertEquals(20000, load(f, text).observations().get(0).massKg, 1e-6, text);
	}

	@Test
	void filesOfferedAreTheVehicleFilesUpToTheLimitInNameOrder(@TempDir Path dir) throws Exception {
		List<RawTrafficDataPlusFilenameAndTags> files = new ArrayList<>();
		// Stations are added in the order D3, D0, D2, D1, and D0 is written without vehicle
		// fields.
		for (Object[] f : new Object[][] { { "D3", true }, { "D0", false }, { "D2", true }, { "D1", true } }) {
			File raw = file(dir, (String) f[0], 1, (Boolean) f[1]);
			files.add(new RawTrafficDataPlusFilenameAndTags(RawTrafficDataFileTXTDecoder.loadFromFile(raw, false), raw));
		}
		// With a limit of 2 the assertions require the filter to accept D3 and D2, to reject D0,
		// and to reject D1, the third file with vehicles.
		SelectVVFiles filter = new SelectVVFiles(2);
		List<RawFileRecord> offered = new ArrayList<>();
		for (RawTrafficDataPlusFilenameAndTags f : files)
			if (filter.test(f))
				offered.add(new RawFileRecord(f));
		// Sorting puts D2 before D3, so the files are offered in name order, not in the order they
		// were accepted.
		Collections.sort(offered);
		assertEquals(2, offered.size());
		assertTrue(offered.get(0).matches(files.get(2).fileName));
		assertTrue(offered.get(1).matches(files.get(0).fileName));
		assertFalse(offered.get(0).matches(files.get(3).fileName));
		// A file with the austroads94 scheme set in file() reports 12 as its highest class.
		assertEquals(12, offered.get(0).getMaxClass());
		assertTrue(offered.get(0).toString().startsWith(files.get(2).fileName.toStringNoExt() + " ["), offered.get(0).toString());

		// Data with no classification scheme gives a highest class of 0; the file is used only to
		// give the record a name.
		RawTrafficData noClasses = new RawTrafficData();
		noClasses.header.S.SI.set("D9");
		assertEquals(0, new RawFileRecord(new RawTrafficDataPlusFilenameAndTags(noClasses, dir.resolve(files.get(1).fileName.toString()).toFile())).getMaxClass());
	}
}
