/*
 * Builds a PAU import script that creates one new survey project in Traffic Server and writes it
 * as gcfm_newproject_<projectID>.pau. Export parameters are read into UserParams, which also
 * filters input files as timed or timeless. The kept headers are merged per station ID, sorted,
 * and turned into one StationAndSurvey of prepared lines each. The script is then written section
 * by section (stations, surveys, sequence IDs, speed limits, client station IDs). Most sections
 * walk the groups so the stations of a group stay together.
 */
package solvedex.gcfreader.extensions.wellalin;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

public class TrafficServer_NewSurveyProject extends MultiFileExport {
    @Override
    public String getId() { return "pau_newsurveyproject"; }

    @Override
    public String getDescription() { return "Traffic Server"; }

    @Override
    public String getOrigin() { return WKExportOriginEnum.Wellalin.getTitle(); }

    @Override
    public String getExt() { return "pau"; }

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions(){
        // The defaults offered here come from a fresh UserParams, so changing a field initializer
        // there changes both the shown default and the value used when the user leaves it unset.
        // The two switch defaults (timed false, timeless true) are literals and must be kept in
        // step with useTimed and useTimeless by hand.
        var defaultParams = new UserParams();
        var result = new ArrayList<FileExportContextUserParam.FileExportParam>();
        result.add(new FileExportContextUserParam.FileExportParam("clientid", String.class, "Client ID", defaultParams.clientID));
        result.add(new FileExportContextUserParam.FileExportParam("teamid", String.class, "Team ID", defaultParams.teamID));
        result.add(new FileExportContextUserParam.FileExportParam("days", Integer.class, "Number of days", defaultParams.days));
        result.add(new FileExportContextUserParam.FileExportParam("defaultregion", String.class, "Default region name", defaultParams.defaultRegionName));
        result.add(new FileExportContextUserParam.FileExportParam("defaulttc", String.class, "Default TC name", defaultParams.defaultTCName));
        result.add(FileExportContextUserParam.FileExportParam.createAsBoolean("usetimed", "Inclusion of timed files", "Include", "Exclude", false));
        result.add(FileExportContextUserParam.FileExportParam.createAsBoolean("usetimeless", "Inclusion of timeless files", "Include", "Exclude", true));
        return result;
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.header;
    }


    /**
     * Rejects null, the text "null" in any case, and anything shorter than 4 characters; "A12"
     * fails while "A123" passes.
     */
    private boolean assetTitleIsValid(String value) {
        if(value == null) { return false; }
        if(value.length() < 4) { return false; }
        if(value.equalsIgnoreCase("null")) { return false; }
        return true;
    }


    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        // Even when the title is rejected, the encoder still holds the header comments plus an
        // explanation, so a file is still written and returned.
        var encoder = encodeProjectLines(context,data);

        File result = new File(toDir,"gcfm_newproject_"+context.getProjectID()+".pau");
        CopyUtils.storeStrings(encoder.lines, result);
        return result;
    }

    private GCFM_PAU_Encoder encodeProjectLines(FileExportContext context,Iterable<MultiFileExportData> data) throws Exception {
        var userParams = new UserParams();
        userParams.set(context.getUserParam());
        var encoder = new GCFM_PAU_Encoder();
        // The title goes through the encoder's asPAUNull first, so validation and every later use
        // see the same converted value.
        var title = encoder.asPAUNull.apply(context.getProjectTitle());

        var isTitleValid = assetTitleIsValid(title);
        encoder.addHeaderComments("Import project: "+ title,
                "Export from SOLVEDEX File Manager project "+ context.getProjectID(),
                RawFmtUtils.ISO8601_format(System.currentTimeMillis())
        );
        // An invalid title stops the script right after the header comments, so no project,
        // station or survey lines are produced.
        if(!isTitleValid){
            encoder.addComment("Project title is invalid. It must have at least 4 characters");
            return encoder;
        }

        // The project line gets the duration in hours, days * 24; the default of 7 days gives 168.
        encoder.addNewsurveyproject(context.getProjectID(),userParams.clientID,userParams.teamID, title, userParams.hours());

        //  NOTE:   We must merge because we must create 1 station for each id but we may have multiple files (eg direction files) per station.
        //          These merges can be across 2-way and 4-way files.
        var mergedInputs = new HashMap<String, PAUFileInput>();
        // Files rejected by UserParams.test (timed files by default) are dropped before merging,
        // so a station whose files are all filtered out gets no lines at all.
        for(MultiFileExportData d : data) {
            if (userParams.test(d.fileName)) {
                var input = mergedInputs.get(d.getStationID());
                if(input != null){
                    // The first file of a station supplies the base header, and later files only
                    // add channels to it through merge. Station labels such as region and group
                    // therefore come from the first file alone.
                    input.merge(d.header().copy());
                    continue;
                }
                input = new PAUFileInput(d.getStationID());
                input.header = d.header().copy();
                mergedInputs.put(input.stationID, input);
            }
        }
        //  Order by station id
        var sortedMergedInputs = new ArrayList<PAUFileInput>();
        sortedMergedInputs.addAll(mergedInputs.values());
        // Sorting uses PAUFileInput.compareTo, a plain string order on station ID, so within each
        // group stations come out as, for example, S1, S10, S2.
        Collections.sort(sortedMergedInputs);

        //  Group by group name
        var groupIDs = new HashSet<String>();
        // Group names are collected in a HashSet, so group sections follow its iteration order.
        // Stations inside a group keep the sorted order because getForGroup filters the sorted
        // list.
        var stationsAndSurveys = new ArrayList<StationAndSurvey>();
        for(var input : sortedMergedInputs) {
            var stationID = input.stationID;
            var header = input.header;
            var sas = addForStationAndSurvey(encoder,stationID,header,title,userParams.typeOfCount, userParams.tags, userParams.days, userParams.defaultTCName,userParams.defaultRegionName);
            stationsAndSurveys.add(sas);
            groupIDs.add(sas.getGroupName());
        }

        //      CREATE STATIONS
        for(var groupID : groupIDs) {
            encoder.addBlank();
            var g = getForGroup(groupID, stationsAndSurveys);
            encoder.addComment("Create " + g.size() + " Stations for group '" + groupID + "'");
            //  Every surveys has a station
            for(var sas : g) {
                // A station without a region name gets only its error comment here, and it is also
                // left out of the survey section below.
                if(sas.stationError == null) {
                    if(sas.stationComment != null) {
                        encoder.addComment(sas.stationComment);
                    }
                    encoder.addLiteral(sas.createstation);
                    if(sas.setstationprop != null) {
                        encoder.addLiteral(sas.setstationprop);
                    }
                }else {
                    encoder.addComment(sas.stationError);
                }
            }
        }

        //      CREATE SURVEYS
        encoder.addBlank();
        for(var groupID : groupIDs) {
            encoder.addComment("Create Surveys for group '" + groupID + "'");
            var g = getForGroup(groupID, stationsAndSurveys);
            for (var sas : g) {
                if(sas.stationError == null) {
                    encoder.addLiteral(sas.newsurveycount);
                }
            }
        }

        //      SURVEY SEQUENCE IDS
        encoder.addBlank();
        for(var sas : stationsAndSurveys) {
            if(sas.setSurveySequenceID != null) {
                encoder.addLiteral(sas.setSurveySequenceID);
            }
        }

        //      SURVEY SPEED LIMIT
        encoder.addBlank();
        for(var groupID : groupIDs) {
            encoder.addComment("Set speed limits (kph) for group '" + groupID + "'");
            var g = getForGroup(groupID, stationsAndSurveys);
            for (var sas : g) {
                // These entries are checked only for null and not for stationError, so a station
                // rejected above still gets its speed limit and client station ID entries.
                if(sas.setspeedlimit != null) {
                    encoder.addComment(sas.setspeedlimit );
                }
            }
        }

        //      CLIENT STATION IDS
        encoder.addBlank();
        for(var groupID : groupIDs) {
            encoder.addComment("Set client station IDs for group '" + groupID + "'");
            var g = getForGroup(groupID, stationsAndSurveys);
            for (var sas : g) {
                if(sas.setClientStationID != null) {
                    encoder.addComment(sas.setClientStationID );
                }
            }
        }

        return encoder;
    }

    /**
     * Holds the export settings with their defaults and, as a Predicate, decides which files take
     * part. set must run before the values are read, as encodeProjectLines does; otherwise only
     * the defaults apply.
     */
    static class UserParams implements Predicate<RawTrafficDataFilename> {
        /**
         * Each getNamedValue or getSwitch call passes the current field as its fallback, so any
         * parameter missing from the user input keeps its default.
         */
        private void set(FileExportContextUserParam userParam) {
            this.clientID = userParam.getNamedValue("clientid",this.clientID);
            this.teamID = userParam.getNamedValue("teamid", this.teamID);
            this.days = userParam.getNamedValue("days", this.days);
            this.defaultRegionName = userParam.getNamedValue("defaultregion",this.defaultRegionName);
            this.defaultTCName = userParam.getNamedValue("defaulttc", this.defaultTCName);
            this.useTimed = userParam.getSwitch("usetimed", this.useTimed);
            this.useTimeless = userParam.getSwitch("usetimeless", this.useTimeless);
        }

        String tags = null;
        final String typeOfCount = "class";

        public String clientID;
        public String teamID = "TAPS";
        public int days = 7;
        //  The following NAMES are valid names in PAU format that will translate the values to the correct values.
        //  To find all possible values, use the TAPS Traffic Server client and go to File > Program Settings > Manage Dropdow Entries
        public String defaultTCName = "austroads94";
        public String defaultRegionName = null;
        /**
         * Converts the day count to the hours expected by the project line; days = 3 gives 72.
         */
        public int hours() { return days * 24; }
        public boolean useTimeless = true;
        public boolean useTimed = false;
        @Override
        public boolean test(RawTrafficDataFilename fileName) {
            // A timeless file is kept only when useTimeless is on, and any other file only when
            // useTimed is on. With the defaults, only timeless files pass.
            if(fileName.isTimeless()) {
                return this.useTimeless;
            }
            else {
                return this.useTimed;
            }
        }

    }

    /**
     * A linear filter that keeps the input order. It compares against the normalised getGroupName,
     * so " north" and "NORTH" fall in the same group. It is called once per group in each section.
     */
    private List<StationAndSurvey> getForGroup(String groupID, List<StationAndSurvey> stationsAndSurveys) {
        var result = new ArrayList<StationAndSurvey>();
        for(var sas : stationsAndSurveys) {
            if(sas.getGroupName().equals(groupID)) {
                result.add(sas);
            }
        }
        return result;
    }

    /**
     * Prepares every line for one merged station without adding any of them to the encoder; the
     * caller decides which ones to emit and in what order. It may write the default region into
     * the header, so the header can be changed by this call.
     */
    private StationAndSurvey addForStationAndSurvey(GCFM_PAU_Encoder encoder, String stationID, RawTrafficDataHeader header, String title, String typeOfCount,
                                                    String tags,
                                                    int days,
                                                    String defaultTCName, String defaultRegion
    )
    {
        var sas = new StationAndSurvey();
        sas.regionname = Nullifier.nullify(header.S.SL.getStationLabel(StationLabelElementField.regionname));
        // The default is written into the header before toCreatestation reads it, so the create
        // line carries the same region that the check below uses.
        if(sas.regionname == null && defaultRegion != null) {
            //  NOTE:   If the region is not provided, then use the default. We must do this so that import works correctly for (1) creating the station and (2) report generation.
            header.S.SL.addStationLabel(StationLabelElementField.regionname, defaultRegion);
            sas.regionname = defaultRegion;
        }
        // Only a missing region marks the station as failed. The remaining lines are still built,
        // so later sections can use them.
        if(sas.regionname==null) {
            sas.stationError = "ERROR! " + stationID + " has no region name";
        }

        sas.groupname = Nullifier.nullify(header.S.SL.getStationLabel(StationLabelElementField.groupname));

        sas.createstation = encoder.toCreatestation(stationID, header, defaultTCName);

        //  Set the [proc_stlayout] for this station only if it has more than one counter.
        int proc_stlayout = NumberOfCountersAtStation.get(header.S);
        // A station with one counter or none gets no layout line; 2 counters give a setstationprop
        // line built with layout 2.
        if(proc_stlayout > 1) {
            sas.setstationprop = encoder.toSetLayout(stationID,proc_stlayout);
        }

        sas.setspeedlimit = encoder.toSetSpeedLimit(stationID,header);

        //      NOTE:   There is no surveys.proc_deviceid
        //              if any survey must have a specific sensor for this station, then this disambiguation must be done manually.
        String deviceID = null;

        //  Client survey and asset IDs of the station
        var clientIDs = new ClientIdentifiers(header.S);
        // The survey line uses the station's ST data and the client survey ID from
        // ClientIdentifiers, and deviceID is always null here.
        sas.newsurveycount = encoder.toNewsurveycount(stationID,title,typeOfCount,days,deviceID, header.S.ST, clientIDs.getSurveyID());

        // The client station ID line is produced only when the station has an asset ID.
        if(clientIDs.hasAssetID()) {
            sas.setClientStationID = encoder.toSetLoggerSiteID(stationID,clientIDs.getAssetID());
        }

        if(tags != null) {
            sas.stationComment = "Tags " + tags;
        }

        return sas;
    }



    /**
     * One entry per station ID, holding the header that all of that station's files are merged
     * into. The caller sets header right after construction, and it must be non-null before merge
     * is called.
     */
    static class PAUFileInput implements Comparable<PAUFileInput> {
        public final String stationID;
        public RawTrafficDataHeader header;
        public PAUFileInput(String sid) {
            this.stationID = sid;
        }

        /**
         * Adds each channel of other whose from direction, to direction and lane are not yet
         * present, numbering it after the current count: with 2 channels, the first new one
         * becomes channel 3. Existing channels and all other header fields are left unchanged.
         */
        private void merge(RawTrafficDataHeader other) {
            for(var cd : other.S.getAllChannels()){
                var existing = this.header.S.getChannel(cd.from.getDir(), cd.to1.getDir(), cd.to1.lane);
                if(existing == null) {
                    int channelID = this.header.S.getNumberOfChannels()+1;
                    this.header.S.addChannel(channelID, cd.to1.getDir().getCode(), cd.to1.lane.getCode());
                }
            }
        }

        @Override
        public int compareTo(PAUFileInput o) {
            return this.stationID.compareTo(o.stationID);
        }
    }

    /**
     * Per-station bundle of prepared PAU lines plus the region and group that decide how they are
     * written. stationError suppresses the create and survey lines, and a null optional line is
     * skipped.
     */
    static class StationAndSurvey {
        public String stationComment;
        public String stationError;
        public String createstation;
        public String setstationprop;
        public String newsurveycount;
        public String setspeedlimit;
        public String regionname;
        public String groupname;
        public String setClientStationID;
        public String setClientSurveyID;
        public String setSurveySequenceID;
        /**
         * Normalises the group, so null becomes "" and "  east " becomes "EAST". Stations without
         * a group therefore share the group ''.
         */
        public String getGroupName() {
            return groupname!= null ? groupname.trim().toUpperCase() : "";
        }
    }
}
