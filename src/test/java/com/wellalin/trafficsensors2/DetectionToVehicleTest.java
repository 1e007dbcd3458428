/*
 * Builds a two-channel detection file in a temporary folder, runs the detection-to-vehicle
 * conversion on it with the options the convertdetectorfile command creates, and reads the vehicle
 * file back to check speeds, axle spacings and classes. The second test checks which headers and
 * files the converter accepts.
 */
package com.wellalin.trafficsensors2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.scripts.convertdetectorfile;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.Detections2VehiclesHelper;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/** Tube detections (A channel 0, B channel 1, 1 m apart) turned into vehicles as the convertdetectorfile command does. */
class DetectionToVehicleTest {

	/**
	 * Fixed start time of the first vehicle; every detection time is an offset from it.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();

	/** Each vehicle a minute after the last at 50 km/h (72 ms per metre), axles at the given distances from the first. */
	static File tubes(Path dir, double[]... vehicles) throws Exception {
		// Station ID T1 and channels 0 and 1; the second test shows that a header without channel
		// 1 is refused.
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("T1");
		d.header.S.addChannel(0, 1, 1);
		d.header.S.addChannel(1, 1, 1);
		// Each axle hits tube 0 and then tube 1. For the second car axle at 2.75 m, tube 1 fires
		// (2.75 + 1) × 72 = 270 ms after the vehicle's start; 72 ms over 1 m is 13.9 m/s, which is
		// 50 km/h. Vehicle n starts n minutes after T0.
		for (int n = 0; n < vehicles.length; n++)
			for (double x : vehicles[n])
				for (int tube = 0; tube < 2; tube++)
					d.addObservation(d.header.VV.create(tube, T0 + n * 60_000L + Math.round((x + tube) * 72)));
		// Sorting comes before the station start and stop are taken from the observations.
		d.sortObservations();
		d.setStationStartStopFromObservations();
		File f = dir.resolve(RawTrafficDataFilename.create("T1", RawFmtUtils.newGregorianCalendar(T0), 1).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		return f;
	}

	@Test
	void carsAndATruckWithTheTwoAxleQCRule(@TempDir Path dir) throws Exception {
		// Wheelbases of 2.75 m and 4.0 m, and a three-axle vehicle with axles at 0, 5.5 and 6.8 m,
		// a minute apart.
		File in = tubes(dir, new double[] { 0, 2.75 }, new double[] { 0, 4.0 }, new double[] { 0, 5.5, 6.8 });
		DetectionToVehicleAlgorithmConversionOptions opts = convertdetectorfile.createOptions();
		// two-axle vehicles between the car maximum and 4.5 m are taken for cars
		opts.QC.adjust2axletrucktocar.setValue(4.5);
		File out = dir.resolve(opts.toOutputGCFilename(in.getName()).toString() + ".out").toFile();

		Detections2VehiclesHelper.convert(in, opts, out);

		RawTrafficData v = RawTrafficDataFileTXTDecoder.loadFromFile(out, true);
		assertEquals("T1", v.header.S.SI.getValue());
		assertTrue(v.header.VV.contains(VehicleFieldsEnum.speed));
		assertEquals(3, v.numberOfObservations());
		// Output keeps the input order: the 2.75 m car, the 4.0 m vehicle that the QC rule turns
		// into a car, then the three-axle truck.
		VehicleRec car = v.observations().get(0), adjusted = v.observations().get(1), truck = v.observations().get(2);
		assertEquals(T0, car.getTime());
		assertEquals(50.0, car.speedKph, 0.5);
		assertEquals(2.75, car.axles.get(1).aspaceMeters, 0.05);
		assertEquals(2, adjusted.naxles());
		// The adjusted vehicle gets the classifier's common car wheelbase in place of 4.0 m, and a
		// speed of 0.
		assertEquals(opts.classifier.getCarCommonWheelbaseM(), adjusted.axles.get(1).aspaceMeters, 1e-6);
		assertEquals(0, adjusted.speedKph, 1e-9);
		assertEquals(3, truck.naxles());
		assertEquals(5.5, truck.axles.get(1).aspaceMeters, 0.05);
		// aspaceMeters is the gap to the previous axle: 6.8 − 5.5 = 1.3 m.
		assertEquals(1.3, truck.axles.get(2).aspaceMeters, 0.05);
		assertTrue(truck.getTCValue() > car.getTCValue(), truck.getTCValue() + " " + car.getTCValue());
	}

	@Test
	void onlyTwoDetectorFilesCanBeConverted(@TempDir Path dir) throws Exception {
		File in = tubes(dir, new double[] { 0, 2.75 });
		assertTrue(Detections2VehiclesHelper.canExport(in));
		RawTrafficData d = RawTrafficDataFileTXTDecoder.loadFromFile(in, false);
		// With a speed field added, the header is refused even though both channels are present.
		d.header.VV.addField(VehicleFieldsEnum.speed);
		assertFalse(Detections2VehiclesHelper.canExport(d.header));
		// Without channel 1 the header is refused even once the speed field is gone; a file that
		// does not exist is refused too.
		d.header.S.removeChannel(1);
		d.header.VV.removeField(VehicleFieldsEnum.speed);
		assertFalse(Detections2VehiclesHelper.canExport(d.header));
		assertFalse(Detections2VehiclesHelper.canExport(dir.resolve("missing.txt").toFile()));
	}
}
