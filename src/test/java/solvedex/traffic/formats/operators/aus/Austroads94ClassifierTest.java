package solvedex.traffic.formats.operators.aus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import solvedex.filemanager.ClassificationSystemManager;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.gcfoperators.ExportOperatorEnum;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

/** The Austroads 1994 classifier as the program loads it: by the classify operator code, or by class name. */
class Austroads94ClassifierTest {

	/** A vehicle with a front axle and one axle behind each spacing (metres). */
	static VehicleRec veh(double... spacingsM) {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		v.addAxle();
		for (double s : spacingsM)
			v.addAxle().aspaceMeters = s;
		return v;
	}

	@Test
	void classifyOperatorGivesTheTwelveClasses() throws Exception {
		double[][] vehicles = {
				{ 2.7 }, // 1 short vehicle
				{ 2.7, 4.0 }, // 2 short vehicle towing
				{ 5.0 }, // 3 two axle truck
				{ 5.5, 1.3 }, // 4 three axle rigid
				{ 1.8, 5.0, 1.3 }, // 5 twin steer rigid
				{ 3.5, 6.0 }, // 6 three axle articulated
				{ 3.6, 7.0, 1.3 }, // 7
				{ 3.6, 1.3, 7.0, 1.3 }, // 8
				{ 3.6, 1.3, 7.0, 1.3, 1.3 }, // 9 six axle semi
				{ 3.6, 1.3, 6.5, 1.3, 1.3, 6.0, 1.3, 1.3 }, // 10 B double
				{ 3.6, 1.3, 7.0, 1.3, 1.3, 3.0, 1.3, 7.0, 1.3, 1.3 }, // 11 double road train
				{ 3.6, 1.3, 7.0, 1.3, 1.3, 3.0, 1.3, 7.0, 1.3, 1.3, 3.0, 1.3, 7.0, 1.3, 1.3 }, // 12 triple road train
				{ 1.3, 1.3, 1.3 }, // four axles in one group
				{} // a single axle
		};
		RawTrafficData d = new RawTrafficData();
		for (double[] s : vehicles)
			d.addObservation(veh(s));

		RawTrafficDataOperator op = ExportOperatorEnum.getOperator("classify_austroads94");
		op.operate(d);

		int[] classes = d.observations().stream().mapToInt(VehicleRec::getTCValue).toArray();
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 0 }, classes);
		assertEquals("austroads94", d.header.T.TC.getName());
		assertEquals(12, d.header.T.TC.HighestClassID);
	}

	@Test
	void shortAndLongVehicleBoundaries() {
		ObservationClassifier c = GCFileOperationsManager.getClassifier(WKClassificationSystemName._austroads94);
		assertEquals(1, c.apply(veh(3.2)).vehClassID());
		// 126 inches, just over the 3.2 m limit
		assertEquals(3, c.apply(veh(3.2004)).vehClassID());
		// a trailer closer than 2.1 m joins the car's rear group: not a towing vehicle
		assertEquals(4, c.apply(veh(2.7, 1.0)).vehClassID());
		// a towing vehicle needs a car wheelbase: longer is articulated
		assertEquals(6, c.apply(veh(3.3, 4.0)).vehClassID());
		// seven axles in three groups is still a six axle articulated class
		assertEquals(9, c.apply(veh(3.6, 1.3, 7.0, 1.3, 1.3, 1.3)).vehClassID());

		VehicleClassificationSystem longer = ClassificationSystemManager.newAustroads94WithLongerClass1(5.5).vehicleClassSystem;
		assertEquals(1, longer.apply(veh(5.0)).vehClassID());
		assertEquals(2, longer.apply(veh(4.5, 4.0)).vehClassID());
		assertEquals(3, longer.apply(veh(5.6)).vehClassID());

		ARClassIdLabel label = new ARClassIdLabel();
		assertEquals("ART6 Six Axle Articulated, 6 axles", label.apply(906));
		assertEquals("Unclassified", label.apply(0));
	}
}
