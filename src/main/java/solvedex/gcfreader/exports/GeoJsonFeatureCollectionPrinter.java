/*
 * Writes stations as point features of one GeoJSON FeatureCollection through a GeoJSONWriter
 * opened in the constructor. Each RawTrafficDataPlusFilename becomes a feature whose ID is its
 * station ID and whose point is the header station's SG point. Its properties come from toProps:
 * station labels and attributes plus the file name and device and measurement type ordinals.
 * Several printFiles calls may share one open writer before close, and the static printFiles wraps
 * that open, print and close cycle. Stations without a set coordinate are dropped unless
 * addPointsWithNoCoordinate is true.
 */
package solvedex.gcfreader.exports;

import com.vaultagemedia.io.json.GeoJSONGeometryType;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.GeoJSONWriter;

import solvedex.gcfreader.CameraFacingDirections;
import solvedex.gcfreader.CounterCoordinates;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Prints a GeoJSON feature collection. We keep this object open so it doesn't
 * need to rebuild the list as it's passed whole chunks at a time. Must remember
 * to call close() after all file chunks have been appended. * <pre>
 * GeoJsonFeatureCollectionPrinter p = new GeoJsonFeatureCollectionPrinter(geoJSON,true);
 * p.printFiles(stations1);
 * p.printFiles(stations2);
 * p.close();
 * </pre>
 *
 */
public class GeoJsonFeatureCollectionPrinter implements Closeable {

    /**
     * Owned by this printer: opened in the constructor and closed only by close().
     */
    private final GeoJSONWriter writer;
    private final boolean addPointsWithNoCoordinate;

    public GeoJsonFeatureCollectionPrinter(File outputGeoJSON, boolean addPointsWithNoCoordinate) throws IOException {
        this.writer = GeoJSONWriter.initAsFeatureCollection(outputGeoJSON);
        this.addPointsWithNoCoordinate = addPointsWithNoCoordinate;
    }

    public static void printFiles(File outputGeoJSON, Iterable<? extends RawTrafficDataPlusFilename> points, boolean addPointsWithNoCoordinate) throws IOException {
        GeoJsonFeatureCollectionPrinter p = new GeoJsonFeatureCollectionPrinter(outputGeoJSON, addPointsWithNoCoordinate);
        // The finally block closes the writer even when building a station's properties throws
        // partway through.
        try {
            p.printFiles(points);
        } finally {
            p.close();
        }
    }

    public void printFiles(Iterable<? extends RawTrafficDataPlusFilename> files) {

        for (RawTrafficDataPlusFilename file : files) {
            // Properties are built before the coordinate check, so toProps still runs for stations
            // that printFeature then skips.
            this.printFeature(file.getStationID(), file.data.header.S.SG.point,
                              toProps(file.data.header, file.fileName.toString()));
        }
    }

    public void printFeature(String stationID,
            LatLongCoordinate coord,
            Map<String, Object> properties) {

        // When the flag is true, a point is still built from whatever the unset coordinate's
        // latitude and longitude return.
        if (!coord.isSet() && !this.addPointsWithNoCoordinate) {
            return;
        }

        GeoJSONParser.Point p = new GeoJSONParser.Point(coord.getLatitude(), coord.getLongitude());
        this.printJSONFeature(stationID, p, properties);
    }

    /**
     * Takes any geometry directly and bypasses the coordinate check in printFeature.
     */
    public void printJSONFeature(String ID,
            GeoJSONGeometryType geometry,
            Map<String, Object> properties) {
        this.writer.writeFeature(ID, geometry, properties);
    }

    public static Map<String, Object> toProps(RawTrafficDataHeader header, String fileName) {
        HashMap<String, Object> result = new HashMap();

        // Station keys go in first, then the file keys.
        setProps(header.S, result);

        result.put("file_name", fileName);
        // Ordinals, not names, are written, so reordering the GeoObjectNarrative enum constants
        // changes the numbers in the output.
        result.put("devtype", GeoObjectNarrative.DevType.get(header).ordinal());
        result.put("meastype", GeoObjectNarrative.MeasType.get(header).ordinal());
        return result;
    }

    public static void setProps(RawTrafficDataStation S, Map<String, Object> result) {

        result.put("geotype", "station");

        // These keys form the property schema readers of the file see. Note "route" comes from
        // pathid and "city" from urbanareaname.
        result.put("SI", S.SI.getValue());

        result.put("pathname", S.SL.getStationLabel(StationLabelElementField.pathname));
        result.put("route", S.SL.getStationLabel(StationLabelElementField.pathid));
        result.put("region", S.SL.getStationLabel(StationLabelElementField.regionname));
        result.put("description", S.SL.getStationLabel(StationLabelElementField.description));

        result.put("to", S.SL.getStationLabel(StationLabelElementField.to));
        result.put("from", S.SL.getStationLabel(StationLabelElementField.from));

        result.put("city", S.SL.getStationLabel(StationLabelElementField.urbanareaname));
        result.put("groupname", S.SL.getStationLabel(StationLabelElementField.groupname));
        result.put("speedlimit", S.SL.getStationLabel(StationLabelElementField.speedlimit));

        result.put("ST", S.ST);

        result.put("SE_tsproc_stlayout", S.SE.getStationRecXXAsNumber("tsproc_stlayout"));
        //TODO - add more attributes

        result.put("dirntype", GeoObjectNarrative.DirnType.get(S).ordinal());

        //SPECIAL CASE - IS THIS A CAMERA? IF SO, DIRECTION?
        CameraFacingDirections facingDir = new CameraFacingDirections();
        // Cameras alone get extra keys: the facing direction code, the counter coordinate as
        // lat/lng/height when one exists, and the station serial SN.
        if (facingDir.hasCamera(S)) {
            result.put("facing", facingDir.getDirection(S).getDirectionCode());
            CounterCoordinates c = new CounterCoordinates(S);
            LatLongCoordinate countercoordinate = c.getCoordinate();
            if (countercoordinate != null) {
                result.put("countercoordinate", countercoordinate.toLatLngHeight());
            }

            result.put("SN", S.SN.toString());

        }

        HashMap<String, Object> otherSystemIDs = new HashMap();
        // The cast goes through a raw Collection and is unchecked, so element types are only
        // checked as each element is read in the loop.
        for (StationLabels.OtherSystemIDLabelTextValue otherSystemID : (Collection<StationLabels.OtherSystemIDLabelTextValue>) (Collection) S.SL.getStationOtherSystemIDs()) {
            // A repeated system name keeps the last ID seen.
            otherSystemIDs.put(otherSystemID.getSystemName(), otherSystemID.getSystemValueID());
        }
        // The key, named "othersystemid" after the enum constant, is left out when there are no
        // IDs, rather than written as an empty map.
        if (otherSystemIDs.size() > 0) {
            result.put(StationLabelElementField.othersystemid.name(), otherSystemIDs);
        }
    }

    @Override
    public void close() throws IOException {
        // Call once after the last printFiles. It closes the writer, and no features can be
        // written afterwards.
        this.writer.close();
    }
}
