/*
 * Wraps a KML Document to add point and line placemarks and icon styles and to print the result to
 * a file. KMLDescription builds placemark description text from a traffic data header's station
 * labels and client identifiers.
 */
package solvedex.gcfreader.exports.multi;

import com.google.kml.Document;
import com.google.kml.IconStyle;
import com.google.kml.KMLWriter;
import com.google.kml.LineString;
import com.google.kml.Placemark;
import com.google.kml.Style;

import solvedex.domod.AppendLines;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.Collection;
import java.util.function.Function;

public class KMLWriterHelper {

    private final Document doc;

    private KMLWriterHelper() {
        doc = new Document();
    }

    /**
     * Sets the document name; the constructor is private, so this is the only way to get an
     * instance.
     */
    public static KMLWriterHelper creatDoc(String title) {
        KMLWriterHelper result = new KMLWriterHelper();
        result.doc.name = title;
        return result;
    }

    public void setDocDescription(String value) {
        doc.description = value;
    }

    public static KMLDescription createDescription(String lineSeparator) {
        return new KMLDescription(lineSeparator);
    }

    /**
     * A null description stays null; any other object is added as its toString text.
     */
    public Placemark addPointFeature(String ID, String name, Object description, double lat, double lng, String styleUrl) {
        return doc.addPlacemarkPoint(ID,
                lat,
                lng,
                name,
                description != null ? description.toString() : null,
                styleUrl,
                true);
    }

    public LineString createLineString(String ID, Collection<double[]> latLngs) {
        LineString result = new LineString();
        result.id = ID;
        result.setPoints(latLngs);
        return result;
    }

    /**
     * KML colors use aabbggrr order, so each code is written blue-green-red, and the constructor
     * prefixes alpha "ff" (opaque), e.g. red becomes "ff0000ff".
     */
    public enum KMLColorEnum {
        red("0000ff"),
        black("404040"),
        green("30ff30"),
        orange("0045ff"),
        gray("808080"),
        blue("ff8000"),
        purple("800080")
        ;
        public final String code;

        KMLColorEnum(String BGR) {
            code = "ff"+BGR;
        }
    }
    /**
     * The placemark is added to the document with the line as its geometry; the line is returned,
     * not the placemark.
     */
    public LineString addLineStringFeature(String ID, String name, String description, Collection<double[]> latLngs, String styleUrl) {
        LineString lineString = createLineString(ID, latLngs);
        Placemark result = doc.addPlacemark();
        result.styleUrl = styleUrl;
        result.id = ID;
        result.name = name;
        result.description = description;
        result.object = lineString;
        return lineString;
    }
    
    /**
     * Registers a style under the given id, so placemarks can refer to it by their styleUrl.
     */
    public IconStyle addIconStyle(String id, String color) {
        Style s = new Style();
        s.id = (id);
        s.iconStyle = new IconStyle();
        s.iconStyle.setColor(color);
        doc.addStyle(s);
        return s.iconStyle;
    }

    public IconStyle addIconStyle(String id, String color, String url) {
        IconStyle result = addIconStyle(id, color);
        result.href = url;
        return result;
    }

    public void print(File kmlFile) throws Exception {
        KMLWriter.print(doc, kmlFile);
    }

    public static class KMLDescription implements Function<RawTrafficDataHeader, String> {

        public final String lineSeparator;
        public Function<RawTrafficDataHeader, String> getExtraLink;

        public KMLDescription(String lineSep) {
            lineSeparator = lineSep;
        }

        /**
         * Lines are appended in the order route, road, direction, description, city, region,
         * approval ID, extra link.
         */
        @Override
        public String apply(RawTrafficDataHeader header) {
            ClientIdentifiers clientIDs = new ClientIdentifiers(header.S);

            AppendLines result = new AppendLines();
            // The direction is always passed as null here; only get lets the caller give one.
            setDescription(result,
                    header.S.SL.getStationLabel(StationLabelElementField.pathid),
                    header.S.SL.getStationLabel(StationLabelElementField.regionname),
                    header.S.SL.getStationLabel(StationLabelElementField.urbanareaname),
                    header.S.SL.getStationLabel(StationLabelElementField.pathname),
                    null,
                    header.S.SL.getStationLabel(StationLabelElementField.description),
                    clientIDs.getSurveyApprovalID(),
                    getExtraLink != null ? getExtraLink.apply(header) : null);

            return result.toString();
        }

        private void setDescription(AppendLines result, String route, String region, String city, String road, String direction, String description, String approvalID, String extra) {
            result.append(route, lineSeparator);
            result.append(road, lineSeparator);
            result.append(direction, lineSeparator);
            result.append(description, lineSeparator);
            result.append(city, lineSeparator);
            result.append(region, lineSeparator);
            result.append(approvalID, lineSeparator);
            result.append(extra, lineSeparator);
        }

        /**
         * The same layout as apply, but from values given by the caller, with no approval ID or
         * extra link.
         */
        public String get(String route, String region, String city, String road, String direction, String description) {
            AppendLines result = new AppendLines();
            setDescription(result, route, region, city, road, direction, description, null, null);
            return result.toString();
        }
    }
}
