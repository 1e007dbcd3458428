/*
 * Builds small WIM files in code and checks how the calibration agent reads them and what its
 * parts compute. wimFile puts station W1 with channels 1 and 2 in the header, writes cars and
 * semis with fixed axle layouts through the TXT encoder, and the agent's addFile sorts the file's
 * vehicles into per-channel distributions. The headless run goes through Main, which is built on
 * the JavaFX thread while executeNoUI runs on the test thread. The remaining tests call the
 * vehicle selection rules, group distributions, temperature factors and objective score directly;
 * each vehicle goes through its selection test before it is converted or counted.
 */
package solvedex.filemanager.newproject.wimcalagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.newproject.wimcalagent.WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionOptions;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupRec.AGRecType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/** The WIM calibration agent reading a WIM file as its window and its headless run (Main.executeNoUI) read it. */
class WIMCalibrationAgentTest {
	/**
	 * 08:00 on the chosen day; the hour of 8 asserted for a converted vehicle comes from this.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 4, 6, 8).getTimeInMillis();

	/** A vehicle on the channel with the axle spacings (first 0) and axle masses given, at a surface temperature. */
	static VehicleRec vehicle(int ch, long t, Integer surfaceC, double[] spacing, double[] mass) {
		// Every test vehicle travels at 80 km/h.
		VehicleRec v = VehicleRec.createNoTZ(ch, t);
		v.speedKph = 80;
		// Spacing and mass of one index belong to the same axle; the loop runs over spacing, so a
		// shorter mass array would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < spacing.length; i++) {
			v.addAxle().aspaceMeters = spacing[i];
			v.axles.last().amassKg = mass[i];
		}
		// A null temperature leaves the surface reading unset.
		if (surfaceC != null)
			v.getTemperature().surface.set(surfaceC);
		return v;
	}

	static VehicleRec car(int ch, long t, int c, double kg) {
		// Two axles 2.6 m apart with a 55/45 split: a 1500 kg car has axles of 825 and 675 kg.
		return vehicle(ch, t, c, new double[] { 0, 2.6 }, new double[] { kg * 0.55, kg * 0.45 });
	}

	static VehicleRec semi(int ch, long t, int c, double steer) {
		// Steer axle, a tandem (3.6 m, then 1.3 m) and a tri-axle group (6.5 m, then 1.25 m
		// twice); with a 6000 kg steer the tandem is 16000, the tri 21000 and the gross 43000 kg.
		return vehicle(ch, t, c, new double[] { 0, 3.6, 1.3, 6.5, 1.25, 1.25 }, new double[] { steer, 8000, 8000, 7000, 7000, 7000 });
	}

	/** Station W1, channels 1 and 2: ten cars and ten semis on channel 1, two cars on channel 2 and one on channel 3, unknown to the header. */
	static File wimFile(Path dir, boolean withMass) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("W1");
		// Only channels 1 and 2 are declared; the vehicle later put on channel 3 has no channel in
		// the header.
		d.header.S.addChannel(1, 1, 1);
		d.header.S.addChannel(2, 5, 2);
		// The header field lists decide which vehicle and axle values go into the file; with
		// withMass false no axle mass is declared.
		d.header.VV.addField(VehicleFieldsEnum.speed);
		d.header.VV.addField(VehicleFieldsEnum.tempsurf);
		d.header.VA.addField(AxleFieldsEnum.aspace);
		if (withMass)
			d.header.VA.addField(AxleFieldsEnum.amass);
		long t = T0;
		// t advances 1000 ms before each vehicle, so the first car is at T0 + 1 s; car masses run
		// from 1500 to 1680 kg and semi steers from 5800 to 6160 kg.
		for (int i = 0; i < 10; i++) {
			d.addObservation(car(1, t += 1000, 20, 1500 + 20 * i));
			d.addObservation(semi(1, t += 1000, 20, 5800 + 40 * i));
		}
		d.addObservation(car(2, t += 1000, 25, 1600));
		d.addObservation(car(2, t += 1000, 25, 1700));
		d.addObservation(car(3, t += 1000, 25, 1600));
		d.setStationStartStopFromObservations();
		File f = dir.resolve(RawTrafficDataFilename.create("W1", RawFmtUtils.newGregorianCalendar(T0), 1).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		return f;
	}

	@Test
	void agentSortsTheVehiclesOfAFileIntoItsChannels(@TempDir Path dir) throws Exception {
		WIMCalibrationAgent agent = new WIMCalibrationAgent();
		// addFile returns the header it read, which already carries the station ID.
		RawTrafficDataHeader h = agent.addFile(wimFile(dir, true), null);
		assertEquals("W1", h.S.SI.getValue());
		assertEquals("W1", agent.getStationID());
		WIMVehicleChannelData ch1 = agent.getResult().getDataForChannel(1);
		assertEquals(10, ch1.cars.original.getTotal(), "class 2 cars");
		assertEquals(10, ch1.semis.original.getTotal(), "class 9 semis");
		// Twenty vehicles kept: the ten cars and ten semis of channel 1.
		assertEquals(20, ch1.vehicles.size(), "vehicles kept for the calibration");
		assertEquals(10, ch1.vehicles.stream().filter(o -> o.vclass == WIMVehicleSelectionEnum.class9).count());
		assertEquals(10, ch1.groupDists.Class9_Steers.original.getTotal());
		// Class9 index 2 holds the tri-axle group, just as groupMass[2] is the tri-axle mass.
		assertEquals(10, ch1.groupDists.Class9[2].original.getTotal(), "tri-axle groups");
		assertEquals(10, ch1.getGroupDist(AGRecType.TANDEM_DUAL).original.getTotal());
		assertEquals(2, agent.getResult().getDataForChannel(2).cars.original.getTotal());
		// Channel 3 is not in the header, so its vehicle gives no channel data at all.
		assertNull(agent.getResult().getDataForChannel(3));
	}

	@Test
	void headlessRunCalibratesEachChannel(@TempDir Path dir) throws Exception {
		// the wizard is made on the JavaFX thread, as the new-project menu makes it; the run itself is off it
		try {
			// Platform.startup throws IllegalStateException once the toolkit is running, so a
			// second start in the same JVM is ignored.
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
		}
		CompletableFuture<Main> made = new CompletableFuture<>();
		// The wizard is built by runLater on the JavaFX thread, and the test waits up to 30
		// seconds for it.
		Platform.runLater(() -> made.complete(new Main()));
		Main main = made.get(30, TimeUnit.SECONDS);
		WIMCalAgentMacroInputs in = new WIMCalAgentMacroInputs();
		in.theRunFile = wimFile(dir, true);
		in.useCars = true;
		in.useSemis = true;
		List<Object> out = new ArrayList<>();
		// The run returns false here, and each channel's factors arrive in the output as an item
		// whose text starts with "T ".
		assertFalse(main.executeNoUI(in, null, out::add, p -> true));
		// a line of factors for each channel
		assertEquals(2, out.stream().filter(o -> o.toString().startsWith("T ")).count(), out.toString());
	}

	@Test
	void fileWithoutAxleMassesIsRefusedButKeepsItsChannels(@TempDir Path dir) throws Exception {
		WIMCalibrationAgent agent = new WIMCalibrationAgent();
		agent.addFile(wimFile(dir, false), null);
		// Without masses the channels still exist but hold no counted cars, so getDataForChannel
		// does not return null.
		assertEquals(0, agent.getResult().getDataForChannel(1).cars.original.getTotal());
		assertEquals(0, agent.getResult().getDataForChannel(2).cars.original.getTotal());
	}

	@Test
	void vehicleSelectionRules() {
		assertTrue(WIMVehicleSelectionEnum.class2.test(car(1, T0, 20, 1500)));
		// wheel base at or above 3 m, below 2.3 m, too light, too light a steer axle
		assertFalse(WIMVehicleSelectionEnum.class2.test(vehicle(1, T0, 20, new double[] { 0, 3.0 }, new double[] { 800, 700 })));
		assertFalse(WIMVehicleSelectionEnum.class2.test(vehicle(1, T0, 20, new double[] { 0, 2.2 }, new double[] { 800, 700 })));
		assertFalse(WIMVehicleSelectionEnum.class2.test(car(1, T0, 20, 400)));
		assertFalse(WIMVehicleSelectionEnum.class2.test(vehicle(1, T0, 20, new double[] { 0, 2.6 }, new double[] { 90, 700 })));
		assertFalse(WIMVehicleSelectionEnum.class2.test(semi(1, T0, 20, 6000)));
		assertTrue(WIMVehicleSelectionEnum.class9.test(semi(1, T0, 20, 6000)));
		assertFalse(WIMVehicleSelectionEnum.class9.test(car(1, T0, 20, 1500)));

		VehicleRec s = semi(1, T0, 31, 6000);
		WIMVehicleSelectionEnum.class9.test(s);
		// From a 6000 kg steer: tandem 16000, tri 21000, gross 43000 kg; the surface temperature
		// of 31 is kept as a short.
		WIMVehicleObs o = WIMVehicleSelectionEnum.class9.toWIMVehicleObs(s);
		assertEquals(6000, o.getSteerMass(), 1e-9);
		assertEquals(16000, o.groupMass[1], 1e-9);
		assertEquals(21000, o.groupMass[2], 1e-9);
		assertEquals(43000, o.grossMass, 1e-9);
		assertEquals((short) 31, o.temperatureC);
		assertEquals(8, o.hour);
	}

	@Test
	void groupDistributionsCountGroupsByType() {
		GroupDistributions g = new GroupDistributions();
		VehicleRec c = car(1, T0, 20, 1500);
		WIMVehicleSelectionEnum.class2.test(c);
		VehicleRec s = semi(1, T0, 20, 6000);
		WIMVehicleSelectionEnum.class9.test(s);
		assertTrue(g.test(c));
		assertTrue(g.test(s));
		// A vehicle with no axles is still accepted by the test.
		assertTrue(g.test(VehicleRec.createNoTZ(1, T0)));
		// the car's steer axle is left out, its rear single axle counts
		assertEquals(1, g.groupDists.get(AGRecType.SINGLE_STEER).original.getTotal());
		assertEquals(1, g.groupDists.get(AGRecType.TRI_DUAL).original.getTotal());
		// After both calls each class 9 distribution holds one entry, so adding the car changes
		// nothing there.
		g.addClass9(s);
		g.addClass9(c);
		assertEquals(1, g.SASTClass9().original.getTotal());
		assertEquals(1, g.Class9[0].original.getTotal());
		assertEquals(4000, g.groupDists.get(AGRecType.SINGLE_STEER).midPointKg());
		assertEquals(15000, g.Class9[1].midPointKg());
	}

	@Test
	void temperatureFactorsAndScore() throws Exception {
		WIMVehicleDataBestValue v = new WIMVehicleDataBestValue(0);
		// The three points checked below lie on one line, 1.0 + 0.005 per degree: 20 °C gives 1.1,
		// -20 °C gives 0.9 and 100 °C gives 1.5.
		v.tempFactor.set(0.8, 1.0, 1.2, 1.4);
		v.impactFactor = 1.05;
		assertEquals(1.1, v.tempFactor.applyAsDouble(20), 1e-9);
		assertEquals(0.9, v.tempFactor.applyAsDouble(-20), 1e-9);
		assertEquals(1.5, v.tempFactor.applyAsDouble(100), 1e-9);
		// The factor is the impact factor times the temperature factor: 1.05 × 1.1 = 1.155 at 20
		// °C.
		assertEquals(1.05 * 1.1, v.getFactor(20), 1e-9);
		// Dimension 0 reads back as the impact factor of 1.05, while dimension 2 holds the value
		// just set.
		v.setDimension(2, 1.1);
		assertEquals(1.1, v.getDimension(2), 1e-9);
		assertEquals(1.05, v.getDimension(0), 1e-9);

		WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionDataDifference diff = new WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionDataDifference();
		diff.calibrationDifference = 1.05;
		diff.class9SteerDifference = 0.9;
		diff.class2GrossDifference = 1.0;
		WIMVehicleDataObjectiveFunctionOptions o = new WIMVehicleDataObjectiveFunctionOptions();
		o.passes.put(1, null);
		o.useCars = false;
		WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionValue score = new WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionValue();
		// With one pass registered and cars off the score is 0.12 / 1.7, about 0.0706; with no
		// passes and semis off as well it drops to 0.
		assertEquals(0.12 / 1.7, score.applyAsDouble(o, diff), 1e-9);
		o.passes.clear();
		o.useSemis = false;
		assertEquals(0, score.applyAsDouble(o, diff), 1e-9);
	}
}
