package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import solvedex.gcfreader.exports.single.GPATTERN;

/** Values the exports and reports compute from a vehicle's axles when the record does not give them. */
class VehicleComputedValuesTest {

	static VehicleRec semi() {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		v.speedKph = 72;
		v.lengthMeters = 17.5;
		double[][] axles = { { 0, 5500 }, { 4.2, 8000 }, { 1.3, 8200 }, { 7.1, 7000 }, { 1.2, 7100 }, { 1.2, 7200 } };
		for (double[] a : axles) {
			AxleRec r = v.addAxle();
			r.aspaceMeters = a[0];
			r.amassKg = a[1];
		}
		return v;
	}

	@Test
	void grossMassWheelbaseAndGroupsFromAxles() throws Exception {
		VehicleRec v = semi();
		assertEquals(43000.0, VehicleFieldsEnum.mass.getNumber(v).doubleValue(), 1e-9);
		assertEquals(15.0, VehicleFieldsEnum.wbase.getNumber(v).doubleValue(), 1e-9);
		assertEquals(2.5, VehicleFieldsEnum.overhang.getNumber(v).doubleValue(), 1e-9);
		assertEquals(6, VehicleFieldsEnum.naxles.getNumber(v).intValue());
		assertEquals(750, v.getLastAxleTime());
		assertEquals("o---oo------ooo", VehicleRecText.instance.formatVehicleAxleString(v));
		// values given by the record win over the computed ones
		v.massKg = 42000;
		v.wheelbaseMeters = 15.2;
		assertEquals(42000.0, VehicleFieldsEnum.mass.getNumber(v).doubleValue(), 1e-9);
		assertEquals(15.2, VehicleFieldsEnum.wbase.getNumber(v).doubleValue(), 1e-9);

		assertNull(new GPATTERN().apply(v));
		VehicleFieldsEnum.gpattern.set("123", null, v);
		assertEquals("123", new GPATTERN().apply(v));
		assertEquals(3, VehicleFieldsEnum.ngroups.getNumber(v).intValue());
		AxleGroupRec steer = v.axleGroups.get(0), tandem = v.axleGroups.get(1), tri = v.axleGroups.get(2);
		assertEquals(AxleGroupRec.AGRecType.SINGLE_STEER, steer.getAxleGroupType());
		assertEquals(AxleGroupRec.AGRecType.TANDEM_DUAL, tandem.getAxleGroupType());
		assertEquals(AxleGroupRec.AGRecType.TRI_DUAL, tri.getAxleGroupType());
		assertEquals(16200.0, tandem.massKg(), 1e-9);
		tri.gmassKg = 21000;
		assertEquals(21000.0, tri.massKg(), 1e-9);

		// a pattern that does not match the axles only sets the group count
		VehicleRec car = VehicleRec.createNoTZ(1, 0);
		car.addAxles(2);
		VehicleFieldsEnum.gpattern.set("12", null, car);
		assertNull(car.axleGroups);
		assertEquals(2, car.ngroups());
		assertThrows(GCTrafficFormatException.class, () -> car.addGroup(1, 2));

		// the rear of a vehicle cut in front of axle 3 follows at the same speed
		VehicleRec rear = semi().splitRear(3);
		assertEquals(3, rear.naxles());
		assertEquals(2.4, rear.wheelbaseMeters, 1e-9);
		assertEquals(Math.round(12.6 / 20 * 1000), rear.getTime());
		assertEquals(0.0, rear.axles.first().aspaceMeters);
	}
}
