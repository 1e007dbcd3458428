package solvedex.gcftags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.UnitsUsed;

/** Header fields looked up by the names that station tables and report templates use. */
class GCFTagsTest {

	static RawTrafficDataHeader header() {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		h.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		h.S.addChannel(2, ChannelDirEnum.s.getCode(), 2);
		return h;
	}

	/** A station table row filled into a header by column field names, then shown in a report by template tag names. */
	@Test
	void tableColumnsFillTheHeaderAndTemplateTagsShowIt() throws Exception {
		RawTrafficDataHeader h = header();
		Map<String, String> row = new LinkedHashMap<>();
		row.put("SI", "S9");
		row.put("SL_description", "Main Rd north of Smith St");
		row.put("SL_speedlimit", "60");
		row.put("SL_othersystemid_roads", "A-7");
		for (Map.Entry<String, String> e : row.entrySet())
			HeaderFieldFactory.createField(e.getKey(), null).set(e.getValue(), h);

		assertEquals("S9", HeaderFieldFactory.createField("SI", null, null).get(h));
		assertEquals("Main Rd north of Smith St", HeaderFieldFactory.createField("SL", "description", null).get(h));
		assertEquals("A-7", HeaderFieldFactory.createField("SL", "othersystemid_roads", null).get(h));
		assertEquals("60", HeaderFieldFactory.createField("SL", "speedlimit", null).get(h));
		assertEquals("37", HeaderFieldFactory.createField("SL", "speedlimit", "mph").get(h));
		assertEquals("n", HeaderFieldFactory.createField("SL", "direction_NorE", null).get(h));
		assertEquals("S", HeaderFieldFactory.createField("SL", "direction_SorW", "shortnameupper").get(h));
	}

	@Test
	void speedLimitUnitsFallbackAndBadNames() throws Exception {
		RawTrafficDataHeader h = header();
		SL_speedlimit kph = new SL_speedlimit();
		// no limit at all, then the first channel's limit
		assertNull(kph.getValue(h));
		assertNull(kph.apply(h));
		h.S.SL.addChannelLabel(1, StationLabelElementField.speedlimit, "50");
		assertEquals(50.0, kph.getValue(h).doubleValue(), 1e-9);
		// a file in US units holds its limit in mph
		h.S.SL.addStationLabel(StationLabelElementField.speedlimit, "40");
		UnitsUsed.SystemOfUnits.uscustomary.set(h.F.FU);
		assertEquals(64.37376, kph.getValue(h).doubleValue(), 1e-9);
		assertEquals("40", new SL_speedlimit("mph").get(h));

		// unknown field names and bad parameters give no field
		assertNull(HeaderFieldFactory.createField("XX", null));
		assertNull(HeaderFieldFactory.createField("SL_nosuchlabel", null));
	}

	/** Headers ordered by a field, the way lists of stations are sorted by a column. */
	@Test
	void headersSortByFieldValue() throws Exception {
		RawTrafficDataHeader a = header(), b = header(), none = header();
		new SL_speedlimit().set("80", a);
		new SL_speedlimit().set("100", b);
		SL_speedlimit f = new SL_speedlimit();
		assertTrue(f.compare(a, b) < 0, "80 before 100");
		assertTrue(f.compare(none, a) < 0, "missing first");
	}
}
