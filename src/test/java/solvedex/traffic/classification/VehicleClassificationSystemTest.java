/*
 * Tests two ways of getting a vehicle classification system: the built-in virtual WIM calibration
 * and a JSON scheme decoded by ObservationClassifierJSONDecoder. Both classify vehicles built by
 * veh(), and classOf() reduces the matched rule to its class ID, with 0 meaning unclassified.
 */
package solvedex.traffic.classification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

import solvedex.filemanager.ClassificationSystemManager;
import solvedex.formats.io.ObservationClassifierJSONDecoder;
import solvedex.traffic.formats.VehicleRec;

/** Classification systems as the program builds them (builder) and loads them (JSON scheme files). */
class VehicleClassificationSystemTest {

	/**
	 * The first axle gets no spacing and each later axle gets one, so n spacings give n+1 axles;
	 * veh(4.5, 2.7) is a two-axle vehicle 4.5 m long.
	 */
	static VehicleRec veh(double lengthM, double... spacingsM) {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		v.lengthMeters = lengthM;
		v.addAxle();
		for (double s : spacingsM)
			v.addAxle().aspaceMeters = s;
		return v;
	}

	static int classOf(VehicleClassificationSystem s, VehicleRec v) {
		return s.apply(v).vehClassID();
	}

	@Test
	void virtualWIMClassesSplitSixAxleSemisByMass() {
		VehicleClassificationSystem s = ClassificationSystemManager.newVirtualWIMCalibration(3.2).vehicleClassSystem;
		// Six axles spaced 3.6, 1.3, 7.0, 1.3, 1.3 form steer, tandem and tri groups (three
		// groups, checked below); only the mass differs from light, and fiveAxle drops one rear
		// axle.
		VehicleRec target = veh(19, 3.6, 1.3, 7.0, 1.3, 1.3);
		target.massKg = 40000;
		VehicleRec light = veh(19, 3.6, 1.3, 7.0, 1.3, 1.3);
		light.massKg = 30000;
		VehicleRec fiveAxle = veh(17, 3.6, 1.3, 7.0, 1.3);
		fiveAxle.massKg = 40000;

		// The same six-axle shape is class 9 at 40000 kg and class 10 at 30000 kg, while five
		// axles match no class.
		assertEquals(9, classOf(s, target));
		assertEquals(10, classOf(s, light));
		assertEquals(0, classOf(s, fiveAxle));
		assertEquals(3, target.ngroups());
		assertTrue(s.getVehicleClass(10).canMatchNumberOfAxles(6));
		assertFalse(s.getVehicleClass(10).canMatchNumberOfAxles(5));
	}

	/**
	 * Within a class, rules sharing a code form a group, and the tests expect a class to match
	 * when any group matches in full: Light is two axles under 5.5 m (group a) or one axle (group
	 * b), and inverse turns group c's length test into 5.5 m or more.
	 */
	static final String SCHEME = "{\"id\":\"test\",\"description\":\"Test scheme\",\"version\":\"2\","
			+ "\"unclassified\":{\"id\":0,\"code\":\"UNK\",\"description\":\"Unknown\"},"
			+ "\"regroup\":{\"groupspacing\":2.1,\"carmaxwheelbase\":3.2,\"carcommonwheelbase\":2.8},"
			+ "\"classes\":["
			+ "{\"id\":1,\"code\":\"L\",\"description\":\"Light\",\"rules\":["
			+ "{\"type\":\"field\",\"field\":\"naxles\",\"operation\":\"between\",\"value1\":2,\"value2\":2,\"code\":\"a\"},"
			+ "{\"type\":\"field\",\"field\":\"length\",\"operation\":\"lessthan\",\"value1\":5.5,\"code\":\"a\"},"
			+ "{\"type\":\"field\",\"field\":\"naxles\",\"operation\":\"equals\",\"value1\":1,\"code\":\"b\"}]},"
			+ "{\"id\":2,\"code\":\"H\",\"description\":\"Semi\",\"rules\":[{\"type\":\"grouppattern\",\"axlespergroup\":[1,2,3]}]},"
			+ "{\"id\":3,\"code\":\"S\",\"description\":\"Spaced\",\"rules\":[{\"type\":\"axlespacings\",\"minmaxm\":[[3.0,4.0],[1.0,1.5]]}]},"
			+ "{\"id\":4,\"code\":\"N\",\"description\":\"Long two axle\",\"rules\":["
			+ "{\"type\":\"field\",\"field\":\"naxles\",\"operation\":\"equals\",\"value1\":2,\"code\":\"c\"},"
			+ "{\"type\":\"field\",\"field\":\"length\",\"operation\":\"lessthan\",\"value1\":5.5,\"code\":\"c\",\"inverse\":true}]}"
			+ "]}";

	@Test
	void loadedSchemeAppliesRuleGroupsInOrder() throws Exception {
		VehicleClassificationSystem s = new ObservationClassifierJSONDecoder().decodeMap((Map<?, ?>) new JSONParser().parse(SCHEME));

		assertEquals(1, classOf(s, veh(4.5, 2.7)));
		assertEquals(1, classOf(s, veh(1.0)));
		// Two axles at 8 m fail group a on length, but group c's inverse rule matches, giving
		// class 4.
		assertEquals(4, classOf(s, veh(8.0, 5.0)));
		assertEquals(2, classOf(s, veh(19, 3.6, 1.3, 7.0, 1.3, 1.3)));
		// Spacings 3.5 and 1.2 fall inside [3.0, 4.0] and [1.0, 1.5], giving class 3; a first
		// spacing of 4.5 falls outside, so the next vehicle gets the unclassified class 0, "UNK".
		assertEquals(3, classOf(s, veh(9, 3.5, 1.2)));
		VCRule none = s.apply(veh(9, 4.5, 1.2));
		assertEquals(0, none.vehClassID());
		assertEquals("UNK", none.getVehicleClass().getCode());
		assertEquals("2", s.getVersion());
		assertEquals(4, s.getHighestClassID());
		// The unclassified class 0 is listed with the others.
		assertEquals(java.util.List.of(0, 1, 2, 3, 4), s.getClassIDs());

		VehicleClassification light = s.getVehicleClass(1);
		// With rule grouping off, the vehicle Light matched above is expected to find no match.
		light.setRuleGroup(false);
		assertEquals(null, light.getFirstMatch(veh(4.5, 2.7)));
	}
}
