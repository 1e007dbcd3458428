/*
 * Reads the MP4 videos in an input directory, extracts their embedded GPS points through exiftool,
 * and merges the points of every video by track ID into one list per track. Each merged track is
 * written to output/track_<id>.csv. The first file name returned by that step is then parsed back.
 * Each of its points is matched to the nearest road-network segment, taken from network/points.csv
 * and network/segments.csv and filtered by heading. One KML file is written per matched segment. A
 * shared options object carries the directories, the hour shift, the exiftool handle and the KML
 * marker image between the steps, so the CSV must be written before the binding step reads it by
 * name.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.Nullifier;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.VideoImportFileUtils;
import solvedex.gcfreader.exports.multi.KMLWriterHelper;
import solvedex.gcfreader.exports.multi.KMLWriterHelper.KMLColorEnum;
import solvedex.traffic.formats.CoordinateAngle;
import solvedex.traffic.formats.LatLongCoordinateInTime;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.network.GCNetworkPointList;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentList;
import solvedex.traffic.network.io.GCNetworkObjectCSVLoader;
import solvedex.traffic.network.math.ComputeNearest;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import nortetec.exiftool.EXIFTOOL;
import nortetec.exiftool.EmbeddedTagFileDecoder.LatLongCoordinateInTimePlusSpeed;
import nortetec.exiftool.EmbeddedTagFileDecoder.LatLongCoordinateInTimePlusSpeedList;
import nortetec.exiftool.GetGPSTracks;

@SuppressWarnings("unused")
public class createvideotracks extends GCFMScriptedVideoCommand{

    public createvideotracks(){
        super.setDescription(true, true, "Create GPS tracks from dashcam videos" );
    }

    @Override
    public void setTypicalParams(
            TypicalParams result) {
        result.addPath("inputdir", "Input files");
        // Optional; doExec falls back to 0 and hands the value to GetGPSTracks.exec as the hour
        // shift for every video.
        result.addInt("hours", "Hours to move the data files").setOptional();
        result.inlineParams.add("inputdir", "hours");
    }

    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        // While this stays false the full run happens; when true, extraction is skipped and an
        // existing track_0.csv in the output directory is bound straight away.
        boolean debug = false;

        createvideotracks_Options props = new createvideotracks_Options();
        props.kmlImageMarker = context.getEngine().config.GSTATIC_IMAGE_MARKER_KLUDGE;		//this should be a parameter, really
        props.exiftool = super.getEXIFTOOL(context);

        /*
         * Get parameters
         */
        props.inputDir = context.getEngine().getNewFileBuilder().newFile(params.getString("inputdir"));
        props.hours = params.getInt("hours", 0);
        // All outputs go under inputdir/output; the mkdir result is ignored, so an existing
        // directory is fine and a failure only shows up when files are written.
        props.outDir = new File(props.inputDir, "output");
        props.outDir.mkdir();

        if (debug){
            String fileName = "track_0.csv";
            bindCoordinatesToNetworkAndPrintKML(props, fileName);		//this should be a parameter, really
            return null;
        }

        // Null here means the progress callback asked to stop, in which case no network binding is
        // done.
        List<String> fileNames = loadMP4AndPrintCoordinates(props, context.getCallback());

        // Only one track is bound per run; with no tracks found, no KML is produced.
        if (fileNames != null && fileNames.size() > 0){
            bindCoordinatesToNetworkAndPrintKML(props, fileNames.get(0));		//this should be a parameter, really
        }

        return null;
    }

    /**
     * Runs GetGPSTracks over each MP4, accumulating tracks in allPoints and reporting feedback and
     * progress after each file. It then writes one CSV per accumulated track and returns their
     * file names, or null if cancelled.
     */
    private List<String> loadMP4AndPrintCoordinates(createvideotracks_Options props, GCFMExecutable.CommandCallback callback) throws Exception{

        ArrayList<VideoImportFile> importMP4Files = new ArrayList<>();
        VideoImportFileUtils.loadMP4s(props.inputDir, false, false, importMP4Files);

        GetGPSTracks tracks = new GetGPSTracks();
        tracks.init(props.exiftool);

        // Held as a double so the progress division gives a fraction, e.g. 1 of 4 files gives 0.25
        // rather than integer 0.
        double numberOfFiles = importMP4Files.size();
        int numberOfFilesCompleted = 0;
        TracksOfLatLongCoordinateInTime allPoints = new TracksOfLatLongCoordinateInTime();
        for(VideoImportFile vif : importMP4Files){
            
            callback.getFeedback().test(vif.mp4.getName());
            
            // Keyed by track ID; the hours value shifts the video timestamps.
            Map<Integer, LatLongCoordinateInTimePlusSpeedList> trackData = tracks.exec(vif.mp4, props.hours);

            // Merges into the running totals, so tracks with the same ID from several videos end
            // up in one list.
            allPoints.add(trackData);
            // Iterates over all tracks gathered so far, so earlier tracks are reported again after
            // each later file. The label branch below depends on whether the current file produced
            // any tracks, not on the listed track's own size.
            for(LatLongCoordinateInTimePlusSpeedList data : allPoints.allData.values()){
                String label = null;
                if(trackData.size() > 0){
                    // The distance is truncated by the int cast, e.g. 850.7 m is shown as 850 m.
                    label = "Track "+ data.trackID +" "+RawFmtUtils.ISO8601_TIMEONLY_format(data.getTime()) +", "+data.size()+" points, "+(int)data.getDistanceM()+" m";
                }
                else{
                    label = "Track "+data.trackID + " 0 points";
                }
                callback.getFeedback().test(vif.mp4.getName() + ": " + label);
            }
            
            numberOfFilesCompleted++;
            
            // Returning on cancel means no CSV at all is written, even for files already
            // processed.
            boolean shouldContinue = callback.getProgress().test(numberOfFilesCompleted/numberOfFiles);
            if(!shouldContinue){
                return null;
            }
        }

        List<String> result = new ArrayList<>();
        // HashMap iteration order decides the order of the returned names, so which track ends up
        // first is not fixed by track ID.
        for(LatLongCoordinateInTimePlusSpeedList data : allPoints.allData.values()){

            String fileName = "track_"+data.trackID+".csv";
            File resultFileCSV = new File(props.outDir, fileName);
            String title = "track_"+data.trackID;
            // PrintPoints.CSV.print sorts this track's list by time in place before writing.
            PrintPoints.CSV.print(resultFileCSV, title, data, props);
            result.add(fileName);
        }
        return result;
    }

    /**
     * Loads the road network, parses the given CSV back into points, assigns each point its
     * nearest segment ID, and writes one KML per distinct positive segment ID containing only that
     * segment's points.
     */
    private void bindCoordinatesToNetworkAndPrintKML(createvideotracks_Options props, String csvFilename) throws Exception{

        File networkDir = new File(props.inputDir, "network");

        GetNearestSegment getSegmentID = new GetNearestSegment();
        // The network files must sit in inputdir/network; points are loaded before segments
        // because segment loading takes the point list.
        getSegmentID.segments = load(new File(networkDir, "points.csv"), new File(networkDir, "segments.csv"));

        File CSV = new File(props.outDir, csvFilename);
        LatLongCoordinateInTimePlusSpeedList data = PrintPoints.CSV.parse(CSV);

        Set<Long> segmentIDs = new HashSet<>();
        if(getSegmentID != null){
            for(LatLongCoordinateInTimePlusSpeed s : data){
                // Replaces whatever segment ID the CSV held with a freshly computed one.
                s.segmentID = getSegmentID.applyAsLong(s);
                // 0 is what GetNearestSegment returns when no segment is found, so those points
                // get no KML; non-positive IDs are skipped as well.
                if(s.segmentID >0){
                    segmentIDs.add(s.segmentID);
                }
            }
        }

        // A HashSet, so each segment gets exactly one file, written in no fixed order.
        for(Long segmentID : segmentIDs){

            File resultFileKML = new File(props.outDir, "track_"+data.trackID+"_"+segmentID + ".kml");
            String title = "track "+data.trackID +" segment "+ segmentID;
            LatLongCoordinateInTimePlusSpeedList segData = data.getForSegment(segmentID);
            PrintPoints.KML.print(resultFileKML, title, segData, props);
        }
    }

    /**
     * Accepts a segment when the difference between the point's heading and the segment's gradient
     * gives a toFraction below 0.5. When the stored heading is exactly 0 radians, every segment is
     * accepted, so points without a heading are matched on distance alone.
     */
    static class TestDirection implements Predicate<GCNetworkSegment> {

        CoordinateAngle dir;

        TestDirection(double dirR){
            dir = new CoordinateAngle(dirR);
        }

        @Override
        public boolean test(GCNetworkSegment s) {
            if(dir.getRadians()==0){
                return true;
            }
            CoordinateAngle diff = dir.getDifferenceFromRadians(s.getGradient());
            return diff.toFraction() < 0.5;
        }
    }

    /**
     * segments must be assigned before applyAsLong is called; the result is the nearest segment's
     * long ID, or 0 when ComputeNearest finds none.
     */
    static class GetNearestSegment implements ToLongFunction<LatLongCoordinateInTime>{

        public GCNetworkSegmentList segments;

        @Override
        public long applyAsLong(LatLongCoordinateInTime value) {
            // A new predicate per point, because each point carries its own heading.
            TestDirection testDirection = new TestDirection(value.direction);
            GCNetworkSegment result = ComputeNearest.getNearestSegment(segments,	value, testDirection);
            return result!=null ? result.getAsLong() : 0;
        }
    }

    /**
     * The CSV constant both writes and parses tracks. KML only writes, since it keeps the base
     * parse that returns null.
     */
    enum PrintPoints{
        CSV{
            // The pattern "0" rounds distance to whole metres, e.g. 12.6 becomes 13.
            protected java.text.DecimalFormat df2 = new java.text.DecimalFormat("0");

            @Override
            public void print(File f, String title, LatLongCoordinateInTimePlusSpeedList allPoints, createvideotracks_Options props) throws Exception{
                allPoints.sortByTime();

                PrintWriter out = new PrintWriter(f);
                try{
                    // Nine columns; CSV.parse reads fields by these positions, so the header and
                    // append order must stay in step with it.
                    out.println("Date,Time,Latitude,Longitude,DistanceM,SpeedKph,BearingDeg,SegmentID,Filename");
                    final char DELIM = ',';
                    for(LatLongCoordinateInTimePlusSpeed s : allPoints){
                        StringBuilder line = new StringBuilder();
                        line.append(RawFmtUtils.ISO8601_DATEONLY_format(s.getTime()));
                        line.append(DELIM);
                        line.append(RawFmtUtils.ISO8601_TIMEONLY_format(s.getTime()));
                        line.append(DELIM);
                        line.append(s.getLatitude());
                        line.append(DELIM);
                        line.append(s.getLongitude());
                        line.append(DELIM);
                        line.append(df2.format(s.distanceM));
                        line.append(DELIM);
                        line.append(s.speedKph());
                        line.append(DELIM);
                        line.append(s.directionDegrees());
                        line.append(DELIM);
                        line.append(s.segmentID);
                        line.append(DELIM);
                        // A missing file name leaves the last field empty, so the line still
                        // splits into nine fields.
                        if(s.fileName != null) line.append(s.fileName);
                        // The line is built for every point but written only for points reporting
                        // isSet.
                        if(s.isSet()) out.println(line.toString());
                    }
                }
                finally{
                    out.close();
                }
            }

            @Override
            public LatLongCoordinateInTimePlusSpeedList parse(File f) throws Exception{
                LatLongCoordinateInTimePlusSpeedList result = new LatLongCoordinateInTimePlusSpeedList();
                // The track ID is the text between the first '_' and the first '.', e.g.
                // "track_12.csv" gives 12. A name without a number there throws
                // NumberFormatException.
                String trackIDstr = f.getName().substring(f.getName().indexOf('_')+1, f.getName().indexOf('.'));
                result.trackID = Integer.parseInt(trackIDstr);
                List<String> lines = CopyUtils.loadStrings(f);
                // Starts at 1 to skip the header row.
                for(int i=1; i<lines.size(); i++){
                    String fields[] = RawFmtUtils.split(lines.get(i), ',');
                    LatLongCoordinateInTimePlusSpeed s = new LatLongCoordinateInTimePlusSpeed();
                    s.dateTime = RawFmtUtils.parseUniversalDateTime23(fields[0]+' '+fields[1]);
                    s.setLatLng(Double.parseDouble(fields[2]), Double.parseDouble(fields[3]));
                    s.distanceM = Double.parseDouble(fields[4]);
                    // The file stores km/h; dividing by 3.6 restores m/s, e.g. 36 becomes 10.
                    s.speedMS = Double.parseDouble(fields[5])/3.6;
                    s.setDirectionDegrees(Integer.parseInt(fields[6]));
                    // Read back for completeness, though the binding step overwrites it.
                    s.segmentID = Long.parseLong(fields[7]);
                    s.fileName = Nullifier.nullify(fields[8]);
                    result.add(s);
                }

                return result;
            }
        },
        KML{
            @Override
            public void print(File kmlFile, String title, LatLongCoordinateInTimePlusSpeedList allPoints, createvideotracks_Options props) throws Exception{

                KMLWriterHelper h =	KMLWriterHelper.creatDoc(title);

                // The five style names must match those returned by getStyle.
                h.addIconStyle("speed_black", KMLColorEnum.black.code, props.kmlImageMarker);
                h.addIconStyle("speed_red", KMLColorEnum.red.code, props.kmlImageMarker);
                h.addIconStyle("speed_orange", KMLColorEnum.orange.code, props.kmlImageMarker);
                h.addIconStyle("speed_blue", KMLColorEnum.blue.code, props.kmlImageMarker);
                h.addIconStyle("speed_green", KMLColorEnum.green.code, props.kmlImageMarker);

                // The list is split into sub-tracks by getTracks, using the options' 10000 ms
                // separation.
                List<LatLongCoordinateInTimePlusSpeedList> allTracks = allPoints.getTracks(props.SEPARATION_MSECS);
                // A local counter from 1 used only for feature names, separate from the list's own
                // trackID.
                int trackID = 1;
                for(LatLongCoordinateInTimePlusSpeedList track : allTracks){
                    // The popup text uses HTML line breaks.
                    String timeTitle = RawFmtUtils.ISO8601_TIMEONLY_format(track.getTime())+"<br />"+ (int)track.getDistanceM() +" m<br />"+ track.getDurationSeconds()+" seconds";
                    h.addLineStringFeature("track_"+trackID, "track_"+trackID, timeTitle, track.toLatLngArray(), null);
                    for(LatLongCoordinateInTimePlusSpeed ll : track){
                        if(ll.isSet()){
                            String line = ll.speedKph()+" kph<br />"+ ll.segmentID + "<br />" + ll.fileName ;
                            // Each point's KML ID is its time in milliseconds, and its colour
                            // comes from its speed.
                            h.addPointFeature(Long.toString(ll.getTime()), RawFmtUtils.ISO8601_TIMEONLY_format(	ll.getTime()), line, ll.getLatitude(), ll.getLongitude(), getStyle(ll.speedKph()));
                        }
                    }
                    trackID ++;
                }

                h.print(kmlFile);
            }

            // Maps speed bands to styles: up to 5 black, 6 to 20 red, 21 to 60 orange, 61 to 80
            // blue, above 80 green; e.g. 45 km/h gives speed_orange.
            private String getStyle(int speedKph){
                if(speedKph <=5) return "speed_black";
                if(speedKph <=20) return "speed_red";
                if(speedKph <=60) return "speed_orange";
                if(speedKph <=80) return "speed_blue";
                return "speed_green";
            }
        }
        ;
        
        public abstract void print(File kmlFile, String title, LatLongCoordinateInTimePlusSpeedList allPoints, createvideotracks_Options props) throws Exception;

        public LatLongCoordinateInTimePlusSpeedList parse(File f) throws Exception{ return null; }
    }

    static class createvideotracks_Options{
        File inputDir;
        int hours;
        File outDir;
        private EXIFTOOL exiftool;
        String kmlImageMarker;
        /**
         * Gap used to split a track into separate KML line strings: 10 seconds.
         */
        final long SEPARATION_MSECS = 10000;
    }

    /**
     * Merges per-track point lists from several videos, keyed by track ID.
     */
    static class TracksOfLatLongCoordinateInTime{
        private Map<Integer, LatLongCoordinateInTimePlusSpeedList> allData;

        TracksOfLatLongCoordinateInTime(){
            allData = new HashMap<>();
        }

        /**
         * Creates and stores an empty list on first request, so callers never get null.
         */
        public LatLongCoordinateInTimePlusSpeedList getTrack(Integer trackID){
            LatLongCoordinateInTimePlusSpeedList d= allData.get(trackID);
            if(d==null){
                d = new LatLongCoordinateInTimePlusSpeedList();
                allData.put(trackID, d);
            }
            return d;
        }

        public void add(Map<Integer, LatLongCoordinateInTimePlusSpeedList> moreData) {
            for(LatLongCoordinateInTimePlusSpeedList data : moreData.values()){
                // Appends rather than replaces, so track 1 from two videos becomes one list.
                getTrack(data.trackID).addAll(data);
            }
        }
    }
    
    
    private GCNetworkSegmentList load(File pointsFile, File segmentsFile) throws Exception {
        
        GCNetworkPointList points = GCNetworkObjectCSVLoader.loadPoints(pointsFile);
        GCNetworkSegmentList segments = GCNetworkObjectCSVLoader.loadSegments(segmentsFile, points);
        
        return segments;
    }    
}
