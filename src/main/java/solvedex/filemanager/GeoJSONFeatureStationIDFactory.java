/*
 * Supplies functions that read a station id from a GeoJSON feature, taken either from the
 * feature's own id or from a named property. get maps null or "ID" to the shared feature-id
 * function, and any other name to a new property reader.
 */
package solvedex.filemanager;

import com.vaultagemedia.io.json.GeoJSONFeature;

import java.util.function.Function;

public class GeoJSONFeatureStationIDFactory {

    public final static Function<GeoJSONFeature, String> defaultFunction = new FeatureID();
    public final static Function<GeoJSONFeature, String> tsStationID = new GetFeatureProperty("stationid");
    public final static Function<GeoJSONFeature, String> esriOBJECTID = new GetFeatureProperty("OBJECTID");

    public static Function<GeoJSONFeature, String> get(String name) {
        if (name == null) {
            name = "ID";
        }
        // The match is case-sensitive, so "id" reads a property named id.
        if (name.equals("ID")) {
            return defaultFunction;
        }
        return new GetFeatureProperty(name);
    }

    static class FeatureID implements Function<GeoJSONFeature, String> {

        @Override
        public String apply(GeoJSONFeature t) {
            return t.getID_AsString();
        }

    }

    static class GetFeatureProperty implements Function<GeoJSONFeature, String> {

        private final String property;

        private GetFeatureProperty(String propertyName) {
            this.property = propertyName;
        }

        @Override
        public String apply(GeoJSONFeature f) {
            return f.properties.getString(property);
        }
    }

}
