/*
 * Describes the traffic service for one domain: a service ID, a GCF domain whose top level serves
 * as the country code, map layer settings and a search engine class name. From these it builds web
 * addresses under the parent's home address plus /traffic/, GCF URIs for importing from the map,
 * and a server addressing helper in which the debug traffic server overrides take priority. Most
 * builders return null when the country code, service ID or a needed ID is missing.
 */
package solvedex.gcfreader.config;

import solvedex.domod.TrafficServerAddressingHelper;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.traffic.formats.CoordinateBoundingBoxImpl;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;

public class GC_Traffic_Config extends GCFReaderConfigurationParented {
	private String GC_TRAFFIC = "traffic";

	public GC_Traffic_Config(GCFReaderConfiguration configuration) {
		super(configuration);
	}

	public boolean hasStations () {
		if (serviceID == null)
			return false;
		// Stations need both a service ID and a layer ID on the default station layer.
		return defaultStationLayer.layerID != null;
	}

	public String getAppID () { return GC_TRAFFIC; }
	public String URL () { return parent.GC_HOME_S+"/"+GC_TRAFFIC+"/"; }

	public TrafficServerAddressingHelper newTrafficServerAddressingHelper () {
		TrafficServerAddressingHelper result = TrafficServerAddressingHelper.create(
				countryCode(),
				serviceID);
		// Applied after create, so a debug URL or service ID replaces the values derived from the
		// country and service.
		if (parent.debug.useTrafficServerUrl != null)
			result.setOverrideServerUrl(parent.debug.useTrafficServerUrl);
		if (parent.debug.useTrafficServerServiceID != null)
			result.setServiceID(parent.debug.useTrafficServerServiceID);
		return result;
	}

	/** Alias for domain.getTopLevel() */
	public String countryCode () { return domain.getTopLevel(); }

	public String getFullURL () {
		// For example, with home H, top level au and service s1 this gives H/traffic/au/s1. With
		// no domain levels or no service, the result is null.
		if (domain.numberOfLevels() > 0 && serviceID != null)
			return URL()+countryCode()+"/"+serviceID;
		return null;
	}

	public String serviceID;
	public GCFDomain domain = new GCFDomain();
	public void setDomain (String value) {
		domain = GCFDomain.parse(value);
	}
	/**
	 * The bounds are taken from the default region layer.
	 */
	public final CoordinateBoundingBoxImpl domainBounds () { return defaultRegionLayer.bounds; }

	public final MapLayerConfig
		defaultStationLayer = new MapLayerConfig(),
		defaultSegmentLayer = new MapLayerConfig(),
		defaultRegionLayer = new MapLayerConfig();

	public String roadSearchEngineClassname;

	public String getUrl (String stationID, double lat, double lng) {
		String url = null;
		// Uses the configured country code and service ID.
		url = getUrl(countryCode(), serviceID, stationID);
		return url;
	}

	public GCFDomain getSupplierDomain () {
		return GCFDomain.createSupplierDomain(
				countryCode(),
				serviceID);
	}

	/** Count Books application URL, or null if country, service or station is missing */
	public String getCountBooksUrl (String stationID) {
		String
			countryCode = countryCode();
		if (countryCode == null || serviceID == null || stationID == null)
			return null;
		// For example, home H, country au, service s1 and station 42 give
		// H/traffic/countbooks/au/s1/station/42.
		return URL()+"countbooks/"+countryCode+"/"+serviceID+"/station/"+stationID;
	}

	/** Count Books application URL, or null if country or service is missing or surveyID is not positive */
	public String getCountBooksSurveyUrl (long surveyID) {
		String
			countryCode = countryCode();
		if (countryCode == null || serviceID == null || surveyID <= 0)
			return null;
		return URL()+"countbooks/"+countryCode+"/"+serviceID+"/station/survey/"+surveyID;

	}

	public String getUrl (String countryCode, String supplierID, String stationID) {
		if (countryCode == null || supplierID == null || stationID == null)
			return null;
		return URL()+countryCode+"/"+supplierID+"/station/"+stationID;
	}

	/** GCFUri for importing a station's counts from the map */
	public GCFUri getGCFUriForImportFromMap (String stationID) {
		String countryCode = countryCode();
		if (countryCode == null || serviceID == null || stationID == null)
			return null;
		// The country code is only checked here. The URI carries the station ID and a supplier
		// domain set from serviceID.
		GCFCountsSelectedPeriodUri period = new GCFCountsSelectedPeriodUri(GeoType.station, stationID);
		period.domain.setAsSupplier(serviceID);
		period.setMonth(
				RawFmtUtils.getYear(System.currentTimeMillis())+1,
				RawFmtUtils.getMonth(System.currentTimeMillis())+1);
		return period;
	}

	/** GCFUri for importing all regions from the map */
	public GCFIndexAllOfTypeUri getGCFUriForImportRegions () {
		String countryCode = countryCode();
		if (countryCode == null || serviceID == null)
			return null;
		GCFIndexAllOfTypeUri result = new GCFIndexAllOfTypeUri(GeoType.region);
		// Uses the same supplier domain as the station import, but the URI asks for every region.
		result.domain.setAsSupplier(serviceID);
		return result;
	}

}
