/*
 * Checks length-based classification end to end. classify builds a one-channel station whose
 * vehicles carry a length, writes it as text and loads it again. It then applies the operator
 * found under "classify" plus the system constant's name, saves and reloads once more, and returns
 * each vehicle's final class. The two bin-edge tests fix where every class boundary falls. The
 * wheelbase test runs the VicRoads conversion in memory and checks the derived lengths, the
 * resulting classes and the TL header name.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.extensions.vicroads.ConvertWheelbaseToCCSLength;
import solvedex.gcfreader.gcfoperators.ExportOperatorEnum;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

/**
 * The length classes of the "length to vehicle class" file action: the operator it asks for
 * ("classify" plus the chosen system's constant name) applied to the loaded file, which is then
 * saved; and the VicRoads conversion of wheelbases to Austroads 4-bin classes.
 */
class LengthClassifiersTest {
	/**
	 * Fixed base time; veh places the i-th vehicle i seconds after it, so records are in time
	 * order.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 4, 8).getTimeInMillis();
	/**
	 * Metres per foot, so the US bin edges can be written in feet.
	 */
	static final double FT = 0.3048;

	/**
	 * JUnit gives each test a fresh temporary directory, so files written by classify never meet
	 * those of another test.
	 */
	@TempDir
	File dir;

	/**
	 * Header only: station ID, channel 1 and the speed and vclass vehicle fields. Callers declare
	 * length or axle spacing themselves before adding vehicles.
	 */
	static RawTrafficData station() {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("ST1");
		d.header.S.addChannel(1, 1, 1);
		d.header.VV.addField(VehicleFieldsEnum.speed);
		d.header.VV.addField(VehicleFieldsEnum.vclass);
		return d;
	}

	static VehicleRec veh(RawTrafficData d, int i) {
		// Every vehicle is on channel 1 at 60 km/h and is added to d; the returned record lets the
		// caller set a length or axles.
		VehicleRec v = VehicleRec.createNoTZ(1, T0 + i * 1000L);
		v.speedKph = 60;
		d.addObservation(v);
		return v;
	}

	/** Classifies vehicles of these lengths as the action does (load, operate, save) and returns the saved classes. */
	int[] classify(WKClassificationSystemName system, double... lengthsM) throws Exception {
		RawTrafficData d = station();
		// Only this path declares the length field; the wheelbase test declares axle spacing
		// instead.
		d.header.VV.addField(VehicleFieldsEnum.length);
		for (int i = 0; i < lengthsM.length; i++)
			veh(d, i).lengthMeters = lengthsM[i];
		// Named after the system's display name, so each system gets its own file in the temp
		// directory.
		File f = new File(dir, system.getName() + ".txt");
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		// For example, "classify" + "_austroads4bin" gives "classify_austroads4bin", the same key
		// form Austroads94ClassifierTest uses.
		RawTrafficDataOperator op = ExportOperatorEnum.getOperator("classify" + system.name());
		// The operator works on the data as the decoder rebuilds it from disk, not on the objects
		// built above.
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(f, true);
		op.operate(data);
		// A second save and reload shows that the assigned classes and the TC header survive the
		// text round trip.
		RawTrafficDataFileTXTEncoder.writeData(f, data);
		RawTrafficData out = RawTrafficDataFileTXTDecoder.loadFromFile(f, true);
		assertEquals(system.getName(), out.header.T.TC.getName());
		return out.observations().stream().mapToInt(VehicleRec::getTCValue).toArray();
	}

	@Test
	void austroads4binBinEdges() throws Exception {
		// 0 m stays class 0. 4.2 and 5.5 give class 1, so 5.5 is inclusive; 5.51 to 14.5 give 2;
		// 14.51 and 19.0 give 3; 19.01 gives 4.
		assertArrayEquals(new int[] { 0, 1, 1, 2, 2, 2, 3, 3, 4 },
				classify(WKClassificationSystemName._austroads4bin, 0, 4.2, 5.5, 5.51, 12.0, 14.5, 14.51, 19.0, 19.01));
	}

	@Test
	void tpf5192BinEdges() throws Exception {
		// Each upper edge is inclusive: 21.5 ft is still class 1, 40 ft class 2, 64 ft class 3,
		// and 0.1 ft more moves up a class.
		assertArrayEquals(new int[] { 1, 1, 2, 2, 3, 3, 4 },
				classify(WKClassificationSystemName._us_tpf_5_192, 4.0, 21.5 * FT, 21.6 * FT, 40 * FT, 40.1 * FT, 64 * FT, 64.1 * FT));
	}

	@Test
	void wheelbaseToAustroads4bin() throws Exception {
		RawTrafficData d = station();
		d.header.VA.addField(AxleFieldsEnum.aspace);
		// Each row holds the spacings behind the front axle, so a row of n spacings is a vehicle
		// with n + 1 axles.
		double[][] spacings = { { 3.0 }, { 4.2 }, { 3.6, 1.3, 7.0, 1.3, 1.3 }, { 3.6, 1.3, 5.5, 1.3, 1.3, 6.0, 1.3, 1.3 } };
		for (int i = 0; i < spacings.length; i++) {
			VehicleRec v = veh(d, i);
			v.addAxle();
			for (double s : spacings[i])
				v.addAxle().aspaceMeters = s;
		}
		new ConvertWheelbaseToCCSLength().operate(d);
		// Each expected length is the summed spacings plus an overhang. It is 1.7 m on the
		// two-axle vehicles (3.0 → 4.7, 4.2 → 5.9) and 2.0 m on the longer ones (14.5 → 16.5, 21.6
		// → 23.6).
		assertArrayEquals(new double[] { 4.7, 5.9, 16.5, 23.6 }, d.observations().stream().mapToDouble(v -> v.lengthMeters).toArray(), 1e-9);
		// These lengths land one in each Austroads 4-bin class by the edges tested above.
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, d.observations().stream().mapToInt(VehicleRec::getTCValue).toArray());
		assertEquals("austroads4bin", d.header.T.TL.getName());
	}
}
