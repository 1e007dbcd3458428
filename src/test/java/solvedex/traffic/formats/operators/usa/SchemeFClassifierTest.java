package solvedex.traffic.formats.operators.usa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.gcfoperators.ExportOperatorEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

/** The FHWA Scheme F classifier as the program loads it. */
class SchemeFClassifierTest {

	/** A vehicle with a front axle and one axle behind each spacing (feet). */
	static VehicleRec veh(double... spacingsFt) {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		v.addAxle();
		for (double s : spacingsFt)
			v.addAxle().aspaceMeters = s * 0.3048;
		return v;
	}

	@Test
	void classifyOperatorGivesTheThirteenClasses() throws Exception {
		double[][] vehicles = {
				{ 5.0 }, // 1 motorcycle
				{ 9.0 }, // 2 car
				{ 12.0 }, // 3 pickup
				{ 25.0 }, // 4 two axle bus
				{ 18.0 }, // 5 two axle six tire truck
				{ 18.0, 4.3 }, // 6
				{ 18.0, 4.3, 4.3 }, // 7
				{ 16.0, 4.3, 30.0 }, // 8 tractor with single axle trailer
				{ 16.0, 4.3, 32.0, 4.3 }, // 9
				{ 16.0, 4.3, 32.0, 4.3, 4.3 }, // 10
				{ 16.0, 25.0, 10.0, 25.0 }, // 11 five axle double
				{ 16.0, 4.3, 25.0, 10.0, 25.0 }, // 12
				{ 16.0, 4.3, 25.0, 10.0, 25.0, 4.3 }, // 13
				{ 4.0, 4.0 }, // three axles in one group
				{} // a single axle
		};
		RawTrafficData d = new RawTrafficData();
		for (double[] s : vehicles)
			d.addObservation(veh(s));

		ExportOperatorEnum.getOperator("classify:fhwaschemef").operate(d);

		int[] classes = d.observations().stream().mapToInt(VehicleRec::getTCValue).toArray();
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 0, 0 }, classes);
		assertEquals("fhwaschemef", d.header.T.TC.getName());
		assertEquals(13, d.header.T.TC.HighestClassID);
	}

	@Test
	void towingAndBusBranches() {
		ObservationClassifier c = GCFileOperationsManager.getClassifier(WKClassificationSystemName._fhwaschemef);
		// cars and pickups towing a trailer keep the class of the towing vehicle
		assertEquals(2, c.apply(veh(9.0, 12.0)).vehClassID());
		assertEquals(3, c.apply(veh(12.0, 12.0, 4.0)).vehClassID());
		// a three axle bus has a long first spacing and a rear tandem
		assertEquals(4, c.apply(veh(25.0, 4.3)).vehClassID());
		// three single axles behind a long first spacing: a tractor with a one axle semi-trailer
		assertEquals(8, c.apply(veh(18.0, 10.0)).vehClassID());
	}
}
