package solvedex.traffic.onlineqc;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineQCReportData {
    
    public String stationID;
    
    public int durationMins;
    public int tallies;
    public int observations;

    private OnlineQCReportData(Iterable<ChannelData> channelIDs) {
        for (ChannelData ch : channelIDs) {
            ChannelSummary csum = new ChannelSummary(ch);
            channels.add(csum);
            channelsByID.put(ch.getChannelID(), csum);
        }
    }

    
    /**
     * Return the total number of minutes represented by this report.
     * @return the number of minutes
     */
    public double minutes() {
        // For example, 96 tallies of 15 minutes give 1440 minutes, which is 24 hours or 1 day.
        return tallies * durationMins;
    }
    
    
    /**
     * Return the total number of hours represented by this report.
     * @return the number of hours
     */
    public double hours() {
        return minutes()/60;
    }
    
    
    /**
     * Return the total number of days represented by this report.
     * @return the number of days
     */
    public double days() {
        return hours()/24;
    }
    
    
    /**
     * Channel summaries are created once in the constructor from the header channels; later steps
     * only fill them.
     */
    public final HashMap<Integer,ChannelSummary> channelsByID =new HashMap<>();
    public final List<ChannelSummary> channels = new ArrayList<>();
    public final List<MinMaxFieldValue> totals = new ArrayList<>();
    public List<OnlineQCCheckReportItem> checks;
    public String checkSystem;
    
    
    /** 
     * Builds a new report object from the file 
     * @param fileName the name of the file to build a report from
     * @param ruleSetKey the text key, or name, of the rule set implementation to use
     * @return the report
     * @throws Exception if the file could not be loaded or the rule set could not be evaluated
     */
    public static OnlineQCReportData buildReport(String fileName, String ruleSetKey) throws Exception {
        File file = new File(fileName);
        RawTrafficData rawData = RawTrafficDataFileTXTDecoder.loadFromFile(file, true);
        // An unknown or null key falls back to basic rather than failing.
        RuleSetKey rsK = RuleSetKey.fromId(ruleSetKey);
        OnlineQCReportData result = OnlineQCReportData.buildReport(rawData, rsK.ruleSetClass);
        try {
            RawTrafficDataFilename rf = new RawTrafficDataFilename(file.getName());
            result.stationID = rf.getStationID();
        } catch (Exception ex) {
            // The station ID stays unset if the file name cannot be parsed
        }
        return result;
    }
    
    
    public static OnlineQCReportData buildReport(RawTrafficData rawData, String ruleSetClass) throws Exception {
        OnlineQCReportData result = new OnlineQCReportData(rawData.header.S.getAllChannels());
        result.durationMins = rawData.header.T.TD.minutes;
        result.tallies = rawData.numberOfTallies();
        result.observations = rawData.numberOfObservations();
        // Collect all the fields and create the MinMax
        for (TallyCountField field : rawData.header.T.TF) {
            result.addField(field);
        }
        // Now go through all the tallies
        for (VehicleTallyRec tally : rawData.tallies()) {
            result.setValues(tally, rawData.header.F.FU);
        }
        // Fetch the QC
        if (ruleSetClass != null) {
            // A new rule set instance is created for every report, so no state carries over
            // between reports.
            OnlineQCCheckRuleSet ruleSet = (OnlineQCCheckRuleSet) Class.forName(ruleSetClass).newInstance();
            OnlineQCCheckParameters qcparams = ruleSet.init(rawData);
            result.checkSystem = ruleSet.getDescription();
            // Items are appended group by group, keeping each group adjacent for the HTML printer.
            result.checks = new ArrayList<>();
            for (String group : ruleSet.getQCCheckGroups(rawData, qcparams)) {
                List<OnlineQCCheckReportItem> items = ruleSet.evaluate(group, rawData, qcparams);
                result.checks.addAll(items);
            }
        }
        return result;
    }
    
    
    /**
     * Each tally updates its channel's accumulators and the totals, both built by addField in
     * header field order.
     */
    public void setValues(VehicleTallyRec tally, UnitsUsed FU) {
        // For this channel
        ChannelSummary csumm = channelsByID.get(tally.channelID);
        for (MinMaxFieldValue mm : csumm.minMax) {
            Number value = mm.field.get(tally, FU);
            mm.set(value);
        }
        // For everything
        for (MinMaxFieldValue mm : totals) {
            Number value = mm.field.get(tally, FU);
            mm.set(value);
        }
    }
    
    
    public void addField(TallyCountField field) {
        // Each channel gets its own accumulator per field, parallel to totals.
        totals.add(new MinMaxFieldValue(field));
        for (ChannelSummary ch : channels) {
            ch.minMax.add(new MinMaxFieldValue(field));
        }
    }

    
    public AverageComputer getAvg(MinMaxFieldValue f) {
        return new AverageComputer(f,this);
    }
    
    
    /**
     * Indicates whether there was a failure in any of the checks
     * @return <i>true</i> if there were failures in the checks, <i>false</i> otherwise
     */
    public boolean failed() {
        // No rule set run means nothing failed.
        if (checks == null) return false;
        for (OnlineQCCheckReportItem item : checks) {
            if (item.result == OnlineQCCheckResult.fail) return true;
        }
        return false;
    }
    
    
    /**
     * Contains average values of a field.
     */
    public class AverageComputer {
        public double perTally;
        public double perHour;
        public double perDay;
        
        /**
         * For example, a sum of 4800 over 96 fifteen-minute tallies gives 50 per tally, 200 per
         * hour and 4800 per day.
         */
        private AverageComputer(MinMaxFieldValue f, OnlineQCReportData data) {
            this.perTally = f.sum/data.tallies;
            this.perHour = f.sum/data.hours();
            this.perDay = f.sum/data.days();
        }
    }
    
    public class ChannelSummary {
        public List<MinMaxFieldValue> minMax = new ArrayList<>();
        public final ChannelData channel;

        private ChannelSummary(ChannelData c) {
            this.channel = c;
        }
    }
    
}
