/*
 * Describes the external traffic data services. get checks the constants in declaration order and
 * returns the first one whose canUse accepts the configuration, or null if none does. Each
 * constant supplies a title and a reflectively loaded URL builder. A constant can also override
 * the default, under which it offers no latest-AADT lookup by station.
 */
package solvedex.filemanager;

import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.get.WKUriGetterQueries;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficData;

import java.util.function.BiFunction;

/** External traffic data services. */
public enum WKExternalTrafficDataServiceEnum
{
    nsw_au
    {
        public String getTitle() { return "TfNSW Traffic Volume Viewer"; }

        @SuppressWarnings("unchecked")
        public BiFunction<String, LatLongCoordinate, String> getToURL() throws Exception
        {
            // Loaded by class name through reflection and cast, so this throws if the class is
            // absent or does not implement BiFunction.
            Object tvv = Class.forName("solvedex.gcfuri.drivers.au.nsw.TrafficVolumeViewerUrl").newInstance();
            return (BiFunction<String, LatLongCoordinate, String>) tvv;
        }

        public boolean canUse(GCFReaderConfiguration config)
        {
            // Usable when the debug flag forces the map, or when the traffic domain's text is
            // exactly nsw.au.
            return config.debug.useTfNSWMap || config.getGCTraffic().domain.toString().equals("nsw.au");
        }

        public boolean hasStationToLatestAADT() { return true; }

        public RawTrafficData getStationToLatestAADT(GCFWebBrowser browser, String stationID) throws Exception
        {
            GCFDomain domain = GCFDomain.createSupplierDomain("au", "nsw-au");
            WKUriGetterQueries queries = browser.getWKUriGetterQueries(domain);

            // Returns null when the browser has no query helper for that supplier domain.
            return (queries != null) ? queries.getAnnual(GeoType.station, stationID) : null;
        }
    }
    ;

    public abstract String getTitle();
    public abstract BiFunction<String, LatLongCoordinate, String> getToURL() throws Exception;
    public abstract boolean canUse(GCFReaderConfiguration config);

    /**
     * By default a constant offers no AADT lookup and the lookup returns null; constants that
     * support it override both.
     */
    public boolean hasStationToLatestAADT() { return false; }

    @SuppressWarnings("unused")
    public RawTrafficData getStationToLatestAADT(GCFWebBrowser browser, String stationID) throws Exception { return null; }

    public static WKExternalTrafficDataServiceEnum get(GCFReaderConfiguration config)
    {
        for (WKExternalTrafficDataServiceEnum tms : values())
        {
            if (tms.canUse(config))
            {
                return tms;
            }
        }

        // Reached when no constant accepts the configuration.
        return null;
    }
}
