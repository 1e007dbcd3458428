/*
 * Loads raw count files bound to the project, edits their station labels, header annotations,
 * channels or time ranges, and then writes them back, re-imports them through
 * app.importFile.toProject, or hands the new RawTrafficData to the caller. Most methods resolve a
 * name with project.counts().getBoundRawCountFile, decode the file, change it in memory and then
 * save it. The time-cut methods gather records into VehiclesAndTallies and build a fresh
 * RawTrafficData through createFrom from a copy of the source header. Merging passes files to
 * CombineChannels lazily through SimpleDataLoader and its iterator, with a progress callback that
 * can stop loading early. ChannelSelectionResult works out a time span for each channel of each
 * file, using TimeSpanComputer and falling back to the header's SR.
 */
package solvedex.gcfreader;

import solvedex.domod.DurationFormatter;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.formats.io.FilePatternEditor;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.gcfreader.extensions.wellalin.EstimatedADTAtStation;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.gcfreader.gcfoperators.ExportOperatorEnum;
import solvedex.project.PsSingleProject;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.StationStartStop;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.AnnotateHeader;
import solvedex.traffic.formats.operators.CombineChannels;
import solvedex.traffic.formats.operators.MultipleRawTrafficDataOperator;
import solvedex.traffic.formats.operators.ObservationClassifier;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;
import solvedex.traffic.formats.operators.RotateData;
import solvedex.traffic.formats.operators.TrimFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

public class GCFileOperationsManager {
    private final PsSingleProject project;
    private final GCFReaderApplication app;
    /**
     * Maps a station coordinate to an entry whose value updateStation stores as the region name;
     * the key is not used. It may be null, and then the LOOKUP keyword is stored as a literal
     * label.
     */
    private final Function<LatLongCoordinate,Map.Entry<String,String>> lookupRegion;

    public GCFileOperationsManager(PsSingleProject project, GCFReaderApplication app, Function<LatLongCoordinate,Map.Entry<String,String>> lookupRegion) {
        this.project=project;
        this.app=app;
        this.lookupRegion=lookupRegion;
    }
    public GCFReaderApplicationUser getUser() { return app.user; }
    
    public void fixBrokenHeaders(String headerRecID, String matchStr, boolean caseSensitiveMatch, String replace) {
        FilePatternEditor editor = new FilePatternEditor();
    }
    
    /**
     * Each source name is resolved to its bound raw file and fed to one shared result, so getMin
     * and getMax cover all files together. update returns early for a file that does not exist, so
     * such a source adds no selections.
     */
    public ChannelSelectionResult getChannelSelections(String[] sourceNames) throws Exception {
        ChannelSelectionResult result = new ChannelSelectionResult();
        for (String source : sourceNames) {
            File rawFile = project.counts().getBoundRawCountFile(source);
            result.update(rawFile);
        }
        return result;
    }
    
    /**
     * Header fields outside the station labels that updateStation can edit; each constant parses
     * the string value and writes it into the loaded header.
     */
    public enum StationLabelElementField2 {
        TD {
            @Override
            public void exec(PsSingleProject project, RawTrafficData rtd, String value) throws Exception {
                rtd.header.T.TD = TallyDurationEnum.fromString(value);
            }
        },
        TC {
            @Override
            public void exec(PsSingleProject project, RawTrafficData rtd, String value) throws Exception {
                // The name is lowercased before it is stored, so "ABC" and "abc" end up the same.
                rtd.header.T.TC.setName(value.toLowerCase());
            }
        };
        abstract public void exec(PsSingleProject project, RawTrafficData rtd, String value) throws Exception ;
    }
    
    /**
     * field1 takes precedence: field2 is only used when field1 is null, and an exception is thrown
     * when both are null. The edited data is then re-imported into the project under the same file
     * name.
     */
    public ImportFileResult updateStation(RawTrafficDataFilename rtdfn, StationLabelElementField field1, StationLabelElementField2 field2, String newValue) throws Exception {
        final String LOOKUP = "LOOKUP";
        File rawFile = project.counts().getBoundRawCountFile(rtdfn.toString());
        RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
        
        if (field1 != null) {
            rtd.header.S.SL.removeStationLabel(field1);
            // The lookup runs only for regionname, only for the exact value "LOOKUP" and only when
            // a lookup function was supplied; for example, LOOKUP given for pathname is stored
            // literally as "LOOKUP".
            if (field1 == StationLabelElementField.regionname && LOOKUP.equals(newValue) && lookupRegion!=null) {
                Map.Entry<String,String> value = lookupRegion.apply(rtd.header.S.SG.point);
                // Only the entry's value is stored; a null entry from the lookup would throw
                // NullPointerException here.
                rtd.header.S.SL.addStationLabel(field1, value.getValue());
            } else { 
                rtd.header.S.SL.addStationLabel(field1, newValue);
            }
        } else if (field2 != null) {
            field2.exec(project, rtd, newValue);
        } else {
            throw new Exception("Field not specified");
        }
        return app.importFile.toProject( project.info().getGCProjectID(), rtd, rtdfn, true);
    }
    
    /**
     * Header receiver that applies a fixed station description S and rotation to every received
     * file whose station ID matches stationID, ignoring case; other files are passed over
     * unchanged.
     */
    static class ChangeStationReceiver implements RawTrafficDataHeaderReceiver {
        private final RawTrafficDataStation S;
        private final String stationID;
        private final int rotate45Degrees;
        private final GCFileOperationsManager parent;
        ChangeStationReceiver(GCFileOperationsManager p, String stationID, RawTrafficDataStation S, int rotate45Degrees) {
            parent=p;
            this.stationID=stationID;
            this.S=S;
            this.rotate45Degrees=rotate45Degrees;
        }
        @Override
        public boolean onStart(int numberOfFiles) { return true; }
        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
            if ( !file.getStationID().equalsIgnoreCase(stationID) ) return ReceiveResponse.normal;
            try {
                parent.setStationInfo(file.fileName, S, rotate45Degrees);
            } catch (Exception ex) {
                // receive cannot throw checked exceptions, so a failure while loading or
                // re-importing is rethrown wrapped in a RuntimeException.
                throw new RuntimeException( ex );
            }
            return ReceiveResponse.normal;
        }
    }
    
    public RawTrafficData extractByTimeFilter(File rawFile, Predicate<TimedObject> filter) throws Exception {
        RawTrafficData source = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
        VehiclesAndTallies vAndT = new VehiclesAndTallies();
        // vAndT acts as the consumer, and its accept only collects vehicles, so the result holds
        // the matching vehicles and no tallies. Its station start and stop then come from those
        // vehicles, or stay as copied when nothing matched.
        source.observations( v -> filter.test(v), vAndT );
        RawTrafficData result = createFrom( source.header, vAndT, true );
        return result;
    }
    
    /**
     * Shifts data in place by a whole number of tally durations. Tallies use addTDTime. Each
     * vehicle gets its own offset, found by adding the durations on a calendar set to that
     * vehicle's time. For example, with a one-hour tally duration and numberOfTD 2, gc lands
     * 7,200,000 ms later and that difference is added.
     */
    public void shiftTimesByTallyDurations(RawTrafficData data, int numberOfTD) {
        for (VehicleTallyRec tally : data.tallies()) {
            tally.addTDTime(numberOfTD);
        }
        for (VehicleRec veh : data.observations()) {
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar( veh.getTime() );
            data.header.T.TD.add(gc, numberOfTD );
            long adjustMilliseconds = gc.getTimeInMillis() - veh.getTime();
            veh.addTime( adjustMilliseconds );
        }
    }
    /**
     * Edits the records in place. A null predicate shifts every vehicle; otherwise only vehicles
     * that pass the predicate are moved.
     */
    public void shiftVehiclesByMSecs(Collection<VehicleRec> observations, long adjustMilliseconds, Predicate<TimedObject> vR) {
        if ( vR==null ) {
            for (VehicleRec veh : observations) {
                veh.addTime( adjustMilliseconds );
            }
        } else {
            for (VehicleRec veh : observations) {
                if ( vR.test(veh) ) {
                    veh.addTime( adjustMilliseconds );
                }
            }
        }
    }
    
    /**
     * Keeps vehicles and tallies strictly before maxTime; tallies are judged by their actual
     * start. With maxTime at 12:00, a vehicle at 11:59:59 is kept and one at exactly 12:00 is
     * dropped. An empty result throws "No data".
     */
    public RawTrafficData cutLeft(File rawFile, long maxTime) throws Exception {
        RawTrafficData source = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
        VehiclesAndTallies vAndT = new VehiclesAndTallies();
        for (VehicleRec v : source.observations()) {
            if ( v.getTime() < maxTime ) vAndT.cutVehicles.add(v);
        }
        for (VehicleTallyRec t : source.tallies()) {
            if ( t.getTimeActualStart() < maxTime ) vAndT.cutTallies.add(t);
        }
        if (vAndT.size()==0) throw new Exception("No data");
        
        // Station start and stop are not recomputed (setSR false): the copied start is kept and
        // only the end is moved to maxTime below.
        RawTrafficData result = createFrom( source.header, vAndT, false );
        // Logs the operation in the FX change list with the user's full name and the source file
        // name.
        result.header.F.FX.addChange(System.currentTimeMillis(), "cutleft", app.user.getFullName(), rawFile.getName() );
        result.header.S.SR.setEndTime(maxTime);
        return result;
    }
    /**
     * Counterpart of cutLeft: keeps records at or after minTime, so with the same cut time a
     * record at exactly that time goes to this side. The header start becomes minTime and the
     * copied end is kept.
     */
    public RawTrafficData cutRight(File rawFile, long minTime) throws Exception {
        RawTrafficData source = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
        VehiclesAndTallies vAndT = new VehiclesAndTallies();
        for (VehicleRec v : source.observations()) {
            if ( v.getTime() >= minTime ) vAndT.cutVehicles.add(v);
        }
        for (VehicleTallyRec t : source.tallies()) {
            if ( t.getTimeActualStart() >= minTime ) vAndT.cutTallies.add(t);
        }
        if (vAndT.size()==0) throw new Exception("No data");
        
        RawTrafficData result = createFrom( source.header, vAndT, false );
        result.header.F.FX.addChange(System.currentTimeMillis(), "cutright", app.user.getFullName(), rawFile.getName() );
        result.header.S.SR.setStartTime(minTime);
        return result; 
    }
    /**
     * Selects the records inside the instruction's window, then moves only the selected ones by
     * shiftMSecs. The window bounds are worked out from the source before the shift, so selection
     * uses the original times.
     */
    public RawTrafficData cutAndShiftDays(File rawFile, TrimBoundaryFactory.CutAndShiftInfo instruction) throws Exception {
        RawTrafficData source = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
        VehiclesAndTallies vAndT = new VehiclesAndTallies();
        VehicleFilterFactory.TimeframePredicate tf = new VehicleFilterFactory.TimeframePredicate();
        tf.set( instruction.cutstart.getTime(source), instruction.getCutEndTime(source) );
        for (VehicleRec v : source.observations()) {
            if ( tf.test(v)) vAndT.cutVehicles.add(v);
        }
        for (VehicleTallyRec t : source.tallies()) {
            // A tally is kept only when it lies wholly inside the window: it starts at or after
            // the window start and its actual end is strictly before the window end.
            if ( t.getTime() >= tf.getStartTime() && t.getTimeActualEnd() < tf.getEndTime() ) vAndT.cutTallies.add(t);
        }
        long adjustMilliseconds = instruction.shiftMSecs();
        if (adjustMilliseconds!=0) {
            for (VehicleRec v : vAndT.cutVehicles) v.addTime( adjustMilliseconds );
            for (VehicleTallyRec t : vAndT.cutTallies) t.addTime( adjustMilliseconds );
        }
        
        // setSR is true, so station start and stop are derived from the shifted records rather
        // than taken from the source header.
        return createFrom( source.header, vAndT, true );
    }
    
    /**
     * Collects the records chosen by a cut. As a Consumer it only gathers vehicles, so callers add
     * tallies to cutTallies themselves. size is the sum of both lists and is used for the "No
     * data" check.
     */
    static class VehiclesAndTallies implements Consumer<VehicleRec> {
        final List<VehicleRec> cutVehicles = new ArrayList<>();
        final List<VehicleTallyRec> cutTallies = new ArrayList<>();
        public int size() { return cutVehicles.size()+cutTallies.size(); }
        @Override
        public void accept(VehicleRec v) { cutVehicles.add(v); }
    }
    
    private static RawTrafficData createFrom(RawTrafficDataHeader header, VehiclesAndTallies vAndT, boolean setSR) throws Exception {
        // The header is copied, so header edits made by callers of createFrom do not reach the
        // source object.
        RawTrafficData result = new RawTrafficData( header.copy() );
        result.header.F.FD = System.currentTimeMillis();
        result.addObservations( vAndT.cutVehicles );
        result.addTallies( vAndT.cutTallies );
        // Records are sorted after adding, so callers may pass them in any order.
        result.sortObservations();
        result.sortTallies();

        // When asked, the start and stop come from the vehicles if any were kept, otherwise from
        // the tallies; with neither, the copied values remain.
        if (setSR) {
            if ( vAndT.cutVehicles.size()>0 ) {
                result.setStationStartStopFromObservations();
            } else if ( vAndT.cutTallies.size()>0 ) {
                result.setStationStartStopFromTallies(true);
            }
        }
        
        return result;
    }
    
    public RawTrafficData simpleMergeAndTrim(String[] sourceNames, int channelidmode_existing_unique_directional, long fromTime, long toTime, DoublePredicate callbackProgress) throws Exception {
        // No names gives null. A single name is loaded directly, without CombineChannels, so the
        // channel-ID mode and the progress callback only matter for two or more files.
        if ( sourceNames.length==0 ) return null;
        RawTrafficData result;
        if ( sourceNames.length==1 ) {
             File rawFile = project.counts().getBoundRawCountFile(sourceNames[0]);
             result = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
        } else {
            result = simpleMerge( sourceNames, channelidmode_existing_unique_directional, callbackProgress );
        }
        // The trim runs on the loaded or merged data in memory; nothing is written to disk here.
        TrimFile trimmer = new TrimFile(fromTime, toTime);
        trimmer.operate(result);
        return result;
    }
    public TrimFileOperator newTrimOperator(TrimBoundaryFactory.TrimInfo instruction) throws Exception {
        return new TrimFileOperator(instruction);
    }
    /**
     * The operator is looked up by name, so the argument must carry its own leading underscore;
     * for example "_abc" looks up "classify_abc".
     */
    public RawTrafficDataOperator newConvertToLengthClassOperator(String classIDWithUnderscore) throws Exception {
        return ExportOperatorEnum.getOperator("classify"+classIDWithUnderscore);
    }
    
    /**
     * Resolves the names to absolute paths, configures CombineChannels with the channel-ID mode
     * and the user's name, and gives it a loader that reads each file only when the combiner
     * reaches it.
     */
    public RawTrafficData simpleMerge(String[] sourceNames, int channelidmode_existing_unique_directional, DoublePredicate callbackProgress) throws Exception {
        
        String[] fullPaths = new String[sourceNames.length];
        for (int idx=0; idx<sourceNames.length; idx++) {
            File rawFile = project.counts().getBoundRawCountFile(sourceNames[idx]);
            fullPaths[idx] = rawFile.getAbsolutePath();
        }
        CombineChannels cc = new CombineChannels();
        cc.options.setMode( channelidmode_existing_unique_directional );
        cc.options.userID = app.user.getFullName();
        MultipleRawTrafficDataOperator.MultipleRawTrafficDataLoader dataSetLoader = createLoaderForMerging(fullPaths, callbackProgress);
        
        RawTrafficData result = cc.operate( dataSetLoader );
        return result;
    }
    
    /**
     * Static, so a loader can be built for any list of paths without a manager instance.
     */
    public static MultipleRawTrafficDataOperator.MultipleRawTrafficDataLoader createLoaderForMerging(String[] fullPaths, DoublePredicate callbackProgress) {
        return new SimpleDataLoader(fullPaths, callbackProgress);
    }
    
    /**
     * Unpacks the seven station labels and the coordinate from S. A label missing from S arrives
     * as null, and setIfDifferent then removes that label from the file.
     */
    public void setStationInfo(RawTrafficDataFilename fileName, RawTrafficDataStation S, int rotate45Degrees) throws Exception {
        setStationInfo(fileName.toString(), 
                S.SL.getStationLabel(StationLabelElementField.regionname),
                S.SL.getStationLabel(StationLabelElementField.urbanareaname),
                S.SL.getStationLabel(StationLabelElementField.pathid),
                S.SL.getStationLabel(StationLabelElementField.pathname),
                S.SL.getStationLabel(StationLabelElementField.pathclass),
                S.SL.getStationLabel(StationLabelElementField.description),
                S.SL.getStationLabel(StationLabelElementField.groupname),
                S.SG.point.getLatitude(),
                S.SG.point.getLongitude(),
                rotate45Degrees
        );
    }
    
    /**
     * Loads the file, applies each label, sets or clears the coordinate, optionally rotates the
     * data, and re-imports the file into the project under the same name.
     */
    public void setStationInfo(String fileName, String regionname, String urbanareaname, String pathid, String pathname, String pathclass, String description, String groupname, double lat, double lng, int rotate45Degrees) throws Exception {
        RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(project.counts().getBoundRawCountFile(fileName),true);
        RawTrafficDataFilename rtdfn = new RawTrafficDataFilename(fileName);
        
        StringBuilder FXLabels = new StringBuilder();
        
        // Each call appends the field name when it changes something, so FXLabels ends as a
        // space-separated list such as "regionname pathname".
        setIfDifferent(rtd.header.S, StationLabelElementField.regionname,regionname,FXLabels);
        setIfDifferent(rtd.header.S, StationLabelElementField.urbanareaname,urbanareaname,FXLabels);
        setIfDifferent(rtd.header.S, StationLabelElementField.pathid,pathid,FXLabels);
        setIfDifferent(rtd.header.S, StationLabelElementField.pathname, pathname,FXLabels);
        setIfDifferent(rtd.header.S, StationLabelElementField.pathclass, pathclass,FXLabels);
        setIfDifferent(rtd.header.S, StationLabelElementField.description, description,FXLabels);
        setIfDifferent(rtd.header.S, StationLabelElementField.groupname,groupname,FXLabels);

        // A latitude of exactly 0 clears the stored point whatever lng is; any other latitude sets
        // both values.
        if ( lat!=0  ) {
            rtd.header.S.SG.setLatLng(new double[] { lat, lng });
        } else {
            rtd.header.S.SG.point.clear();
        }
        
        // The editstation entry is logged only when a label changed; coordinate and rotation
        // changes alone do not add one here.
        if ( FXLabels.length()>0 ) {
            rtd.header.F.FX.addChange(System.currentTimeMillis(), "editstation", app.user.getFullName(),FXLabels.toString() );
        }   
        if ( rotate45Degrees!=0 ) {
            RotateData rotater = new RotateData(rotate45Degrees);
            rotater.options.userID = app.user.getFullName();
            rotater.operate(rtd);
        }
        
        app.importFile.toProject(  project.info().getGCProjectID(), rtd, rtdfn, true);
    }
    
    /**
     * Creates the classifier by reflection from the rule class name. The result is null when no
     * class name is set, and also on any failure to load, cast or construct it, because every
     * Throwable is caught.
     */
    public static ObservationClassifier getClassifier(WKClassificationSystemName WKID) {
        if ( WKID.getRuleClassname()==null ) return null;
        try {
            return (ObservationClassifier) Class.forName(WKID.getRuleClassname()).newInstance();
        } catch(Throwable e) {
            return null;
        }
    }
    
    /**
     * A null newValue removes the label, and nothing happens if it is already absent; a non-null
     * value is stored only if it differs from the current one, compared with case. Only real
     * changes record the field's name.
     */
    private void setIfDifferent( RawTrafficDataStation S, StationLabelElementField field, String newValue, StringBuilder FXLabels ) {
        String currentValue = S.SL.getStationLabel( field );
        if (newValue==null) {
            if (currentValue==null) return;
            S.SL.removeStationLabel(field);
        } else {
            if ( newValue.equals(currentValue) ) return;
            S.SL.addStationLabel(field, newValue);
        }
        if (FXLabels.length()>0) FXLabels.append(' ');
        FXLabels.append(field.name());
    }
    
    /**
     * Refuses files that already hold observations or tallies. Each new channel is added by its ID
     * and filled from the given data. The file is rewritten directly and not re-imported into the
     * project.
     */
    public void replaceChannels(RawTrafficDataFilename fileName,  Iterable<ChannelData> newChannels) throws Exception {
        File file = project.counts().getBoundRawCountFile(fileName.toString());
        RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(file,true);
        if ( rtd.numberOfObservations()>0 || rtd.numberOfTallies()>0 ) {
            throw new Exception("This file already contains count data"); 
        } 
        
        for (ChannelData cd : newChannels) {
            rtd.header.S.addChannel( cd.getChannelID() ).copyFrom(cd);
        }
        RawTrafficDataFileTXTEncoder.writeData(file,rtd); 
    }
    
    public void setHeaderAnnotations_Mini(RawTrafficDataFilename fileName,  RawTrafficDataHeader header_src) throws Exception {
        File file = project.counts().getBoundRawCountFile(fileName.toString());
        RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(file,true);

        // Each helper removes the destination label before adding the source's value, so any value
        // held before is dropped first.
        setStationLabel(rtd.header.S.SL,StationLabelElementField.pathid, header_src.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.pathclass, header_src.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.speedlimit, header_src.S.SL);
        
        setStationLabel(rtd.header.S.SL,StationLabelElementField.pathname, header_src.S.SL);
        // Starts at index 1, so the first ChannelDirEnum constant gets no direction pathname
        // copied; every later direction does.
        for (int d=1;d<ChannelDirEnum.values().length; d++) setDirectionLabel(rtd.header.S.SL,ChannelDirEnum.values()[d],StationLabelElementField.pathname,header_src.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.description, header_src.S.SL);
        
        setStationLabel(rtd.header.S.SL,StationLabelElementField.regionname, header_src.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.groupname, header_src.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.urbanareaname, header_src.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.zonename, header_src.S.SL);
        
        // Station type, camera directions, counter identifiers, counter coordinates and
        // geolocation are copied from the source header; the counter count is passed to
        // copyIfGreaterThan1.
        rtd.header.S.ST = header_src.S.ST;
        CameraFacingDirections.copyFrom(header_src.S.SE, rtd.header.S.SE);
        CounterIdentifiers.copy(header_src.S, rtd.header.S);
        CounterCoordinates cc = new CounterCoordinates(rtd.header.S);
        cc.copyFrom(header_src.S);
        rtd.header.S.SG.copyFrom(header_src.S.SG);
        NumberOfCountersAtStation.copyIfGreaterThan1(header_src.S, rtd.header.S);
        
        // The UI cache files are cleared only after the write returns; if writeData throws, the
        // caches are left as they were.
        RawTrafficDataFileTXTEncoder.writeData(file,rtd); 
        
        KeyProjectFiles files = new KeyProjectFiles(project);
        files.clearUICacheFiles();
        
    }
    
    /**
     * Applies a full set of header annotations from header to the stored file and then writes it
     * back. afterDone runs only when the write and the cache clearing both finish without an
     * exception.
     */
    public void setHeaderAnnotations(String fileName,  RawTrafficDataHeader header, boolean shouldUpdateChannels, Runnable afterDone) throws Exception {
        File file = project.counts().getBoundRawCountFile(fileName);
        RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(file,true);
        
        // FE, SA, ST, SS and SU are applied through AnnotateHeader under the user's name; station
        // labels and extension fields follow.
        AnnotateHeader annotater = new AnnotateHeader();
        annotater.options.userID = app.user.getFullName();
        annotater.options.FE.setNewValue(header.F.FE);
        annotater.options.SA.setNewValue(header.S.SA);
        annotater.options.ST.setNewValue(header.S.ST);
        annotater.options.SS.setNewValue(header.S.SS);
        annotater.options.SU.setNewValue(header.S.SU);
        annotater.operate(rtd);

        setStationLabel(rtd.header.S.SL,StationLabelElementField.regionname, header.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.urbanareaname, header.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.zonename, header.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.pathid, header.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.pathname, header.S.SL);
        
        for (int d=1;d<ChannelDirEnum.values().length; d++) setDirectionLabel(rtd.header.S.SL,ChannelDirEnum.values()[d],StationLabelElementField.pathname,header.S.SL);

        setStationLabel(rtd.header.S.SL,StationLabelElementField.description, header.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.price, header.S.SL);
        setStationLabel(rtd.header.S.SL,StationLabelElementField.speedlimit, header.S.SL);
        
        setStationLabel(rtd.header.S.SL,StationLabelElementField.groupname, header.S.SL);
        
        // Channel labels are copied only for channels already in the file; channels that exist
        // only in the supplied header are ignored.
        if ( shouldUpdateChannels ) {
            for (ChannelData currentCh : rtd.header.S.getAllChannels() ) { setChannelLabel(rtd.header.S.SL,currentCh.getChannelID(),StationLabelElementField.othersystemid,header.S.SL); setChannelLabel(rtd.header.S.SL,currentCh.getChannelID(),StationLabelElementField.description,header.S.SL); }
        }
        CounterIdentifiers.copy(header.S, rtd.header.S);
        CameraFacingDirections.copy(header.S, rtd.header.S);
        CounterCoordinates.copy(header.S, rtd.header.S);
        SurfaceTypeHelper.copy(header.S, rtd.header.S);            
        rtd.header.S.SG.copyFrom( header.S.SG );
        rtd.header.S.ST = header.S.ST;
        NumberOfCountersAtStation.copyIfGreaterThan1(header.S, rtd.header.S);
        ClientIdentifiers.copy(header.S, rtd.header.S);
        EstimatedADTAtStation.copy(header.S, rtd.header.S);
        
        // Channel data is copied onto each existing channel that has a channel with the same ID in
        // the supplied header; unmatched channels keep their data.
        if ( shouldUpdateChannels ) {
            for (ChannelData currentCh : rtd.header.S.getAllChannels() ) {
                ChannelData newCh = header.getChannel( currentCh.getChannelID() );
                if ( newCh!=null ) {
                    CombineChannels.copyChannel(newCh, currentCh);
                }
            }
        }
        
        RawTrafficDataFileTXTEncoder.writeData(file,rtd); 
        
        KeyProjectFiles files = new KeyProjectFiles(project);
        files.clearUICacheFiles();
        
        if (afterDone!=null) afterDone.run();
    }
    /**
     * Returns the result of the add; callers here ignore it.
     */
    private boolean setStationLabel(StationLabels dest, StationLabelElementField field, StationLabels src) {
        dest.removeStationLabel(field);
        String newValue = src.getStationLabel(field);
        return dest.addStationLabel(field, newValue);
    }
    private boolean setDirectionLabel(StationLabels dest, ChannelDirEnum dir, StationLabelElementField field, StationLabels src) {
        dest.removeDirectionLabel(dir, field);
        String newValue = src.getDirectionLabel(dir,field);
        return dest.addDirectionLabel(dir, field, newValue);
    }
    private boolean setChannelLabel(StationLabels dest, int channelID, StationLabelElementField field, StationLabels src) {
        dest.removeChannelLabel(channelID, field);
        String newValue = src.getChannelLabel(channelID,field);
        return dest.addChannelLabel(channelID, field, newValue);
    }
    
    /**
     * The operator class is loaded by name at runtime. The data is changed only in memory and
     * nothing is saved here; the FX entry records the user's first name. The caller receives the
     * changed data and file name.
     */
    public RawTrafficDataPlusFilename convertByLaneToByDir(RawTrafficDataFilename fileName) throws Exception {
        RawTrafficDataPlusFilename rtd = project.counts().getRawCountData(fileName,true);
        RawTrafficDataOperator operator = (RawTrafficDataOperator) Class.forName("solvedex.traffic.formats.operators.ConvertByLaneToByDir").getConstructor().newInstance();
        operator.operate(rtd.data);
        rtd.data.header.F.FX.addChange(System.currentTimeMillis(), "convertedbylanetobydir", getUser().firstName, "");
        return rtd;
    }
    /**
     * Same pattern as convertByLaneToByDir, with the volume-only operator and its own FX entry
     * name.
     */
    public RawTrafficDataPlusFilename convertFromClassToVolumeOnly(RawTrafficDataFilename fileName) throws Exception {
        RawTrafficDataPlusFilename rtd = project.counts().getRawCountData(fileName,true);
        RawTrafficDataOperator operator = (RawTrafficDataOperator) Class.forName("solvedex.traffic.formats.operators.ConvertToVolumeOnly").getConstructor().newInstance();
        operator.operate(rtd.data);
        rtd.data.header.F.FX.addChange(System.currentTimeMillis(), "convertedclasstovolumeonly", getUser().firstName, "");
        return rtd;
    }
    
    /**
     * Loader over a fixed list of paths; it reports zero stations.
     */
    private static class SimpleDataLoader implements MultipleRawTrafficDataOperator.MultipleRawTrafficDataLoader {
        private final String[] sourceNames;
        private final DoublePredicate callback;
        private SimpleDataLoader(String[] sf, DoublePredicate cb) { 
            sourceNames=sf;
            callback = cb;
        }
        @Override
        public int numberOfFiles() { return sourceNames.length; }
        @Override
        public int numberOfStations() { return 0; }
        
        /**
         * A new iterable is made for each call, so each pass starts again at the first file.
         */
        @Override
        public Iterable<RawTrafficDataPlusFilename> getIterator(boolean loadBody) throws Exception {
            return new RawTrafficDataPlusFilenameLoaderIterable(sourceNames, loadBody, callback);
        }
    }
    /**
     * Holds a single iterator and returns that same object from every iterator() call, so the
     * sequence can be walked only once.
     */
    static class RawTrafficDataPlusFilenameLoaderIterable implements Iterable<RawTrafficDataPlusFilename> {
        private final Iterator<RawTrafficDataPlusFilename> iterator;
        private RawTrafficDataPlusFilenameLoaderIterable(String[] sourcePaths, boolean loadBody, DoublePredicate callback) {
            iterator = new RawTrafficDataPlusFilenameLoaderIterator(sourcePaths,loadBody,callback);
        }

        @Override
        public Iterator<RawTrafficDataPlusFilename> iterator() {
            return iterator;
        }
    }
    /**
     * count is both the index of the next path and the number of files taken so far.
     */
    static class RawTrafficDataPlusFilenameLoaderIterator implements Iterator<RawTrafficDataPlusFilename> {
        private final String[] sourcePaths;
        private final boolean loadBody;
        private final DoublePredicate callback;
        int count=0;
        private RawTrafficDataPlusFilenameLoaderIterator(String[] sf, boolean loadBody, DoublePredicate callback) { 
            sourcePaths=sf;
            this.loadBody = loadBody;
            this.callback = callback;
        }

        @Override
        public boolean hasNext() {
            // the progress callback can stop the iteration by returning false
            if ( loadBody && callback!=null  && !callback.test( getFractionComplete() ) ) return false;
            // The callback gets the fraction done before each file; with 3 paths it sees 0, 1/3,
            // 2/3, and then 1.0 on the final check. The callback is skipped when only headers are
            // loaded.
            return count<sourcePaths.length;
        }
        private double getFractionComplete() {
            // An empty list reports 1, which also avoids a division by zero.
            if ( sourcePaths.length==0 ) return 1;
            return (double)count/(double)sourcePaths.length;
        }
        @Override
        public RawTrafficDataPlusFilename next() {
            try {
                return getNext();
            } catch (Exception e) {
                // RuntimeExceptions pass through unchanged; checked ones are wrapped because
                // Iterator.next cannot declare them.
                if (e instanceof RuntimeException) throw (RuntimeException)e;
                throw new RuntimeException(e);
            }
        }
        public RawTrafficDataPlusFilename getNext() throws Exception {
            try {
                File file = new File(sourcePaths[count]);
                RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(file, loadBody);
                return new RawTrafficDataPlusFilename( rtd, file );
            } finally {
                // count advances even when loading fails, so the failing path is not tried again
                // and progress still moves forward.
                count++;
            }
        }
    }
    /**
     * One channel of one source file with its observed time span. It also holds that span widened
     * to whole days and to whole hours.
     */
    public static class ChannelSelection {
        public final String sourceFileName;
        public final ChannelData sourceChannel;
        public String getStationID() { 
            RawTrafficDataFilename fn = new RawTrafficDataFilename(sourceFileName);
            return fn.getStationID();
        }
        public int getChannelID() { return sourceChannel.getChannelID(); }
        public final Timeframe sourceTime = new Timeframe();
        private final long[] startEndDay = new long[2];
        private final long[] startEndHour = new long[2];
        
        public final Timeframe destinationTime = new Timeframe();
        public int destinationChannelID;
        protected ChannelSelection(String sourceFileName, ChannelData sCH, long from, long to) {
            sourceChannel=sCH;
            this.sourceFileName = sourceFileName;
            sourceTime.set(from, to);
            // The widened bounds are half-open. A span from 10:30 on day 1 to 14:10 on day 2 gives
            // days from midnight of day 1 to midnight of day 3, and hours from 10:00 to 15:00. An
            // end at exactly 14:00 still gives 15:00.
            startEndDay[0] = RawFmtUtils.trimDay(sourceTime.getStartTime()).getTimeInMillis();
            GregorianCalendar toTime = RawFmtUtils.trimDay(sourceTime.getEndTime());
            toTime.add(Calendar.DATE, 1 );
            startEndDay[1] = toTime.getTimeInMillis();
            startEndHour[0] = RawFmtUtils.trimHour(sourceTime.getStartTime()).getTimeInMillis();
            toTime = RawFmtUtils.trimHour(sourceTime.getEndTime());
            toTime.add(Calendar.HOUR_OF_DAY, 1 );
            startEndHour[1] = toTime.getTimeInMillis();            
        }
        public long getDurationMSecs() { return sourceTime.getDuration(); }
        /**
         * Both getters return the arrays themselves, so changing them changes this selection.
         */
        public long[] getStartEndDay() { return startEndDay; }
        public long[] getStartEndHour() { return startEndHour; }
        /**
         * Half-open test: the start time counts as inside and the end time does not.
         */
        public boolean isBetween(long time) {
            return time>=sourceTime.getStartTime() && time<sourceTime.getEndTime();
        }
        public String getDuration() {
            return new DurationFormatter().apply(getDurationMSecs());
        }
    }
    /**
     * Copies a channel by writing the source out and reading it back into a blank channel built
     * with a null name and 0.
     */
    static class ClonedChannelData extends ChannelData {
        protected ClonedChannelData(ChannelData c) {
            super((String)null,0);
            read( c.write() );
        }
    }
    /**
     * Tracks a [min, max] time for each channel. Long.MAX_VALUE and Long.MIN_VALUE mean "not yet
     * seen".
     */
    private static class TimeSpanComputer {
        private final HashMap<Integer, long[]> mapOfChannels = new HashMap<>();
        private void addChannel(int channelID) {
            mapOfChannels.put(channelID, new long[] { Long.MAX_VALUE, Long.MIN_VALUE });
        }
        /**
         * Fills only bounds still holding their initial value, and only when the header's SR is
         * completely set, so times seen in the records take precedence over the header.
         */
        protected void updateIfNotSet(int channelID, StationStartStop SR) {
            if (!SR.isCompletelySet()) return;
            long[] t = getChannel(channelID);
            if ( t[0]==Long.MAX_VALUE ) t[0] = SR.getStartTime();
            if ( t[1]==Long.MIN_VALUE ) t[1] = SR.getEndTime();
        }
        public long[] getChannel(int channelID) {
            return mapOfChannels.get(channelID);
        }
        /**
         * The channel must have been added first; otherwise getChannel returns null and the array
         * access throws NullPointerException.
         */
        public void examine(int channelID, long time) {
            long[] minMax = getChannel(channelID);
            if ( time<minMax[0]) minMax[0] = time;
            if ( time>minMax[1]) minMax[1] = time;
        }
    }
    /**
     * Collects a ChannelSelection for every channel of every file fed to it, and keeps the
     * earliest start and latest end across all of them.
     */
    public static class ChannelSelectionResult {
        public final List<ChannelSelection> list;
        /**
         * Min and Max start at their sentinel values. A channel with no records and no complete SR
         * keeps its sentinels too, and those never move Min or Max. If nothing real is found,
         * createMinMax returns a frame from Long.MAX_VALUE to Long.MIN_VALUE.
         */
        private long Min = Long.MAX_VALUE;
        public long getMin() { return Min; }
        private long Max = Long.MIN_VALUE;
        public long getMax() { return Max; }
        public ChannelSelectionResult() {
            list = new ArrayList<>();
        }
        
        protected void update(File sourceFile) throws Exception {
            // A missing file is skipped without error.
            if (!sourceFile.exists()) return;
            RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(sourceFile, true);
            updateHeaderOrBody(sourceFile.getName(), rtd);
        }
        /**
         * Uses only the header's SR for each channel, without reading any records.
         */
        public void updateHeaderOnly(String sourceFilename, RawTrafficDataHeader header) throws Exception {
            TimeSpanComputer map = new TimeSpanComputer();
            for (ChannelData ch : header.getAllChannels()) {
                map.addChannel(ch.getChannelID());
                map.updateIfNotSet(ch.getChannelID(),header.S.SR);
            }
            updateGlobal(sourceFilename, map, header);
        }
        /**
         * The span of each channel comes from its tallies and vehicles, with SR filling any bound
         * that was not seen. Returns {number of tallies, number of vehicles}.
         */
        public int[] updateHeaderOrBody(String sourceFilename, RawTrafficData rtd) throws Exception {
            TimeSpanComputer map = new TimeSpanComputer();
            for (ChannelData ch : rtd.header.getAllChannels()) map.addChannel(ch.getChannelID());
            int tallies=0, vehicles=0;
            for (VehicleTallyRec rec : rtd.tallies()) {
                map.examine(rec.channelID, rec.getTime() );
                tallies++;
            }
            for (VehicleRec rec : rtd.observations()) {
                map.examine(rec.channelID, rec.getTime() );
                vehicles++;
            }
            updateGlobal(sourceFilename, map, rtd.header);
            return new int[] { tallies, vehicles };
        }
        /**
         * Adds one selection for each channel in the header and widens the overall Min and Max
         * with that channel's bounds.
         */
        private void updateGlobal(String sourceFilename, TimeSpanComputer map, RawTrafficDataHeader header) {
            for (ChannelData ch : header.getAllChannels()) {
                map.updateIfNotSet(ch.getChannelID(),header.S.SR);
                long[]minMax = map.getChannel(ch.getChannelID());
                if ( minMax[0]<Min) Min=minMax[0];
                if ( minMax[1]>Max) Max=minMax[1];
                ChannelSelection e = new ChannelSelection(sourceFilename, ch, minMax[0], minMax[1]);
                list.add(e);
            }
        }
        public Timeframe createMinMax() {
            Timeframe result = new Timeframe();
            result.set(Min, Max);
            return result;
        }
    }
}
