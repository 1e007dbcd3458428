/*
 * Matches measured object tracks against reference tracks and writes per-track results. execute
 * builds the working-directory layout and optionally downloads reference tracks. It regenerates
 * per-ID reference CSV and SVG files from a JSON or CSV source, loads them, and adds each to a
 * TrackMatchingScreen, caching each curve's screen mapping as a short array file. It then decodes
 * every track box file under the input root, reduces its points and asks the screen for the
 * best-scoring curve. For each file it writes a tab-separated score card, an SVG and a JSON entry,
 * then draws one SVG per matched curve. The callback gets status text, and progress gets the
 * fraction of files done every 100 files.
 */
package solvedex.tupiai.trackmatching;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.math.curves.Line;

import solvedex.JSONUtils;
import solvedex.filemanager.scripts.UserTerminatedException;
import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.VideoImportFileUtils;
import solvedex.gcfreader.Downloader;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.XYPoint;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.function.UnaryOperator;

public class TrackMatching {

    /**
     * Receives status messages. Only the return value for the per-movement message in execute is
     * checked; false there aborts the run with UserTerminatedException.
     */
    private final Predicate<Object> callback;
    private final DoublePredicate progress; //returns true if should continue
    private final Downloader downloader;


    /**
     * Options read by execute. The inherited paths decide where key files live.
     */
    public static class TrackMatchingOptions2 extends TrackMatchingInputs {   
        /**
         * Building KeyFilesAndDirectories empties the svg and scores subdirectories, so every call
         * discards earlier outputs.
         */
        private KeyFilesAndDirectories createKeyFiles() throws Exception {
            KeyFilesAndDirectories result = new KeyFilesAndDirectories(paths.getWorkingDir());
            result.tracksInputRootDir = paths.getInputRootDir();
            return result;
        }
        /**
         * Radius passed to reduce for each measured track before scoring.
         */
        public double inferenceTrackReductionPixelRadius = 3;
    }

    public TrackMatching(Predicate<Object> callback, DoublePredicate progress, Downloader downloader) {
        this.callback = callback;
        this.progress = progress;
        this.downloader = downloader;
    }


    /**
     * Callers set these options before calling execute.
     */
    public final TrackMatchingOptions2 options = new TrackMatchingOptions2();

    /**
     * Collects the files directly under the root plus the files inside each immediate
     * subdirectory. Deeper subdirectories are skipped because only isFile entries are taken from
     * them.
     */
    public static class TrackBoxFileLoader implements Function<File, List<File>> {

        @Override
        public List<File> apply(File tracksRootDir) {
            
            if (!tracksRootDir.exists()) {
                throw new RuntimeException("Does not exist " + tracksRootDir.getAbsolutePath());
            }
            List<File> allTrackBoxFiles = new ArrayList<>();
            for (File d: tracksRootDir.listFiles()) {
                if (d.isDirectory()) {
                    for (File f: d.listFiles()) {
                        if (f.isFile()) {
                            allTrackBoxFiles.add(f);
                        }
                    }
                } else {
                    allTrackBoxFiles.add(d);
                }            
            }
            return allTrackBoxFiles;
        }
        
    }
    private Function<File, List<File>> loadTrackBoxFiles = new TrackBoxFileLoader();


    /**
     * Working directory layout: index.json, reference_tracks.csv or reference_tracks.json as
     * sources, reference_tracks/ with per-ID CSV and SVG files, reference_tracks/screens/ with
     * cached screen mappings, plus svg/ and scores/.
     */
    static class KeyFilesAndDirectories {
        
        /**
         * Not final because createKeyFiles assigns it after construction.
         */
        File tracksInputRootDir;
        final File workingDirectory;

        final File svgDir;
        final File scoresDir;

        KeyFilesAndDirectories(File workingDirectory) throws Exception {

            this.workingDirectory = workingDirectory;
            svgDir = newEmptyDir(this.workingDirectory, "svg");
            scoresDir = newEmptyDir(this.workingDirectory, "scores");
        }

        /**
         * mkdir is not recursive, so the parent must already exist. Only plain files and empty
         * subdirectories are removed, since File.delete fails on a non-empty directory.
         */
        private File newEmptyDir(File dir, String name) throws IOException {
            File result = new File(dir, name);
            result.mkdir();
            if (!result.exists()) {
                throw new IOException("Cannot create directory " + result.getAbsolutePath());
            }
            for (File f: result.listFiles()) {
                f.delete();
            }
            return result;
        }

        File outputJSONFile() {
            return new File(workingDirectory, "index.json");
        }

        File bezierCurvesFile() {
            return new File(workingDirectory, "reference_tracks.csv");
        }
        File geometricReferenceTrackFile() {
            return new File(workingDirectory, "reference_tracks.json");
        }

        /**
         * Created on every call so callers can write into it without checking.
         */
        File referenceTracksDir() {
            File result = new File(workingDirectory, "reference_tracks");
            result.mkdir();
            return result;
        }
        /**
         * The non-empty screens subdirectory survives this clearing, so cached screen mappings are
         * kept when reference tracks are regenerated.
         */
        void clearReferenceTracksDir() throws IOException {
            newEmptyDir(workingDirectory, "reference_tracks");
        }

        File screenPointsDir() {
            File result = new File(referenceTracksDir(), "screens");
            result.mkdir();
            return result;
        }

        void clearScreenPointsDir() throws IOException {
            newEmptyDir(referenceTracksDir(), "screens");
        }
    }

    /**
     * Stores the downloaded JSON array as reference_tracks.json. It then drops the screen cache,
     * because execute reuses any cached mapping whose file name matches a curve ID, and those
     * mappings would belong to the old tracks.
     */
    private void downloadReferenceTracksFromVR(KeyFilesAndDirectories keyFiles) throws Exception {
       callback.test("Downloading VR " + options.crm.getVRReferenceTracksPath());
       String url = options.crm.getVRReferenceTracksUrl();
       List result = downloader.getJSONArray(url, null);
       JSONUtils.store(result, keyFiles.geometricReferenceTrackFile());

       keyFiles.clearScreenPointsDir();
    }

    /**
     * The SVG uses the curve sampled by getPoints(20). The stored CSV instead holds
     * getPoints().reduce(2).renumberFrames(), so the two files need not contain the same points.
     */
    private void convertBezierToReferenceTracks(KeyFilesAndDirectories keyFiles ) throws Exception {

        TMSVGOutput printSVG = new TMSVGOutput(options.screenDimensions);
        TMTrackCodec trackCodec = new TMTrackCodec();
        MovementTrackFile trackFileDecoder = new MovementTrackFile();
        List<MovementTrackFile.BezierCurveWithID> curves = trackFileDecoder.load(keyFiles.bezierCurvesFile());
        List<KinematicXYPointList> allTracks = new ArrayList<>();
        for (MovementTrackFile.BezierCurveWithID b: curves) {
            KinematicXYPointList track = b.getPoints(20);
            allTracks.add(track);
            File svgF = new File(keyFiles.referenceTracksDir(), b.ID + ".svg");
            // saveAndClear resets the printer, so each curve's SVG shows only that curve.
            printSVG.addBorder().addReference(track).saveAndClear(svgF); 
            File curveCSVFile = new File(keyFiles.referenceTracksDir(), b.ID + ".csv");
            trackCodec.saveCurveData(curveCSVFile, b.getPoints().reduce(2).renumberFrames(), true);
        }
        // After the loop, ALL.svg overlays every reference track on one border.
        printSVG.addBorder();
        for (KinematicXYPointList t: allTracks ) {
            printSVG.addReference(t);
        }
        printSVG.saveAndClear( new File(keyFiles.referenceTracksDir(), "ALL.svg"));
    }

    private void convertGeometricReferenceTrackFileToReferenceTracks(KeyFilesAndDirectories keyFiles) throws Exception {

        TMSVGOutput printSVG = new TMSVGOutput(options.screenDimensions);
        TMTrackCodec trackCodec = new TMTrackCodec();
        List<CurvePointsWithID> curves = trackCodec.loadCurvesDataFromJSON(keyFiles.geometricReferenceTrackFile());
        // Spacing handed to getPoints when densifying each curve.
        final int JUMP_PIXEL = 4;
        List<KinematicXYPointList> allTracks = new ArrayList<>();
        for (CurvePointsWithID b: curves) {
            // Bounds the track between 0,0 and the screen width and height before it is drawn and
            // stored. The same filtered list goes to both the SVG and the CSV.
            KinematicXYPointList completeTrack = b.getPoints(JUMP_PIXEL)
                .removeIfLessThan(0, 0)
                .removeIfGreaterThan(options.screenDimensions.getXAsInt(), options.screenDimensions.getYAsInt())
            ; 
            allTracks.add(completeTrack);
            File svgF = new File(keyFiles.referenceTracksDir(), b.ID + ".svg");
            printSVG.addBorder().addReference(completeTrack).saveAndClear(svgF); 
            File curveCSVFile = new File(keyFiles.referenceTracksDir(), b.ID + ".csv");
            trackCodec.saveCurveData(curveCSVFile, completeTrack, true);
        }
        printSVG.addBorder();
        for (KinematicXYPointList t: allTracks ) {
            printSVG.addReference(t);
        }
        printSVG.saveAndClear( new File(keyFiles.referenceTracksDir(), "ALL.svg"));
    }
    private final UnaryOperator<String> getIDFromName = new IDFromName();

    /**
     * Makes one curve per .csv or .json file in dir, with the ID taken from the file name. Points
     * are loaded only for .csv files, and any other files are ignored.
     */
    private List<CurvePointsWithID> loadReferenceTracks(File dir) throws Exception {
        TMTrackCodec trackCodec = new TMTrackCodec();
        List<CurvePointsWithID> result = new ArrayList<>();
        for (File f: dir.listFiles()) {
            if (f.getName().endsWith(".csv")) {
                String ID = getIDFromName.apply(f.getName());
                KinematicXYPointCurveWithID c = new KinematicXYPointCurveWithID(ID);
                c.points = trackCodec.loadCurveDataFromCSV(f);
                result.add(c);
            } else if (f.getName().endsWith(".json")) {
                String ID = getIDFromName.apply(f.getName());
                KinematicXYPointCurveWithID c = new KinematicXYPointCurveWithID(ID);
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Keeps the text before the last dot, e.g. "N1.csv" gives "N1". A name with no dot makes
     * substring throw StringIndexOutOfBoundsException.
     */
    static class IDFromName implements UnaryOperator<String> {
        @Override
        public String apply(String fileName) {
            int pos = fileName.lastIndexOf('.');
            return fileName.substring(0, pos);
        }     
    }

    /**
     * Replaces the extension, e.g. "track_12.txt" gives "track_12.svg".
     */
    static class GetSVGFilename implements UnaryOperator<String> {
        @Override
        public String apply(String csv) {
            IDFromName getid = new IDFromName();
            String ID =  getid.apply(csv);
            return ID + ".svg";
        }
    }

    public void execute() throws Exception {

        KeyFilesAndDirectories keyFiles = options.createKeyFiles();

        if (options.downloadLatestReferenceTracks ) {
            downloadReferenceTracksFromVR(keyFiles);
        }

        // The JSON source takes precedence over the CSV one. If neither exists, whatever is
        // already in reference_tracks is used as is.
        if (keyFiles.geometricReferenceTrackFile().exists()) {
            keyFiles.clearReferenceTracksDir();
            convertGeometricReferenceTrackFileToReferenceTracks(keyFiles);
        } else if (keyFiles.bezierCurvesFile().exists()) {
            keyFiles.clearReferenceTracksDir();
            convertBezierToReferenceTracks(keyFiles);
        }

        List<CurvePointsWithID> referenceTracks = loadReferenceTracks(keyFiles.referenceTracksDir());
        if (referenceTracks.size() == 0) {
            throw new Exception("No reference tracks found in " + keyFiles.referenceTracksDir().getAbsolutePath());
        }

        TrackMatchingScreen screen = new TrackMatchingScreen(options.screenDimensions.getXAsInt(),  options.screenDimensions.getYAsInt());

        TMTrackCodec saveCurves = new TMTrackCodec();
        for (CurvePointsWithID c: referenceTracks) {
            // The cache file is keyed by curve ID, so a stale file with the same ID would be
            // reused.
            File curveOnScreenFile = new File(keyFiles.screenPointsDir(), c.ID + ".csv");
            boolean keepGoing = callback.test("Adding movement " + c.ID);
            if (!keepGoing) {
                throw new UserTerminatedException();
            }
            
            // reuse the cached screen mapping when present, otherwise compute and cache it
            if (curveOnScreenFile.exists()  ) {
                // The cached array is read at the current screen width and height, so it must have
                // been saved with the same screen dimensions.
                short[][] closestTrackPointIDs = saveCurves.loadArray(curveOnScreenFile, screen.screenDimensions.getXAsInt(), screen.screenDimensions.getYAsInt());
                screen.addCurve(c.ID, closestTrackPointIDs, c.getPoints());
            } else {
                // Computes the mapping from scratch, reporting to progress, and saves it for later
                // runs.
                TrackMatchingScreen.ReferenceTrackData cd = screen.addCurve(c, progress);
                saveCurves.saveArray(curveOnScreenFile, cd.closestTrackPointIDs);
            }
        }

        List<File> allTrackBoxFiles = loadTrackBoxFiles.apply(keyFiles.tracksInputRootDir);

        TMSVGOutput printSVG = new TMSVGOutput(options.screenDimensions); 
        Map<String, List<KinematicXYPointList>> allMatchesByDirection = new HashMap<>();
        MatchScoreCard scoreCardIO = new MatchScoreCard();

        int count = 0;
        TMJSONOutput output = new TMJSONOutput(keyFiles.outputJSONFile(), options.jsOrJSON);
        // The finally block closes the JSON output even when a UserTerminatedException or decoding
        // error stops the loop.
        try {
    
            // Held as a double so count / total gives a fraction rather than integer division.
            double total = allTrackBoxFiles.size();
            GetSVGFilename svg = new GetSVGFilename();
            for (File fTB: allTrackBoxFiles) {
    
                // The parent directory is treated as the video; for a file lying directly in the
                // root, that is the root itself.
                File videoFilename = fTB.getParentFile();
                ToLongFunction<TrackBoxItem> dateTime = options.trackBoxFormat.getComputeDateTime(videoFilename, options.framesPerSecond);   
                List<TrackBoxItem> trackBoxes = options.trackBoxFormat.decodeTrackBoxes(fTB);
                String svgFilename = svg.apply(fTB.getName());
                // Taken from the first box, or -1 when the file has no boxes.
                int trackID = trackBoxes.size() > 0 ? trackBoxes.get(0).track_id : -1;
    
                // Files with fewer than minPoints boxes (default 2) still get a JSON entry, with
                // datetime 0 and null match data.
                if (trackBoxes.size() >= options.minPoints) {
                    long datetime = dateTime.applyAsLong(trackBoxes.get(0));
    
                    KinematicXYPointList trackPoints = KinematicXYPointList.fromTrackBoxes(trackBoxes)
                        .reduce(options.inferenceTrackReductionPixelRadius);
                    KinematicXYPointList.KinematicLine lineOfBestFit = trackPoints.computeLineOfBestFit();

                    // getBestOverall can return null. That case only sends a "No data" message and
                    // adds no JSON entry, but the score card is still written.
                    MatchScore match = screen.getBestScore(trackPoints);
                    MatchScore.MatchCurveScore matchingcurve = match.getBestOverall();
                    
                    scoreCardIO.print(match,  new File(keyFiles.scoresDir, fTB.getName()));
                    if (matchingcurve != null) {
                        // Groups matched tracks by curve ID for the per-curve SVGs drawn after the
                        // loop.
                        List<KinematicXYPointList> matchesInDirection = allMatchesByDirection.get(matchingcurve.curveID);
                        if (matchesInDirection == null) {
                            matchesInDirection = new ArrayList<>();
                            allMatchesByDirection.put(matchingcurve.curveID, matchesInDirection);
                        }
                        matchesInDirection.add(trackPoints);
    
                        TrackMatchingScreen.ReferenceTrackData matchingTurningMovement = screen.getCurveFromID(matchingcurve.curveID);
                        printSVG.addMeasured(trackPoints, options.maxFrameGap)
                            .addReference(matchingTurningMovement.points)
                            .saveAndClear( new File(keyFiles.svgDir, svgFilename)); 
                        output.add(videoFilename.getName(), fTB.getName(), datetime, trackID, trackBoxes, matchingTurningMovement.points, matchingcurve, lineOfBestFit, svgFilename);
                    } else {
                        callback.test("No data for " + fTB.getName());
                    }
                } else {
                    output.add(videoFilename.getName(), fTB.getName(), 0, trackID, trackBoxes, null, null, null, svgFilename);
                }
                // Counts every file, including skipped ones, so progress reflects files read.
                count++;
                // Reports only on multiples of 100. With 250 files, progress sees 0.4 and 0.8 and
                // never 1.0.
                if (progress != null && (count % 100) == 0) {
                    boolean keepGoing = progress.test(((double)count) / total );
                    if (!keepGoing) {
                        throw new UserTerminatedException();
                    }
                }
            }
        } finally {
            output.close();
        }
        // Runs after output is closed. Only curves with at least one match get a file.
        for (Map.Entry<String, List<KinematicXYPointList>> e: allMatchesByDirection.entrySet()) {
            File fSVG = new File(keyFiles.svgDir, e.getKey() + ".svg");
            TMSVGOutput printSVG2 = new TMSVGOutput(options.screenDimensions);
            printSVG2.addMeasuredTracks(e.getValue(), screen.getCurveFromID(e.getKey()).points, options.maxFrameGap).saveAndClear(fSVG);
        }

    }

    
    /**
     * Writes and reads score cards: a tab-separated header line, then one row per curve score.
     */
    public static class MatchScoreCard {

        char DELIM = '\t';
        public  void print(MatchScore match, File file) throws IOException  {

            // Scores are written with two decimals, so values read back by load are rounded.
            DecimalFormat df = new DecimalFormat("0.00");
            List<String> lines = new ArrayList<>();
            String[] headers = {"ID","count","scoreL","scoreA","scoreLAvg","scoreAAvg","linearSpread","rankL","rankA","rankSpread","rankTotal"};
            lines.add(String.join("" + DELIM, headers));
    
            for (MatchScore.MatchCurveScore s: match.curveScores) {
                StringBuilder line = new StringBuilder();
                line.append(s.curveID); line.append(DELIM);
                line.append(s.count); line.append(DELIM);

                line.append(df.format(s.scoreLinear)); line.append(DELIM);
                line.append(df.format(s.scoreAngular)); line.append(DELIM);

                line.append(df.format(s.averageScoreLinear())); line.append(DELIM);
                line.append(df.format(s.averageScoreAngular())); line.append(DELIM);
                line.append(df.format(s.linearSpread())); line.append(DELIM);
                line.append(s.rankings.scoreLAvg); line.append(DELIM);
                line.append(s.rankings.scoreAAvg); line.append(DELIM);
                line.append(s.rankings.linearSpread); line.append(DELIM);
                line.append(s.rankings.total());
                lines.add(line.toString());
            }

            CopyUtils.storeStrings(lines, file);
    
        }
    
        /**
         * Skips the header and sizes the MatchScore to the remaining lines. Only columns 0 to 3
         * and the rank columns 7 to 9 are parsed; the average, spread and rankTotal columns are
         * not read back.
         */
        public  MatchScore load(File f) throws IOException {
            List<String> lines = CopyUtils.loadStrings(f);
            MatchScore result = new MatchScore(lines.size() - 1);
            for (int i = 1; i < lines.size(); i++) {
                String[] fields = RawFmtUtils.split(lines.get(i), DELIM);
                MatchScore.MatchCurveScore s = new MatchScore.MatchCurveScore();
                s.curveID = fields[0];
                s.count = Integer.parseInt(fields[1]);
                s.scoreLinear = Double.parseDouble(fields[2]);
                s.scoreAngular = Double.parseDouble(fields[3]);
                s.rankings.scoreLAvg = Integer.parseInt(fields[7]);
                s.rankings.scoreAAvg = Integer.parseInt(fields[8]);
                s.rankings.linearSpread = Integer.parseInt(fields[9]);
                result.setCurveScore(i - 1, s);
            }
            return result;
        }

    }


    /**
     * Returns false without touching screen when no cached mapping exists. The curve ID comes from
     * the cache file name, and the points come from tmTrackPointsFile.
     */
    private boolean loadCurveData(File tmTrackPointsFile, File curveOnScreenFile, TrackMatchingScreen screen) throws Exception {
        if (!curveOnScreenFile.exists()) {
            return false;
        }
 
        String ID = getIDFromName.apply(curveOnScreenFile.getName());
        TMTrackCodec saveCurves = new TMTrackCodec();
        short[][] closestTrackPointIDs = saveCurves.loadArray(curveOnScreenFile, screen.screenDimensions.getXAsInt(), screen.screenDimensions.getYAsInt());
        KinematicXYPointList trackPoints = saveCurves._loadAsPointList(tmTrackPointsFile);
        screen.addCurve(ID, closestTrackPointIDs,  trackPoints);
        return true;
    }

    /**
     * Converts a box's frame number into epoch milliseconds from the start time of the video named
     * by the file. If no video name is recognised, the result is 0.
     */
    static class ComputeDateTime implements ToLongFunction<TrackBoxItem> {

        private VideoImportFile filename;
        private final long framesPerSecond;
        public ComputeDateTime(File videoFile, long framesPerSecond) {
            filename = VideoImportFileUtils.getVideoFilename(videoFile);
            this.framesPerSecond = framesPerSecond;  
        }
        @Override
        public long applyAsLong(TrackBoxItem box) {
            if (filename == null) {
                return 0;
            } else {
                // Integer division drops partial seconds, e.g. frame 25 at 10 fps gives 2 s, so
                // the start time plus 2000. A framesPerSecond of 0 throws ArithmeticException.
                long seconds = box.frame_number / framesPerSecond;
                return filename.getStartTime() + seconds * 1000;
            }  
        }
        
    }

    public static class KinematicXYPointCurveWithID extends CurvePointsWithID {

        
        /**
         * Assigned directly by loadReferenceTracks and null until then.
         */
        protected KinematicXYPointList points;
        public KinematicXYPointCurveWithID(String id) {
            super(id);
        }

        
        @Override
        public KinematicXYPointList getPoints() {    
            return points;
        }

        /**
         * Densifies the polyline. Each segment contributes its start point plus points every
         * convertPOINTS along it, and the final point is appended once. For example, (0,0) to
         * (10,0) with step 4 yields 0, 4, 8, 10. A list of 0 or 1 points is returned unchanged.
         */
        @Override
        public KinematicXYPointList getPoints(int convertPOINTS) {
            if (points.size() <= 1) {
                return points;
            } else {
                KinematicXYPointList result = new KinematicXYPointList();
                for (int i = 1; i < points.size(); i++) {
                    KinematicXYPointList intermediatePoints = createPoints(points.getPoint(i - 1), points.getPoint(i), convertPOINTS);
                    result.addAll(intermediatePoints);
                }
                result.add( points.getLast());
                return result;
            }        
        }

        
        /**
         * Adds p1, then asks Line.getFrom for points at distances inc, 2·inc and so on below the
         * segment length. p2 is never added here, a zero-length segment gives only p1, and an inc
         * of 0 or less would never finish.
         */
        private KinematicXYPointList createPoints(KinematicXYPoint p1, KinematicXYPoint p2, double inc) {
            KinematicXYPointList result = new KinematicXYPointList();
            result.add(p1);
            Line line = Line.from(p1.getX(),p1.getY(), p2.getX(), p2.getY());
            double _X = p2.getX() - p1.getX();
            double _Y = p2.getY() - p1.getY();
            double  currentLength, totalLength = Math.sqrt(_X * _X + _Y * _Y);     
            for (currentLength = inc; currentLength < totalLength; currentLength += inc) {
                PointXY pointOnLine = line.getFrom(p1.getX(), p1.getY(), currentLength);
                result.add( new KinematicXYPoint(pointOnLine.getX(), pointOnLine.getY()) );
            }
            return result;
        }

        @Override
        public String toString() {
            // Shows the ID and the number of stored points.
            return ID + " [" + points.size() + "]";
        }

        
    }

}
