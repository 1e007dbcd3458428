package solvedex.gcfuri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriFileTypeEnum;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.TallyDurationEnum;

/**
 * gcf:// addresses as EditGCURIPane, the relay script and the browser read and write them.
 */
class GCFUriTest {

	@Test
	void addressesParsedAndPrintedBack() throws Exception {
		// The object id is percent-encoded (%2F for "/", %20 for a space) so it stays one path
		// segment. Query values use "+" for a space, which getSecurityKey reads back as "k 1".
		String counts = "gcf://myservice.supplier.au/station/A%2FB%201/2024/3/5"
				+ "?uri_key=k+1&uri_properties=a_b&uri_response_vv=true&uri_response_duration=7&uri_response_ca=lane&uri_response_td=hr";
		GCFCountsSelectedPeriodUri c = (GCFCountsSelectedPeriodUri) GCFUriParser.parse(counts);
		assertEquals(GeoType.station, c.object_type);
		assertEquals("A/B 1", c.getObjectID());
		assertEquals(2024, c.getYear());
		assertEquals(3, c.getMonth());
		assertEquals(5, c.getDay());
		// Year, month and day in the path select TimePeriod.day; a year alone gives year, and a
		// day of 0 gives month.
		assertEquals(GCFCountsSelectedPeriodUri.TimePeriod.day, c.getTimePeriod());
		assertEquals("k 1", c.getSecurityKey());
		assertEquals("a_b", c.getPropertiesAsString());
		assertTrue(c.getObservations());
		assertEquals(7, c.getDuration());
		assertEquals(ChannelAggregationEnum.lane, c.getChannelAggregation());
		assertEquals(TallyDurationEnum.hr, c.responseTD);
		assertTrue(c.domain.isSupplier());
		assertEquals("myservice", c.domain.getBottomLevel());
		assertEquals("au", c.domain.getCountryCode());
		assertEquals(GCFUriFileTypeEnum.gcf, c.getFileType());
		// toString reproduces the input exactly, including its encodings and this order of query
		// parameters.
		assertEquals(counts, c.toString());

		// An upper-case scheme and domain are accepted. The domain has no supplier level, so
		// isSupplier is false, and the country code is still its last level.
		GCFIndexRelatedUri related = (GCFIndexRelatedUri) GCFUriParser.parse("GCF://Vic.AU/index/region/R1/route");
		// index/region/R1/route asks for the routes related to region R1, and such an index is of
		// file type geo rather than gcf.
		assertEquals(GeoType.route, related.related_object_type);
		assertEquals("R1", related.getObjectID());
		assertFalse(related.domain.isSupplier());
		assertEquals("au", related.domain.getCountryCode());
		assertEquals(GCFUriFileTypeEnum.geo, related.getFileType());
		assertEquals("gcf://vic.au/index/region/R1/route", related.toString());

		assertInstanceOf(GCFIndexAllOfTypeUri.class, GCFUriParser.parse("gcf://x.supplier/index/station"));
		// A survey address needs an object type after the survey id; "survey/S9" without one is
		// rejected in the malformed list below.
		GCFCountsSurveyUri survey = (GCFCountsSurveyUri) GCFUriParser.parse("gcf://x.supplier/survey/S9/route");
		assertEquals("S9", survey.getSurveyID());
		assertEquals("gcf://x.supplier/survey/S9/route", survey.toString());

		// the year alone: the most recent month and day are not set
		GCFCountsSelectedPeriodUri year = (GCFCountsSelectedPeriodUri) GCFUriParser.parse("gcf://x.supplier/station/7/2023");
		assertEquals(GCFCountsSelectedPeriodUri.TimePeriod.year, year.getTimePeriod());
		// Without uri_response_duration the duration is 1.
		assertEquals(1, year.getDuration());
		assertEquals("gcf://x.supplier/station/7/2023", year.toString());
	}

	@Test
	void pathOfTheRelayScript() throws Exception {
		// relay.getPostInput writes the path, relay.doExec reads it back without a domain
		GCFCountsSelectedPeriodUri uri = new GCFCountsSelectedPeriodUri(GeoType.station, "S 1");
		// Day 0 with a month stands for the whole month, as the period check below shows.
		uri.setDay(2024, 3, 0);
		// parsePathAndParams takes only the path and query, without scheme and domain; the cast on
		// null selects the String overload.
		GCFCountsSelectedPeriodUri back = (GCFCountsSelectedPeriodUri) GCFUriParser.parsePathAndParams(uri.toURIPathString(), (String) null);
		assertEquals("S 1", back.object_id);
		assertEquals(2024, back.getYear());
		assertEquals(3, back.getMonth());
		assertEquals(0, back.getDay());
		assertEquals(GCFCountsSelectedPeriodUri.TimePeriod.month, back.getTimePeriod());
		// A region address with no year has no time period at all.
		assertNull(new GCFCountsSelectedPeriodUri(GeoType.region, "R").getTimePeriod());
	}

	@Test
	void malformedAddressesRejected() {
		// Rejected in order: null; a domain with no path; a type with no id; lane as the object
		// type; month 13; month 0 with a day; a year that is not a number; an unknown uri_ key; a
		// response option on an index address; a survey without its object type; index with
		// nothing after it.
		for (String bad : new String[] { null, "gcf://x.supplier", "gcf://x.supplier/station", "gcf://x.supplier/lane/A",
				"gcf://x.supplier/station/A/2024/13", "gcf://x.supplier/station/A/2024/0/5", "gcf://x.supplier/station/A/20x4",
				"gcf://x.supplier/station/A?uri_bogus=1", "gcf://x.supplier/index/region/R1?uri_response_vv=true",
				"gcf://x.supplier/survey/S9", "gcf://x.supplier/index" }) {
			// String.valueOf makes the failure message read "null" for the null case instead of
			// failing itself.
			assertThrows(Exception.class, () -> GCFUriParser.parse(bad), String.valueOf(bad));
		}
	}

	@Test
	void supplierDomains() {
		// setAsSupplier replaces the bottom level with the lower-cased name and keeps the country;
		// passing null clears every level.
		GCFDomain d = GCFDomain.parse("old.supplier.nz");
		d.setAsSupplier("NewSvc");
		assertEquals("newsvc.supplier.nz", d.toString());
		assertEquals("nz", d.getCountryCode());
		d.setAsSupplier(null);
		assertEquals(0, d.numberOfLevels());
		assertNull(d.getBottomLevel());

		// Country and name are lower-cased, so the result equals the parsed "svc.supplier.au";
		// without a country the country code is null.
		GCFDomain s = GCFDomain.createSupplierDomain("AU", "svc");
		assertEquals(GCFDomain.parse("svc.supplier.au"), s);
		assertNull(GCFDomain.createSupplierDomain(null, "svc").getCountryCode());
		assertEquals("au", GCFDomain.parse("vic.au").getCountryCode());
	}

	@Test
	void browserReportsAMalformedAddress(@TempDir Path dir) {
		GCFWebBrowser browser = new GCFWebBrowser(dir.toString(), new GCFReaderWebLoader(null, null, null));
		// The trimmed spaces do not help: the path still lacks an object id, so fetch returns a
		// failed file carrying the parse error and with no uri.
		GCFUriFile f = browser.fetch(" gcf://x.supplier/station ", null);
		assertFalse(f.success());
		assertTrue(f.getResponseContainsError());
		assertNotNull(f.response.error.getMessage());
		assertNull(f.uri);
	}
}
