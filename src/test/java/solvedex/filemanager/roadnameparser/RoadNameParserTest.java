/*
 * Tests the US and AU road-name wranglers, which parse a name into RoadInformation, and the
 * compact and complex formatters that turn it back into text. The compact formatter also parses a
 * route ID back into RoadInformation, with a lookup for the road-system prefix.
 */
package solvedex.filemanager.roadnameparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.ChannelDirEnum;

/** Road names from intersection searches turned into route IDs, as the intersection lookup does. */
class RoadNameParserTest {

	static String routeID(WrangleRoadInfo w, String name) {
		// The name is parsed and then formatted compactly; the result is null when nothing could
		// be parsed.
		return RoadInformationFormatter.compact.apply(w.apply(name));
	}

	@Test
	void roadNamesBecomeRouteIDsAndBack() {
		assertEquals("I-40", routeID(new WrangleUSRoadInfo(), "I-40"));
		assertEquals("M1", routeID(new WrangleAURoadInfo(), "M1"));

		CompactRoadInformationFormatter fmt = new CompactRoadInformationFormatter();
		// WKRoadSystemUSEnum::get is passed as the lookup for the part before the dash.
		RoadInformation back = fmt.convert("I-40", WKRoadSystemUSEnum::get);
		assertEquals(WKRoadSystemUSEnum.Interstate, back.roadSystem);
		assertEquals(40, back.roadSystemMainID);
		// Formatting the parsed value again gives back "I-40".
		assertEquals("I-40", fmt.apply(back));
	}

	@Test
	void parsingRules() {
		WrangleUSRoadInfo us = new WrangleUSRoadInfo();
		// a direction tag in front, a suffix after the number
		RoadInformation i = us.apply("(N) I-740 Bus");
		assertEquals(ChannelDirEnum.n, i.direction);
		assertEquals(WKRoadSystemUSEnum.Interstate, i.roadSystem);
		assertEquals(740, i.roadSystemMainID);
		assertEquals("Bus", i.additionalInfo);
		// a county road keeps its spur
		RoadInformation co = us.apply("CO 12/3");
		assertEquals(WKRoadSystemUSEnum.County, co.roadSystem);
		assertEquals(3, co.roadSystemSpurID);
		// County 12 with spur 3 is written as the prefix CR, a dash, the main number, and the spur
		// after an underscore.
		assertEquals("CR-12_3", RoadInformationFormatter.compact.apply(co));
		// names without numbers are other roads with their type
		RoadInformation main = us.apply("Main St.");
		assertEquals(WKRoadSystemUSEnum.Other, main.roadSystem);
		// The trailing period of "St." is not kept in the name.
		assertEquals("Main St", main.roadSystemOther.Name);
		assertEquals(RoadTypeEnum.ST, main.roadSystemOther.Type);
		assertEquals("Road name: 'Main St'\nRoad type: 'ST'\nSystem: 'Other'", RoadInformationFormatter.complex.apply(main));
		// nothing to parse
		assertNull(RoadInformationFormatter.compact.apply(us.apply("")));
		// A route ID without a dash converts to null.
		assertNull(new CompactRoadInformationFormatter().convert("nodash", WKRoadSystemUSEnum::get));

		WrangleAURoadInfo au = new WrangleAURoadInfo();
		RoadInformation a = au.apply("A 32 Hume Hwy");
		assertEquals(WKRoadSystemAUEnum.A, a.roadSystem);
		assertEquals(32, a.roadSystemMainID);
		assertEquals("Hume Hwy", a.additionalInfo);
		// A name with no system prefix or number becomes a Local road under its full name.
		RoadInformation local = au.apply("Smith Street");
		assertEquals(WKRoadSystemAUEnum.Local, local.roadSystem);
		assertEquals("Smith Street", local.roadSystemOther.Name);
	}
}
