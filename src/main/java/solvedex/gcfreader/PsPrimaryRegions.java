/*
 * Loads a set of primary regions, each with a code, display name, index and centroid, from either
 * a Java properties file or a GeoJSON feature collection, chosen by the file extension. Both
 * loaders fill one list sorted by code and a lookup map keyed by the lowercased name, and
 * getFromName normalises its argument the same way before looking it up. A missing file yields an
 * empty set rather than an error. Only the static factories fill an instance, writing straight
 * into its private collections.
 */
package solvedex.gcfreader;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class PsPrimaryRegions {

    /**
     * Regions order by code using String.compareTo, so the order is lexicographic: "10" sorts
     * before "9".
     */
    public static class PrimaryRegion implements Comparable<PrimaryRegion>, CoordinateObject {

        public final int index;
        public final String code, name;
        public int areaSqM;

        public PrimaryRegion(String c, String n, int in) {
            code = c;
            // A null name falls back to the code, so toString and the name lookup still have a
            // value for regions listed without a description.
            name = n != null ? n.trim() : code;
            index = in;
        }

        @Override
        public String toString() {
            return "[" + code + "] " + name;
        }

        private String getLowerCaseName() {
            return name.toLowerCase();
        }

        @Override
        public int compareTo(PrimaryRegion o) {
            return code.compareTo(o.code);
        }
        /**
         * Final and filled in place by the loaders through setLatLng; getCoordinate hands out this
         * same object.
         */
        public final LatLongCoordinate centroid = new LatLongCoordinate();

        public int getAreaSqM() {
            return areaSqM;
        }

        public int getAreaSqKm() {
            // Integer division truncates, so 2,500,000 square metres gives 2.
            return areaSqM / 1000000;
        }

        @Override
        public LatLongCoordinate getCoordinate() {
            return centroid;
        }

    }
    private final List<PrimaryRegion> all = new ArrayList<PrimaryRegion>();
    private final HashMap<String, PrimaryRegion> byName = new HashMap<String, PrimaryRegion>();
    private final File file;

    public static PsPrimaryRegions fromFile(File f) throws Exception {
        // The check is case-sensitive, and any name not ending in ".properties" is parsed as
        // GeoJSON.
        if (f.getName().endsWith(".properties")) {
            return fromProperties(f);
        } else {
            return fromGeoJSON(f);
        }
    }

    public static PsPrimaryRegions fromProperties(File f) throws Exception {
        PsPrimaryRegions result = new PsPrimaryRegions(f);
        if (!f.exists()) {
            return result;
        }
        Properties p = CopyUtils.loadProperties(f);
        for (Object code : p.keySet()) {
            String ID = code.toString();
            PrimaryRegion pr = new PrimaryRegion(ID, p.getProperty(ID), 0);
            try {
                // The centroid comes from a companion key "<code>.centroid" holding "lat,lng"; if
                // reading or parsing it throws, the region keeps its default centroid.
                String coordinate = p.getProperty(ID + ".centroid");
                pr.centroid.setLatLng(RawFmtUtils.splitDouble(coordinate, ','));
            } catch (Exception ex) {
            }
            result.all.add(pr);
            // A later region with the same lowercased name replaces the earlier one in the map,
            // while all() keeps both.
            result.byName.put(pr.getLowerCaseName(), pr);
        }
        // Properties iterate in hash order, so sorting is what gives all() a predictable order by
        // code.
        Collections.sort(result.all);
        return result;        
    }

    public static PsPrimaryRegions fromGeoJSON(File f) throws Exception {
        PsPrimaryRegions result = new PsPrimaryRegions(f);
        if (!f.exists()) {
            return result;
        }
        GeoJSONFeatureCollection data = GeoJSONParser.parseFeatureCollection(f);
        int indexStartingAtOne = 1;
        for (GeoJSONFeature region : data) {
            // A feature without a "code" property gets its 1-based position instead; for example,
            // the third feature gets 3. The counter advances for every feature, whether or not the
            // property is present.
            int code = region.properties.getInt("code", indexStartingAtOne);
            indexStartingAtOne++;
            // The feature ID becomes the region code and the "description" property its name,
            // while the numeric "code" property goes into index.
            PrimaryRegion pr = new PrimaryRegion(region.getID_AsString(), region.properties.getString("description"), code);
            pr.centroid.setLatLng(region.getCenter().toLatLngHeight());
            result.all.add(pr);
            result.byName.put(pr.getLowerCaseName(), pr);
        }
        Collections.sort(result.all);
        return result;
    }

    private PsPrimaryRegions(File f) {
        this.file = f;
    }

    public Collection<PrimaryRegion> all() {
        // Returns the live sorted list, so changes made by a caller show in this instance.
        return all;
    }

    public PrimaryRegion getFromName(String value) {
        if (value == null) {
            return null;
        }
        // Lowercasing and trimming match the keys stored at load time, so " North " finds a region
        // named "north".
        return byName.get(value.toLowerCase().trim());
    }

}
