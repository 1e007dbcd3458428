/*
 * Reads a GeoJSON file and turns each feature that has properties into either a remote address or
 * a blank station record. A feature with a "gcurl" property adds that address to the caller's
 * list. Any other feature becomes a RawTrafficDataStation built from its station ID, centre point,
 * geo type, labels, and device and measurement types. Features without properties are skipped.
 * apply() throws away the address list and returns only the stations, passing failures to
 * GCThrowException.RuntimeException.
 */
package solvedex.filemanager.importdata;

import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.filemanager.GCThrowException;
import solvedex.filemanager.GeoJSONFeatureStationIDFactory;
import solvedex.gcfreader.DeviceTypeHelper;
import solvedex.gcfreader.MeasurementTypeHelper;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class GeoJsonUrlScraper implements Function<File,Iterable<RawTrafficDataStation>>{
    private final GeoJsonUrlScraperOptions options = new GeoJsonUrlScraperOptions();
    public GeoJsonUrlScraper(GeoType defaultGt) {
        options.defaultGeoType = defaultGt;
    }
    /**
     * The address list is local to this call, so any gcurl values found here are lost.
     */
    @Override public Iterable<RawTrafficDataStation> apply(File f) {
        try {
            List<String> gcUris = new ArrayList<>();
            return parse(f, gcUris);
        } catch (Exception ex) {
            GCThrowException.RuntimeException(ex);
        }
        return null;
    }
    public List<RawTrafficDataStation> parse(File f, List<String> gcUris) throws Exception {
        final GeoJSONParser parser = new GeoJSONParser();
        final List<RawTrafficDataStation> stations = new ArrayList<>();
        // Parsing goes through the static GeoJSONParser.parse with a null second argument.
        final GeoJSONAbstractType geojson = GeoJSONParser.parse(f, null);
        scrapeURIsFromGeoJSON(geojson, gcUris, stations);
        return stations;
    }
    private void scrapeURIsFromGeoJSON(GeoJSONAbstractType geojson, List<String> gcurls, List<RawTrafficDataStation> stations) {
        // When featureOrCollection() is true the object is cast to a single feature; otherwise it
        // is iterated as a collection of features.
        if (geojson.featureOrCollection()) {
            GeoJSONFeature feature = (GeoJSONFeature) geojson;
            if (feature.properties != null) {
                final String gcurl = feature.properties.getString("gcurl");
                if (gcurl != null) {
                    gcurls.add(gcurl);
                } else {
                    RawTrafficDataStation s = toRawTrafficDataStation(feature);
                    stations.add(s);
                }
            }
        } else {
            for (GeoJSONFeature feature : (GeoJSONFeatureCollection)geojson) {
                if (feature.properties != null) {
                    final String gcurl = feature.properties.getString("gcurl");
                    if (gcurl != null) {
                        gcurls.add(gcurl);
                    } else {
                        RawTrafficDataStation s = toRawTrafficDataStation(feature);
                        stations.add(s);
                    }
                }
            }
        }
    }
    private RawTrafficDataStation toRawTrafficDataStation(GeoJSONFeature feature) {
        // Station IDs are tried in this order: the options function, then the factory entry keyed
        // "ATR_NUMBER", then esriOBJECTID. The station is left without an ID when all three return
        // null.
        String stationID = options.getStationID.apply(feature);
        if (stationID == null) {
            stationID = (String) GeoJSONFeatureStationIDFactory.get("ATR_NUMBER").apply(feature);
        }
        if (stationID == null) {
            stationID = GeoJSONFeatureStationIDFactory.esriOBJECTID.apply(feature);
        }
        // Only one leading character is removed, so "--5" becomes "-5".
        if (stationID != null && stationID.length() > 0 && stationID.charAt(0) == '-') {
            // drop a leading minus sign from the station ID
            stationID = stationID.substring(1);
        }
        // A fresh header is made for each feature. The station is the header's own S, so the
        // device and measurement helpers, which take the header, fill in this same station.
        RawTrafficDataHeader header = new RawTrafficDataHeader();
        RawTrafficDataStation s = header.S;
        if (stationID != null) {
            s.SI.set(stationID);
        }
        
        final double[] lngLat = feature.getCenter().toLngLat();
        // GeoJSON gives longitude first and setLatLng takes latitude first, so a centre of [151.2,
        // -33.9] is stored as [-33.9, 151.2].
        s.SG.setLatLng(new double[]{lngLat[1], lngLat[0]});
        
        final String geotype = feature.properties.getString("geotype");
        if (geotype != null) {
            // valueOf needs an exact, case-sensitive constant name. Any other value throws
            // IllegalArgumentException out of parse.
            s.SI.geoType = GeoType.valueOf(geotype);
        } else {
            // Without a per-feature geotype, the constructor's default applies, and
            // GeoType.station is used when that default is null.
            s.SI.geoType = options.defaultGeoType != null ? options.defaultGeoType : GeoType.station;
        }
        
        addSL(feature, StationLabelElementField.description, s.SL, "narrative", "loctext");
        addSL(feature,StationLabelElementField.pathid, s.SL, "route", "route_number");
        addSL(feature,StationLabelElementField.pathname, s.SL, "road");
        addSL(feature,StationLabelElementField.urbanareaname, s.SL, "city");
        addSL(feature,StationLabelElementField.regionname, s.SL, "region", "cnty_name", "lga");
        addSL(feature,StationLabelElementField.groupname, s.SL, "group");
        
        
        DeviceTypeHelper.addToStation(feature.properties.getString("tsdevtype"), header);
        MeasurementTypeHelper.addToStation(feature.properties.getString("tsmeastype"), header);
        if (options.addChannels) {
            // Unless options.addChannels is turned off, every scraped station gets these two fixed
            // channels.
            s.addChannel(1, 1, 1);
            s.addChannel(2, 5, 1);
        }
        return s;
    }
    /**
     * Looks up the field's own enum name first, then each alternative name as given, then that
     * name in upper case, and stops at the first value that is not null. For regionname the order
     * is "regionname", "region", "REGION", "cnty_name", "CNTY_NAME", "lga", "LGA". Callers ignore
     * the return value.
     */
    private boolean addSL(GeoJSONFeature feature, StationLabelElementField field, StationLabels result, String... altFeaturePropertyNames) {        
        String text = feature.properties.getString(field.name());
        if (text == null && altFeaturePropertyNames != null) {
            for (String altFeaturePropertyName : altFeaturePropertyNames) {
                text = feature.properties.getString(altFeaturePropertyName);
                if (text == null) {
                    text = feature.properties.getString(altFeaturePropertyName.toUpperCase());
                }
                if (text != null) {
                    break;
                }
            }
        }
        if (text != null) {
            result.addStationLabel(field, text);
        }
        return false;
    }
    
    // <editor-fold defaultstate="collapsed" desc="class GeoJsonUrlScraperOptions">
    public static class GeoJsonUrlScraperOptions {
        /**
         * Set only through the constructor. Null here means the station fallback is used.
         */
        private GeoType defaultGeoType;
        private Function<GeoJSONFeature,String> getStationID = GeoJSONFeatureStationIDFactory.defaultFunction;
        private boolean addChannels = true;
    }// </editor-fold>
}
