/*
 * Builds an HTML map page from a template by first writing map data as GeoJSON to
 * options.outputGeoJSON and then reading that file back and splicing it, with script settings,
 * into placeholder lines of the template. Project points are gathered through ReceiveAllData,
 * grouped by distinct station point and labelled with tags and images before being written; route
 * sequences, road features and single points take their own paths into the same GeoJSON file.
 * Every rendering path goes through printMapWithTagHandler, whose tag handler reads the GeoJSON
 * file when it is constructed, so the file must be fully written and closed before the page is
 * rendered. The shared options object drives both the GeoJSON output and the emitted script
 * settings, and canUse is checked so that a not-signed-in page can be produced instead of a map.
 */
package solvedex.gcfreader;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.GeoJSONWriter;
import com.vaultagemedia.math.Geodesy;

import solvedex.domod.AppendLines;
import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.domod.ImageFileEnum;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.TagValue;
import solvedex.gcfreader.config.MapLayerConfig;
import solvedex.gcfreader.exports.GeoJsonFeatureCollectionPrinter;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsProjectFileTags;
import solvedex.project.PsScenes;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns traffic station data or road features into a map page; one instance can be reused, with
 * its options read fresh on each call.
 */
public class SimpleMapWriter
{
    /**
     * Mutable settings read at render time; changing them between calls changes only later output.
     */
    public static class SimpleMapWriterOptions
    {
          /**
           * Page templates: the map page, the page returned when there is no coordinate, the page
           * used when canUse is false, and the resource directory written into the page as
           * imagePath.
           */
          public File  templateHTML
        , templateNoMapHTML
        , templateNotSignedIn
        , templateResDir;
        /**
         * Intermediate GeoJSON file: every path writes it first, and the tag handler then reads it
         * back line by line into the page.
         */
        public File  outputGeoJSON;
        public String  title = null;
        public int markerRadius = 10;
        public String  markerColor = "blue";
        /**
         * Optional external layers; each one emits its layerOpts settings only when isSet() is
         * true.
         */
        public final MapLayerConfig
              geoserverStation = new MapLayerConfig()
            , geoserverSegment = new MapLayerConfig()
            , geoserverRegion = new MapLayerConfig()
            , geoserverImage = new MapLayerConfig()
            ;

        /**
         * When false, printPoints passes no image directory to getPoints instead of the page's
         * parent directory.
         */
        private boolean addImages = true;
        private java.util.function.Function<String, URI> imgFinderByFilename;
        private java.util.function.Function<String, URI> imageFinderByStationID;
        /**
         * The layer supplier is called once, here, not at render time; a non-null URI makes
         * geoserverImage a "geojson" layer with ID "stationimages", while a null supplier or null
         * URI leaves that layer unchanged.
         */
        public void setImageFinder(boolean addImages, java.util.function.Function<String, URI> ifByFilename, java.util.function.Function<String, URI> ifByStationID, java.util.function.Supplier<URI> ifByLayer) {
            this.addImages = addImages;
            this.imgFinderByFilename  = ifByFilename;
            this.imageFinderByStationID = ifByStationID;
            if (ifByLayer != null) {
                URI u = ifByLayer.get();
                if (u != null) {
                    this.geoserverImage.set("geojson", u.toString(), "stationimages");
                }
            }
        }
        
        /**
         * These flags are written into the page as JavaScript globals by addLayerOptions.
         */
        private boolean showLayerControl = true;
        private boolean showInfoPanel = true;
        /**
         * Passed to GeoJsonFeatureCollectionPrinter.printFiles; it can only be changed through
         * setShows.
         */
        private boolean showsPointsWithNoCoordinate;
        public boolean showsLayerControl() { return showLayerControl; }
        public boolean showsInfoPanel() { return showInfoPanel; }

        private boolean showsDeleteStation = false;
        public boolean showsDeleteStation() { return showsDeleteStation; }

        private boolean showsChangeStationID = false;
        
        /** factor to convert from direct distance between station centers to followable road distance. */
        public double ROAD_WINDING_FACTOR = 1.4;

        public boolean showsChangeStationID() { return showsChangeStationID; }

        private boolean showsSelectStation = true;
        public boolean showsSelectStation() { return showsSelectStation; }
        
        private boolean showsSelectSegment = false;
        public boolean showsSelectSegment() { return showsSelectSegment; }
        
        private boolean showsStreetView = true;
        public boolean showsStreetView() { return showsStreetView; }
        
        private boolean showsTagging = true;
        public boolean showsTagging() { return showsTagging; }
        
        /**
         * Positional flags: note that zeroCoordinate, which sets showsPointsWithNoCoordinate, sits
         * between changesid and streetView, so callers must keep this order.
         */
        public void setShows(boolean infoPanel, boolean layerControl, boolean selectStn, boolean selectSeg, boolean delete, boolean changesid, boolean zeroCoordinate, boolean streetView, boolean tagging) {
            this.showInfoPanel = infoPanel;
            this.showLayerControl = layerControl;
            this.showsSelectStation  = selectStn;
            this.showsSelectSegment = selectSeg;
            this.showsDeleteStation = delete;
            this.showsChangeStationID = changesid;
            this.showsStreetView  = streetView;
            this.showsTagging = tagging;
            this.showsPointsWithNoCoordinate = zeroCoordinate;
        }
        
        /**
         * Emitted into the page as doJavaCallback and html_or_geojson respectively.
         */
        public boolean doAlertCallback = true;
        public boolean doAlertCallbackHTMLOrJSON = false;
        public boolean doAlertCallback() { return doAlertCallback; }

        public boolean showDebug = false;
    }
    
    /**
     * Shared by every render and handed by reference to the tag handlers.
     */
    public final SimpleMapWriterOptions options = new SimpleMapWriterOptions();
    
    /**
     * May be null; only printPointsAsLinearSequence uses it, and it skips the driving-directions
     * property when it is null.
     */
    private final GoogleMaps google;
    /**
     * Only printPointsAsLinearSequence and printMapWithTagHandler check this for null; the other
     * entry points call it directly.
     */
    private final java.util.function.BooleanSupplier canUse;

    /**
     * @param canUseThis a supplier used to determine if this map can be used
     */
    public SimpleMapWriter(GoogleMaps gmaps, java.util.function.BooleanSupplier canUseThis)
    {
        this.google = gmaps;
        canUse = canUseThis;
    }
    
    /**
     * Uses the not-signed-in template when it exists, otherwise a single message line; the lines
     * are written to htmlFile when one is given and returned either way, so string-based callers
     * get the same content.
     */
    private List<String> printCannotUseMap(File htmlFile) throws IOException
    {
        List<String> result = new ArrayList();
        if (options.templateNotSignedIn != null && options.templateNotSignedIn.exists()) {
            result = CopyUtils.loadStrings(options.templateNotSignedIn);
        } else {
            result = new ArrayList();
            result.add("Map requires internet sign in");
        }
        
        if (htmlFile != null) {
            // The try/finally closes the writer even if writing fails part way through.
            PrintWriter out = new PrintWriter(htmlFile);
            try {
                for (String l : result) {
                    out.println(l);
                }
            } finally {
                out.close();
            }
        }
        return result;
    }
    
    /**
     * Only the first source filename is checked, and the match is case-insensitive because the
     * name is lower-cased first: for example, "CAM1.JPG" matches if the extension list holds
     * "jpg". The finder is still given the name in its original case.
     */
    private URI getImageFromSrcFile(RawTrafficDataHeader header)
        throws Exception
    {
        // A null finder turns off source-file images entirely.
        if (options.imgFinderByFilename == null) return null;
        String[] img = ImageFileEnum.getExt();
        if (header.F.FV.sourceFilenames.size() > 0) {
            String name = header.F.FV.sourceFilenames.get(0).toLowerCase();
            for(String imgExtension : img) {
                if (name.endsWith(imgExtension)) {
                    return options.imgFinderByFilename.apply(header.F.FV.sourceFilenames.get(0));
                }
            }
        }
        return null;
    }
    
    /**
     * @param imgTempDir directory the camera default images are stored in
     */
    private List<RawTrafficDataPlusFilenameAndTags> getPoints(PsProjectCountData psC, PsScenes psS, PsProjectFileTags psTags, File imgTempDir)
        throws Exception
    {
        // The receiver groups files by station point; iterateRawCountMetaData hands back any
        // per-file failures, which are stored for the check below.
        ReceiveAllData rec = new ReceiveAllData();
        rec.errors = psC.iterateRawCountMetaData(rec);
        //if the only file is corrupted then the ReceiveAllData has no points!
        if (rec.size() == 0 && rec.errors != null && rec.errors.size() > 0) {
            // Only the first recorded failure is rethrown, and only if it is an Exception; when at
            // least one point was received, failures are ignored and the points found are used.
            Throwable th = rec.errors.values().iterator().next();
            if (th instanceof Exception) {
                throw (Exception)th;
            }
        }
        // Labels are added to every file in each group, not just the first, although only the
        // first of each group is returned.
        for(RawTrafficDataPlusFilenameAndTagsIndex index: rec.distinctPointIndexes.values()) {
            for(RawTrafficDataPlusFilenameAndTags r: index.points) {
                //add tag values directly to station.
                Iterable<TagValue> tagIDs = psTags.getValues(r.fileName);
                for(TagValue i: tagIDs) {
                    // Each tag becomes a station label named "gcfilemanager_tag_" plus the tag ID
                    // with the value "true", e.g. tag 7 gives "gcfilemanager_tag_7".
                    r.header().S.SL.addOtherSystemStationLabel("gcfilemanager_tag_"+i.ID, "true");
                }
                
                // An image found from the source file takes precedence: continue skips the camera
                // default image for this file.
                URI imgUri = getImageFromSrcFile(r.header());
                if (imgUri != null) {
                    r.header().S.SL.addOtherSystemStationLabel("gcfilemanager_img", imgUri.toURL().toString());
                    continue;
                }
                
                // The camera default image is copied into imgTempDir under its own name, and the
                // label is only added when the copy reports success.
                CounterIdentifiers ci = new CounterIdentifiers(r.header().S);
                SolveDexProjectVideoFile ef = psS.getCameraDefaultImage(r.getStationID(), ci.getCameraID());
                if (ef != null) {
                    File img = new File(imgTempDir, ef.getName());
                    boolean didStore = psS.getCameraDefaultImageData(r.getStationID(), ci.getCameraID(), img);
                    if (didStore) {
                        r.header().S.SL.addOtherSystemStationLabel("gcfilemanager_img", img.toURI().toURL().toString());
                    }
                }
            }
        }

        // Returns one file per distinct point; because the groups sit in a HashMap, their order is
        // not fixed.
        return rec.getDistinctPoints();
    }
    
    public void printPoints(PsProjectCountData psC, PsScenes psS, PsProjectFileTags psTags, File htmlFile)
        throws Exception
    {
        if (!canUse.getAsBoolean()) {
            printCannotUseMap(htmlFile);
            return;
        }

        // Images go next to the HTML page so the page can refer to them; when addImages is true,
        // htmlFile must be non-null.
        File imgTempDir = (options.addImages ? htmlFile.getParentFile() : null);
        List<RawTrafficDataPlusFilenameAndTags> points = getPoints(psC, psS, psTags, imgTempDir);
        printPoints(points, htmlFile);
    }

    public void printPoints(List<RawTrafficDataPlusFilenameAndTags> points, File htmlFile)
        throws Exception
    {
        if (!canUse.getAsBoolean()) {
            printCannotUseMap(htmlFile);
            return;
        }
        
        // The GeoJSON must be written before printMap, because the tag handler reads this file
        // when printMap constructs it.
        GeoJsonFeatureCollectionPrinter.printFiles(options.outputGeoJSON, points, options.showsPointsWithNoCoordinate);        
        printMap(htmlFile);
    }
    
    public static class PrintMapResponse {
        public File  geojson;
        public File  htmlFile;
        public String getHTMLFileAsURIPath() {
            return "file://"+ htmlFile.toURI().getPath();
        }
    }
    public static class PrintPointsResponse extends PrintMapResponse {
        public List<RawTrafficDataStation> points;
        public double estimatedDistanceM;
        public int estimatedCounters;
        public long date;
        public String IDofPoints;
        public int numberOfStations() {
            return points.size();
        }
        /**
         * Truncates toward zero, e.g. 2999 m gives 2 km.
         */
        public int estimatedDistanceKm() {
            return (int) (estimatedDistanceM/1000);
        }
    }
    
    /**
     * Writes one LineString feature for the route through the points in list order, then one point
     * feature per station carrying the distance to the next station; the response carries totals
     * along with the rendered file.
     */
    public PrintPointsResponse printPointsAsLinearSequence(String IDofPoints, List<RawTrafficDataStation> points, File htmlFile)
        throws Exception
    {
        // The response is filled in before the canUse check, so an unusable map still returns the
        // ID and points, with zero totals and no geojson file.
        PrintPointsResponse result = new PrintPointsResponse();
        result.IDofPoints = IDofPoints;
        result.points = points;
        result.htmlFile = htmlFile;

        if (canUse != null && !canUse.getAsBoolean()) {
            printCannotUseMap(htmlFile);
            return result;
        }

        // Coordinates are collected in longitude/latitude order, the order GeoJSON uses for
        // positions.
        List<double[]> llPoints = new ArrayList();
        for(RawTrafficDataStation S: points) {
            llPoints.add(S.SG.point.toLngLat());
        }
        GeoJSONParser.LineString line = new GeoJSONParser.LineString(llPoints);
        
        
        GeoJSONWriter out = GeoJSONWriter.initAsFeatureCollection(options.outputGeoJSON);
        result.geojson = options.outputGeoJSON;
        try {
            
            // the route line is written before the points
            out.writeFeature(IDofPoints, line, new HashMap());
            
            // Station features get string IDs counting up from "1", separate from the route's ID.
            int ID = 1;
            for(int i = 0; i<points.size(); i++) {
                RawTrafficDataStation S = points.get(i);
                GeoJSONParser.Point p1 = new GeoJSONParser.Point(S.SG.point.getLatitude(), S.SG.point.getLongitude());
                HashMap<String, Object> props = new HashMap();
                GeoJsonFeatureCollectionPrinter.setProps(S, props);
                props.put("SURVEY_NOTE", S.SL.getOtherSystemStationLabel("SURVEY_NOTE"));
                props.put("SURVEY_STATUS", S.SL.getOtherSystemStationLabel("SURVEY_STATUS"));
                
                int tsproc_stlayout = NumberOfCountersAtStation.get(S);
                props.put("SE_tsproc_stlayout", Integer.valueOf(tsproc_stlayout));
                // Stations whose layout count is zero or less count as one counter, e.g. layouts
                // 2, 0 and 3 give 6.
                result.estimatedCounters += (tsproc_stlayout>0) ? tsproc_stlayout : 1;
                
                // Legs run from each station to the next, so n stations give n-1 legs, and the
                // last station has no SURVEY distance or URL properties.
                if (i < (points.size()-1)) {
                    LatLongCoordinate nextPoint = points.get(i+1).SG.point;
                    
                    // The distance is treated as metres: it is summed into estimatedDistanceM and
                    // divided by 1000 for the km properties.
                    double nextdistM = Geodesy.GreatCircleDistance(S.SG.point.getLatitude(), S.SG.point.getLongitude(), nextPoint.getLatitude(), nextPoint.getLongitude());

                    result.estimatedDistanceM += nextdistM;

                    props.put("SURVEY_DIRECTDISTANCE", Double.valueOf(nextdistM/1000));
                    // The estimate is the direct distance scaled by the winding factor, e.g. 2000
                    // m gives 2.0 km direct and 2.8 km estimated at 1.4.
                    props.put("SURVEY_ESTDISTANCE", Double.valueOf((nextdistM/1000)*this.options.ROAD_WINDING_FACTOR));

                    if (google != null) {
                        String googleurl = google.getDrivingDirections(S.SG.point, nextPoint, true);
                        props.put("SURVEY_GOOGLEURL", googleurl);
                    }
                }
                
                out.writeFeature(Integer.toString(ID), p1, props);
                ID++;
            }            
        } finally {
            // Closing in finally completes the file even on failure; it must be closed before
            // printMap reads it back.
            out.close();
        }

        printMap(htmlFile);
        return result;
    }
    
    /**
     * A new supplier per call restarts the colour sequence for each map.
     */
    private java.util.function.Supplier<String> newColorChooser() {
        return new solvedex.domod.UniqueColorSupplier();
    }
    
    /**
     * When the intersection is set then it adds a Marker to map.
     */
    public PrintMapResponse printLines(File htmlOutputFile, Iterable<GeoJSONFeatureCollection> roadLists, LatLongCoordinate intersection)
        throws Exception
    {
        // Unlike printPointsAsLinearSequence, this returns null when the map cannot be used,
        // though the not-signed-in page is still written.
        if (!canUse.getAsBoolean()) {            
            printCannotUseMap(htmlOutputFile);
            return null;
        }

        java.util.function.Supplier<String> colorChooser = newColorChooser();
        
        // Opens the GeoJSON printer over options.outputGeoJSON; the page itself is rendered only
        // when lrm is closed.
        LocateRoadsMap lrm = new LocateRoadsMap(htmlOutputFile, this);

        try {
            int i = 0;
            for (GeoJSONFeatureCollection r : roadLists)
            {
                // Every feature across all collections draws the next colour, so colours do not
                // repeat per collection.
                for (GeoJSONFeature f : r.features) {
                    lrm.add(f, colorChooser.get());
                    i++;
                }
            }
            // The intersection marker is added last, with ID "intersection" and the fixed colour
            // "gold".
            if (intersection != null && intersection.isSet()) {
                GeoJSONFeature point = new GeoJSONFeature();
                point.id = "intersection";
                point.setProperty("description", "Center");
                point.geometry = new GeoJSONParser.Point(intersection.getLatitude(), intersection.getLongitude());
                lrm.add(point, "gold");
            }
        } finally {
            // Closing finishes the GeoJSON file and then renders the page; the finally block makes
            // this happen even if adding a feature failed.
            lrm.close();
        }
        return lrm.result;
    }

    /**
     * A null header or an unset station point returns the no-map template, or the text "No map"
     * when that template is missing. Otherwise the header is written as a single point and the
     * page is returned as a string, with no HTML file written.
     */
    public String loadMap(RawTrafficDataHeader header)
        throws Exception
    {
        if (header == null || !header.S.SG.isSet()) {
            if (options.templateNoMapHTML != null && options.templateNoMapHTML.exists()) {
                return CopyUtils.copyToString(options.templateNoMapHTML);
            } else {
                return "No map";
            }
        }
        RawTrafficData rtd = new RawTrafficData(header);
        List<solvedex.traffic.formats.RawTrafficDataPlusFilename> points = new ArrayList();
        points.add(new RawTrafficDataPlusFilename(rtd));        
        GeoJsonFeatureCollectionPrinter.printFiles(options.outputGeoJSON, points, options.showsPointsWithNoCoordinate);        
        // No canUse check is made here; printMapWithTagHandler performs it and returns the
        // not-signed-in lines instead.
        return loadMapAsString();
    }
    /**
     * Builds a fresh record holding only the given coordinate and label, writes it as a single
     * point, and returns the rendered page.
     */
    public String loadMap(String label, LatLongCoordinate coordinate)
        throws Exception
    {
        RawTrafficData rtd = new RawTrafficData();
        rtd.header.S.SG.point.setFrom(coordinate);
        rtd.header.S.SI.set(label);
        List<solvedex.traffic.formats.RawTrafficDataPlusFilename> points = new ArrayList();
        points.add(new RawTrafficDataPlusFilename(rtd));        
        GeoJsonFeatureCollectionPrinter.printFiles(options.outputGeoJSON, points, options.showsPointsWithNoCoordinate);        
        return loadMapAsString();
    }
    
    static class MapOutput implements AutoCloseable {
        private MapOutput() {
            result = new StringBuilder();
        }
        private MapOutput(File file) throws IOException {
            out = new PrintWriter(file);
        }
        private StringBuilder result;
        private PrintWriter out;
        public Appendable append(CharSequence csq) throws IOException {
            if (this.out != null) {
                this.out.println(csq);
                return null;//you can't chain print when writing to a file
            }
            if (this.result != null) {
                return result.append(csq);
            }
            return null;
        }
        @Override
        public void close() {
            if (this.out != null) {
                this.out.flush();
                this.out.close();
            }
        }
        @Override
        public String toString() {
            return result.toString();
        }
    }
    
    /**
     * Each method is called when its placeholder line appears in the template and appends the
     * replacement lines; a placeholder that is repeated is expanded each time.
     */
    interface GCFMMapTagHandler {
        void addIncludes(List<String> outputlines);
        void addJS(List<String> outputlines);
        void addLayerOptions(List<String> outputlines);
        void addContentRefs(List<String> outputlines) throws IOException;
    }

    /**
     * A null output file makes printMap render without writing anything to disk.
     */
    public List<String> loadMapAsList()
        throws IOException
    {
        return printMap(null);
    }
    
    public String loadMapAsString()
        throws IOException
    {
        List<String> content = loadMapAsList();
        AppendLines result = new AppendLines();
        result.append(content, '\n');
        return result.toString();        
    }
    
    /**
     * A fresh handler is built on each call, and it reads outputGeoJSON in its constructor, so
     * that file must already hold the current data.
     */
    private List<String> printMap(File htmlOutputFile)
        throws IOException
    {
        GCFMMapTagHandler taghandler = new GCFMTagHandler_ProjectMapImpl(options);
        return printMapWithTagHandler(htmlOutputFile, taghandler);
    }
        
    /**
     * The checks run in order: canUse, then whether the template exists, then the template is
     * copied line by line with placeholders expanded.
     */
    private List<String> printMapWithTagHandler(File htmlOutputFile, GCFMMapTagHandler taghandler)
        throws IOException
    {
        if (canUse != null && !canUse.getAsBoolean()) {
            return printCannotUseMap(htmlOutputFile);
        }
        
        // A missing template yields a single heading line naming its path, and no output file is
        // written.
        if (!options.templateHTML.exists()) {
            List<String> result = new ArrayList();
            result.add("<h1>File not found "+ options.templateHTML.getAbsolutePath() +"</h1>");
            return result;
        }
        
        List<String> templatelines = CopyUtils.loadStrings(options.templateHTML);
        List<String> outputlines = new ArrayList();

        for(String l: templatelines) {
            // Matching uses startsWith, so the whole line is replaced, including any text after
            // the tag; an indented placeholder does not match and is copied unchanged.
            if (l.startsWith("<gcfilemanager:mapincludes />")) {
                taghandler.addIncludes(outputlines);
            } else if (l.startsWith("<gcfilemanager:mapjs />")) {
                taghandler.addJS(outputlines);
            } else if (l.startsWith("<gcfilemanager:maplayeropts />")) {
                taghandler.addLayerOptions(outputlines);
            } else if (l.startsWith("<gcfilemanager:contentrefs />")) {
                taghandler.addContentRefs(outputlines);
            } else {
                outputlines.add(l);
            }
        }
        // The lines are returned whether or not a file was written.
        if (htmlOutputFile != null) {
            CopyUtils.storeStrings(outputlines, htmlOutputFile);
        }
        return outputlines;
    }
    
    /**
     * Embeds the GeoJSON inline in the page, together with fixed includes, layer settings and the
     * resource path.
     */
    static class GCFMTagHandler_ProjectMapImpl implements GCFMMapTagHandler {
        
        /**
         * Names of the page-side functions that the emitted scripts call.
         */
        final String RECEIVE_GEOJSON_FUNCTION = "receiveGeoJSON"
            , RECEIVE_IMAGES_GEOJSON_FUNCTION = "receiveImagesGeoJSON"
        ;
        SimpleMapWriterOptions options;
        
        final List<String> geoJSONLines;
        GCFMTagHandler_ProjectMapImpl(SimpleMapWriterOptions options) throws IOException {
            this.options = options;
            // Read once here; later changes to the file do not affect this handler.
            this.geoJSONLines = CopyUtils.loadStrings(this.options.outputGeoJSON);
        }
        
        @Override
        public void addIncludes(List<String> outputlines) {
            // Fixed stylesheet and script includes for the Leaflet map.
            outputlines.add("<link type=\"text/css\" rel=\"stylesheet\" href=\"https://solvedex.com/resources/css/leaflet.css\" />");
            outputlines.add("<script type=\"text/javascript\" src=\"https://solvedex.com/resources/js/leafletrender.js\"></script>");
            outputlines.add("<script type=\"text/javascript\" src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet-ajax/2.1.0/leaflet.ajax.min.js\"></script>");            
        }

        @Override
        public void addJS(List<String> outputlines) {
            outputlines.add("<script type=\"text/javascript\">");
            // Wraps the file's lines as the argument of a call, e.g. a file holding {...} becomes
            // receiveGeoJSON( then {...} then );.
            outputlines.add(RECEIVE_GEOJSON_FUNCTION+"(");
            for(String g: this.geoJSONLines) {
                outputlines.add(g);
            }
            outputlines.add(");");
            outputlines.add("</script>");

            // The callback is appended with "&", so the layer URL must already carry a query
            // string, e.g. "u?x=1" becomes "u?x=1&callback=receiveImagesGeoJSON".
            if (options.geoserverImage.isSet()) {
                String src = options.geoserverImage.url
                    +"&callback="+ RECEIVE_IMAGES_GEOJSON_FUNCTION;
                outputlines.add("<script type=\"text/javascript\" src=\""+ src +"\"></script>");
            }

        }

        @Override
        public void addLayerOptions(List<String> outputlines) {
            outputlines.add("<script type=\"text/javascript\">");
            // Each configured layer adds three layerOpts assignments, type as the enum name plus
            // URL and layer ID; unset layers add nothing.
            if (options.geoserverStation.isSet()) {
                outputlines.add("layerOpts.geoserverStationLayerType = \""+ options.geoserverStation.type.name()  +"\";");
                outputlines.add("layerOpts.geoserverStationLayerUrl = \""+ options.geoserverStation.url  +"\";");
                outputlines.add("layerOpts.geoserverStationLayerID = \""+ options.geoserverStation.layerID +"\";");
            }
            if (options.geoserverRegion.isSet()) {
                outputlines.add("layerOpts.geoserverRegionLayerType = \""+ options.geoserverRegion.type.name()  +"\";");
                outputlines.add("layerOpts.geoserverRegionLayerUrl = \""+ options.geoserverRegion.url  +"\";");
                outputlines.add("layerOpts.geoserverRegionLayerID = \""+ options.geoserverRegion.layerID +"\";");
            }
            if (options.geoserverSegment.isSet()) {
                outputlines.add("layerOpts.geoserverSegmentLayerType = \""+ options.geoserverSegment.type.name()  +"\";");
                outputlines.add("layerOpts.geoserverSegmentLayerUrl = \""+ options.geoserverSegment.url  +"\";");
                outputlines.add("layerOpts.geoserverSegmentLayerID = \""+ options.geoserverSegment.layerID +"\";");
            }
            if (options.geoserverImage.isSet()) {
                outputlines.add("layerOpts.geoserverImageLayerType = \""+ options.geoserverImage.type.name() +"\";");
                outputlines.add("layerOpts.geoserverImageLayerUrl = \""+ options.geoserverImage.url +"\";");
                outputlines.add("layerOpts.geoserverImageLayerID = \""+ options.geoserverImage.layerID +"\";");
            }

            // These flags are always emitted, as JavaScript true or false literals.
            outputlines.add("showsInfoPanel = "+ options.showsInfoPanel() +";");
            outputlines.add("showsLayerControl = "+ options.showsLayerControl() +";");            
            outputlines.add("showsDeleteStation = "+ options.showsDeleteStation() +";");
            outputlines.add("showsChangeStationID = "+ options.showsChangeStationID() +";");
            outputlines.add("showsSelectStation = "+ options.showsSelectStation() +";");
            outputlines.add("showsSelectSegment = "+ options.showsSelectSegment() +";");
            outputlines.add("showsStreetView = "+ options.showsStreetView() +";");
            outputlines.add("showsTagging = "+ options.showsTagging() +";");

            outputlines.add("doJavaCallback = "+ options.doAlertCallback() +";");
            outputlines.add("html_or_geojson = "+ options.doAlertCallbackHTMLOrJSON +";");

            outputlines.add("</script>");
        }
        
        @Override
        public void addContentRefs(List<String> outputlines) throws IOException {
            outputlines.add("<script type=\"text/javascript\">");
            // The resource directory is written as a file URL; templateResDir must be non-null
            // when a template uses this placeholder.
            outputlines.add("var imagePath = \""+ options.templateResDir.toURI().toURL().toString() +"\";");
            outputlines.add("</script>");
        }        
    }
    
    /**
     * Passes every callback unchanged to a project-map handler, so its output matches that of
     * printMap.
     */
    static class GCFMTagHandler_LocateRoadsMapImpl implements GCFMMapTagHandler {
        
        final GCFMTagHandler_ProjectMapImpl delegate;
        
        public GCFMTagHandler_LocateRoadsMapImpl(SimpleMapWriterOptions options) throws IOException {
            // Building the delegate reads outputGeoJSON, so this handler is only created in
            // LocateRoadsMap.close after the printer has closed.
            this.delegate = new GCFMTagHandler_ProjectMapImpl(options);
        }
        
        @Override
        public void addIncludes(List<String> outputlines) {
            delegate.addIncludes(outputlines);
        }

        @Override
        public void addJS(List<String> outputlines) {
            delegate.addJS(outputlines);
        }

        @Override
        public void addLayerOptions(List<String> outputlines) {
            delegate.addLayerOptions(outputlines);
        }
        
        @Override
        public void addContentRefs(List<String> outputlines) throws IOException {
            delegate.addContentRefs(outputlines);
        }        
    }

    /**
     * Same as printLines for a flat list of features with no intersection marker; each road gets
     * the next colour.
     */
    public PrintMapResponse printLocateRoadsMap(File htmlOutputFile, Iterable<GeoJSONFeature> roads)
        throws Exception
    {
        if (!canUse.getAsBoolean()) {
            printCannotUseMap(htmlOutputFile);
            return null;
        }
        
        java.util.function.Supplier<String> colorChooser = newColorChooser();
        
        LocateRoadsMap lrm = new LocateRoadsMap(htmlOutputFile, this);

        try {
            for(GeoJSONFeature road: roads) {
                lrm.add(road, colorChooser.get());
            }
        } finally {
            lrm.close();
        }
        return lrm.result;
    }    
    
    /** Add styled features to the LeafLet map. */
    public static class LocateRoadsMap implements AutoCloseable {
        /**
         * Page target, which may be null, in which case printMapWithTagHandler writes no file.
         */
        private final File htmlOutputFile;
        private final SimpleMapWriter parent;
        private final GeoJsonFeatureCollectionPrinter p;
        /**
         * Filled in by the constructor, so the file paths are available even before close.
         */
        public final PrintMapResponse result;
        /**
         * Private, so only the enclosing writer creates it, and creating it starts the GeoJSON
         * output at once.
         */
        private LocateRoadsMap(File h, SimpleMapWriter writer)
            throws IOException
        {
            htmlOutputFile = h;
            parent = writer;
            result = new PrintMapResponse();
            result.geojson = parent.options.outputGeoJSON;
            result.htmlFile = htmlOutputFile;
            p = new GeoJsonFeatureCollectionPrinter(parent.options.outputGeoJSON, false);
        }
        
        public void add(GeoJSONFeature f, String color) throws IOException {
            // The "color" entry overrides any colour property the feature already had.
            Map<String, Object> props = f.copyProperties();
            props.put("color", color);
            p.printJSONFeature(f.getID_AsString(), f.geometry, props);
        }
                
        @Override
        public void close() throws Exception {
            // The printer is closed first so the GeoJSON file is complete; the page render runs in
            // finally, so it is attempted even if closing failed. The rendered lines are not kept.
            List<String> lines = null;
            try {
                p.close();
            } finally {
                GCFMMapTagHandler taghandler = new GCFMTagHandler_LocateRoadsMapImpl(parent.options);
                lines = parent.printMapWithTagHandler(htmlOutputFile, taghandler);
            }            
        }
        
    }

    /** Files grouped by their distinct station point. */
    static class RawTrafficDataPlusFilenameAndTagsIndex {
        /**
         * Never empty, because the constructor stores the first file.
         */
        private final ArrayList<RawTrafficDataPlusFilenameAndTags> points = new ArrayList();
        private RawTrafficDataPlusFilenameAndTagsIndex(RawTrafficDataPlusFilenameAndTags firstPoint) {
            points.add(firstPoint);
        }
        public RawTrafficDataPlusFilenameAndTags getFirst() {
            return points.get(0);
        }
        /**
         * Grouping key: station ID, latitude and longitude joined by "_", e.g. station "S12" at
         * 51.5, -0.1 gives "S12_51.5_-0.1". Files need the same station ID and exact coordinate to
         * share a group.
         */
        public static String toString(RawTrafficDataPlusFilenameAndTags file) {
            LatLongCoordinate llc = file.header().S.SG.point;
            if (!llc.isSet()) {
                //without a coordinate each file is its own point.
                return file.fileName.toString();
            } else {
                StringBuilder result = new StringBuilder(file.getStationID());
                result.append('_'); result.append(llc.getLatitude());
                result.append('_'); result.append(llc.getLongitude());
                return result.toString();
            }
        }
    }
    
    /**
     * Collects files as they are received and groups them by point key; errors is set by getPoints
     * from the iteration result, not by receive.
     */
    public static class ReceiveAllData implements RawTrafficDataHeaderReceiver {
        private final Map<String, RawTrafficDataPlusFilenameAndTagsIndex> distinctPointIndexes = new HashMap();
        private Map<File, Throwable> errors;
        /**
         * One file per group, namely the first one received for that key.
         */
        public List<RawTrafficDataPlusFilenameAndTags> getDistinctPoints() {
            List<RawTrafficDataPlusFilenameAndTags> result = new ArrayList();
            for(RawTrafficDataPlusFilenameAndTagsIndex i: this.distinctPointIndexes.values()) {
                result.add(i.getFirst());
            }
            return result;
        }
        /**
         * Every received file, grouped by point but in HashMap group order.
         */
        public List<RawTrafficDataPlusFilenameAndTags> getAllPoints() {
            List<RawTrafficDataPlusFilenameAndTags> result = new ArrayList();
            for(RawTrafficDataPlusFilenameAndTagsIndex index: this.distinctPointIndexes.values()) {
                result.addAll(index.points);
            }
            return result;
        }
        
        /**
         * Returns true whatever the number of files.
         */
        @Override public boolean onStart(int numberOfFiles) { return true; }
        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) 
        {
            // Files with the same key join the existing group in arrival order; a new key starts a
            // group.
            String INDEX = RawTrafficDataPlusFilenameAndTagsIndex.toString(file);
            RawTrafficDataPlusFilenameAndTagsIndex i = distinctPointIndexes.get(INDEX);
            if (i == null) {
                i = new RawTrafficDataPlusFilenameAndTagsIndex(file);
                distinctPointIndexes.put(INDEX,  i);
            } else {
                i.points.add(file);
            }
            return ReceiveResponse.normal;
        }
        /**
         * Counts distinct points, not files.
         */
        public int size() { return distinctPointIndexes.size(); }
    }
    
}
