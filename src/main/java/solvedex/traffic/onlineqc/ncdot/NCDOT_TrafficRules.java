/*
 * Runs the NCDOT classification-count quality checks on raw traffic data through the
 * OnlineQCCheckRuleSet contract. A caller first calls init, which may rebuild hourly tallies in
 * place and returns the parameters. getQCCheckGroups then keeps the description of each group
 * whose isQualified accepts the data. evaluate maps one such description back to its group and
 * returns that group's report items. Each group constant gathers its inputs (per-period channel
 * tallies, per-direction totals or an overall total) into SchemeFSuperClasses summaries and hands
 * them to its own check enum, tagging each result with the group's description.
 */
package solvedex.traffic.onlineqc.ncdot;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;
import solvedex.traffic.formats.operators.RebuildHourlyTalliesFrom15m;
import solvedex.traffic.formats.operators.RebuildHourlyTalliesFromVehicles;
import solvedex.traffic.onlineqc.OnlineQCCheckParameters;
import solvedex.traffic.onlineqc.OnlineQCCheckReportItem;
import solvedex.traffic.onlineqc.OnlineQCCheckResult;
import solvedex.traffic.onlineqc.OnlineQCCheckRuleSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * NCDOT Portable Vehicle Classification Count Validation Rules
 *
 * Includes only rules for the 13 Vehicle Class Scheme
 *
 */
public class NCDOT_TrafficRules implements OnlineQCCheckRuleSet {

    @Override
    public String getDescription() {
        return "NCDOT Portable Vehicle Classification Count Validation Rules (13 Vehicle Class Scheme)";
    }

    @Override
    public OnlineQCCheckParameters init(RawTrafficData data) throws Exception {
        // o stays null when neither branch applies, for example when hourly tallies already exist,
        // and data is then left unchanged.
        RawTrafficDataOperator o = null;
        // Vehicle records are turned into hourly tallies only when VV.isRecording() is true and
        // there are no tallies yet, so existing tallies are never rebuilt from vehicles; the
        // 15-minute rebuild is tried only when this first test fails.
        if (data.header.VV.isRecording() && data.numberOfTallies() == 0)
            o = new RebuildHourlyTalliesFromVehicles();
        else if (data.header.T.TD == TallyDurationEnum.m15)
            o = new RebuildHourlyTalliesFrom15m();

        // This has to happen before getQCCheckGroups, because most groups qualify only when
        // numberOfTallies() is above zero and cg2 reads the tallies hour by hour.
        if (o != null) o.operate(data); // run the tallies builder first
        // Later calls cast params to NCDOT_Parameters, so the object returned here is the one to
        // pass back to them.
        return new NCDOT_Parameters();
    }

    @Override
    public Collection<String> getQCCheckGroups(RawTrafficData data, OnlineQCCheckParameters params) {
        ArrayList<String> result = new ArrayList<String>();
        // Groups are tested in declaration order, cg1 to cg6, and the list keeps that order.
        for (NCDOT_CheckGroups g : NCDOT_CheckGroups.values()) {
            // The descriptions collected here are the keys that evaluate later accepts.
            if (g.isQualified(data, (NCDOT_Parameters) params)) result.add(g.description);
        }
        return result;
    }

    @Override
    public List<OnlineQCCheckReportItem> evaluate(String group, RawTrafficData data, OnlineQCCheckParameters params) {
        ArrayList<OnlineQCCheckReportItem> result = new ArrayList<OnlineQCCheckReportItem>();
        // fromDescription matches case-insensitively and returns null for text that matches no
        // group, so group should be one of the strings from getQCCheckGroups.
        List<OnlineQCCheckReportItem> items = NCDOT_CheckGroups.fromDescription(group).getQCCheckReportItems(data, (NCDOT_Parameters) params);
        // Items are copied into a new list that the caller owns.
        for (OnlineQCCheckReportItem item : items) result.add(item);
        return result;
    }


    /**
     * Each constant supplies its own qualification test and item builder; the shared helpers below
     * build report items and direction summaries.
     */
    enum NCDOT_CheckGroups {
        // NCDOT_CheckGroups 1
        cg1("Configuration Check") {

            @Override
            public boolean isQualified(RawTrafficData data, NCDOT_Parameters params) {
                // Configuration checks run for every file, whatever its tally duration or class
                // scheme.
                return true; // always qualified
            }

            @Override
            public List<OnlineQCCheckReportItem> getQCCheckReportItems(RawTrafficData data, NCDOT_Parameters params) {
                List<OnlineQCCheckReportItem> result = new ArrayList<OnlineQCCheckReportItem>();
                // Every ConfigurationCheck adds exactly one item, including passes.
                for (ConfigurationCheck c : ConfigurationCheck.values()) {
                    OnlineQCCheckResult qc = c.evaluate(data,params);
                    result.add(super.createQCCheckReportItem(c.name(), c.description, qc));
                }
                return result;
            }
        },

        // NCDOT_CheckGroups 2
        cg2("Hourly Count By Lane Check") {

            @Override
            public boolean isQualified(RawTrafficData data, NCDOT_Parameters params) {
                // Requires tallies of an hour or shorter, at least one tally, and a highest class
                // ID of 14 or more; for example, 15-minute data qualifies but daily data does not.
                return data.header.T.TD.minutes <= TallyDurationEnum.hr.minutes && data.numberOfTallies() > 0 &&
                        data.header.T.TC.HighestClassID >= 14; // 13 class system
            }

            @Override
            public List<OnlineQCCheckReportItem> getQCCheckReportItems(RawTrafficData data, NCDOT_Parameters params) {
                List<OnlineQCCheckReportItem> result = new ArrayList<OnlineQCCheckReportItem>();
                // Each check scans every period and every channel independently of the other
                // checks.
                for (HourlyCountByLaneCheck c : HourlyCountByLaneCheck.values()) {
                    List<OnlineQCCheckReportItem> qcresult = new ArrayList<OnlineQCCheckReportItem>();
                    for (TalliesInPeriod rec : data.toTalliesByPeriod()) {
                        for (ChannelData channel : data.header.S.getAllChannels()) {
                            VehicleTallyRec tally = rec.getTallyRec(channel.getChannelID());
                            // A channel with no tally in this period is skipped.
                            if (tally == null) continue;
                            // Summary for one channel over one period.
                            SchemeFSuperClasses hourly = new SchemeFSuperClasses(tally.countsVehType.asInt());
                            if (c.isQualified(rec.getHour(), hourly, params)) {
                                OnlineQCCheckResult qc = c.evaluate(rec.getHour(), hourly, params);
                                // Only non-pass outcomes are kept; for example, 24 hourly periods
                                // times 2 channels with 3 failures yields 3 items for this check.
                                if (qc != OnlineQCCheckResult.pass)
                                    qcresult.add(super.createQCCheckReportItem(c.name(), c.description, qc));
                            }
                        }
                    }
                    // When nothing failed, including when no period qualified, a single pass item
                    // stands for the whole check.
                    if (qcresult.size() == 0)
                        result.add(super.createQCCheckReportItem(c.name(), c.description, OnlineQCCheckResult.pass));
                    else
                        result.addAll(qcresult);
                }

                return result;
            }
        },

        // NCDOT_CheckGroups 3
        cg3("Daily Count By Lane Check") {

            @Override
            public boolean isQualified(RawTrafficData data, NCDOT_Parameters params) {
                // Same test as cg2, except that tallies up to a day long are accepted.
                return data.header.T.TD.minutes <= TallyDurationEnum.day.minutes && data.numberOfTallies() > 0 &&
                        data.header.T.TC.HighestClassID >= 14; // 13 class system
            }

            @Override
            public List<OnlineQCCheckReportItem> getQCCheckReportItems(RawTrafficData data, NCDOT_Parameters params) {
                List<OnlineQCCheckReportItem> result = new ArrayList<OnlineQCCheckReportItem>();
                // the daily summary is evaluated without any tallies added to it
                SchemeFSuperClasses daily = new SchemeFSuperClasses();
                for (DailyCountByLaneCheck c : DailyCountByLaneCheck.values()) {
                    // Each qualifying check adds one item, whatever its result.
                    if (c.isQualified(daily, params)) {
                        OnlineQCCheckResult qc = c.evaluate(daily, params);
                        result.add(super.createQCCheckReportItem(c.name(), c.description, qc));
                    }
                }
                return result;
            }
        },

        // NCDOT_CheckGroups 4
        cg4("Directional Daily Total Comparison") {

            @Override
            public boolean isQualified(RawTrafficData data, NCDOT_Parameters params) {
                // Adds to the cg3 test the need for exactly two to-directions.
                return data.header.T.TD.minutes <= TallyDurationEnum.day.minutes && data.numberOfTallies() > 0 &&
                        data.header.T.TC.HighestClassID >= 14 && // 13 class system
                        data.header.S.getNumberOfToDirections() == 2; // 2 directions
            }

            @Override
            public List<OnlineQCCheckReportItem> getQCCheckReportItems(RawTrafficData data, NCDOT_Parameters params) {
                List<OnlineQCCheckReportItem> result = new ArrayList<OnlineQCCheckReportItem>();
                // Distinct to1 directions across all channels.
                HashSet<ChannelDirEnum> toDirs = super.getToDirections(data.header.S);
                // This guard makes sure both it.next() calls below succeed; any other count gives
                // an empty list.
                if (toDirs.size() != 2) return result;
                Iterator<ChannelDirEnum> it = toDirs.iterator();
                // HashSet iteration order decides which direction becomes left, so d1 and d2 are
                // not tied to a particular direction.
                ChannelDirEnum left = it.next(), right = it.next();
                // Each side sums the tallies of the channels whose to1 direction matches.
                SchemeFSuperClasses d1 = this.getTotal(data, left);
                SchemeFSuperClasses d2 = this.getTotal(data, right);
                for (DirectionalDailyTotalComparison c : DirectionalDailyTotalComparison.values()) {
                    // Only qualifying comparisons report here, whereas cg5 reports every
                    // comparison.
                    if (c.isQualified(d1, d2, params)) {
                        OnlineQCCheckResult qc = c.evaluate(d1, d2, params);
                        result.add(super.createQCCheckReportItem(c.name(), c.description, qc));
                    }
                }
                return result;
            }
        },

        // NCDOT_CheckGroups 5
        cg5("Daily Two Way Total Comparison") {

            @Override
            public boolean isQualified(RawTrafficData data, NCDOT_Parameters params) {
                return data.header.T.TD.minutes <= TallyDurationEnum.day.minutes && data.numberOfTallies() > 0 &&
                        data.header.T.TC.HighestClassID >= 14 && // 13 class system
                        data.header.S.getNumberOfToDirections() == 2; // 2 directions
            }

            @Override
            public List<OnlineQCCheckReportItem> getQCCheckReportItems(RawTrafficData data, NCDOT_Parameters params) {
                List<OnlineQCCheckReportItem> result = new ArrayList<OnlineQCCheckReportItem>();
                HashSet<ChannelDirEnum> toDirs = super.getToDirections(data.header.S);
                if (toDirs.size() != 2) return result;
                Iterator<ChannelDirEnum> it = toDirs.iterator();
                ChannelDirEnum left = it.next(), right = it.next();
                SchemeFSuperClasses d1 = this.getTotal(data, left);
                SchemeFSuperClasses d2 = this.getTotal(data, right);
                // Every DailyTwoWayTotalComparison adds an item; there is no per-check
                // qualification.
                for (DailyTwoWayTotalComparison c : DailyTwoWayTotalComparison.values()) {
                    OnlineQCCheckResult qc = c.evaluate(d1, d2, params);
                    result.add(super.createQCCheckReportItem(c.name(), c.description, qc));
                }
                return result;
            }
        },

        // NCDOT_CheckGroups 6
        cg6("Total Volume Class Distribution Check") {

            @Override
            public boolean isQualified(RawTrafficData data, NCDOT_Parameters params) {
                // Unlike cg2 to cg5, there is no limit on tally duration.
                return data.numberOfTallies() > 0 && data.header.T.TC.HighestClassID >= 14; // 13 class system
            }

            @Override
            public List<OnlineQCCheckReportItem> getQCCheckReportItems(RawTrafficData data, NCDOT_Parameters params) {
                List<OnlineQCCheckReportItem> result = new ArrayList<OnlineQCCheckReportItem>();
                // A null direction totals all tallies in the file.
                SchemeFSuperClasses totals = this.getTotal(data, null);
                for (TotalVolumeClassDistributionCheck c : TotalVolumeClassDistributionCheck.values()) {
                    OnlineQCCheckResult qc = c.evaluate(totals, params);
                    result.add(super.createQCCheckReportItem(c.name(), c.description, qc));
                }
                return result;
            }
        };

        /**
         * Group label, returned by getQCCheckGroups and stamped into every report item of this
         * group.
         */
        private final String description;

        NCDOT_CheckGroups(String d) {
            description = d;
        }

        protected OnlineQCCheckReportItem createQCCheckReportItem(String id, String checkDesc, OnlineQCCheckResult qc) {
            // Each item carries the check's id and description plus this group's description.
            OnlineQCCheckReportItem result = new OnlineQCCheckReportItem(id, checkDesc, description);
            result.result = qc;
            return result;
        }

        /**
         * main algorithm used for every Check group to determine whether it is qualified
         * to run while QC'ing a Raw Traffic Data file
         *
         * @param data - Raw Traffic data file
         * @param params - QC rules parameters used to generate reports
         * @return whether Check group is qualified to run
         */
        public abstract boolean isQualified(RawTrafficData data, NCDOT_Parameters params);

        /**
         * main algorithm used for each Check group to generate List of QC Evaluation Items
         * ("report" of the Check group results when it was run)
         *
         * @param data - Raw Traffic data file
         * @param params - QC rules parameters used to generate reports
         * @return list of report items produced by the Check group
         */
        public abstract List<OnlineQCCheckReportItem> getQCCheckReportItems(RawTrafficData data, NCDOT_Parameters params);


        /**
         * helper method to return Check group enum, given the corresponding description
         *
         * @param d - description of Check group (same values as added by getQCCheckGroups())
         * @return NCDOT_CheckGroups corresponding to d, else null
         */
        public static NCDOT_CheckGroups fromDescription(String d) {
            for (NCDOT_CheckGroups cg : NCDOT_CheckGroups.values()) {
                // The first case-insensitive match wins.
                if (cg.description.equalsIgnoreCase(d)) return cg;
            }
            return null;
        }

        /**
         * helper method for per-day summaries; currently returns an unfilled
         * array of two entries
         *
         * @param data - input Raw Traffic data
         * @return array of two SchemeFSuperClasses slots, both null
         */
        public SchemeFSuperClasses[] getDays(RawTrafficData data) {
            SchemeFSuperClasses[] result = new SchemeFSuperClasses[2];
            return result;
        }

        /**
         * returns SchemeFSuperClasses instance summarizing all tally records in data,
         * optionally limited to one direction
         *
         * @param data - input Raw Traffic data
         * @param dir - direction to filter on, or null for all directions
         * @return SchemeFSuperClasses instance summarizing the matching records in data
         */
        public SchemeFSuperClasses getTotal(RawTrafficData data, ChannelDirEnum dir) {
            SchemeFSuperClasses result = new SchemeFSuperClasses();
            // With channel A heading in dir and channel B heading another way, only A's tallies
            // are added; with dir null, both are added.
            for (VehicleTallyRec t : data.tallies()) if (dir == null || data.header.S.getChannel(t.channelID).to1.getDir() == dir)
                result.add(t.countsVehType.asInt());
            return result;
        }

        protected HashSet<ChannelDirEnum> getToDirections(RawTrafficDataStation S) {
            HashSet<ChannelDirEnum> result = new HashSet<ChannelDirEnum>();
            // Channels sharing a direction collapse into one entry, so two lanes in the same
            // direction count once.
            for (ChannelData ch : S.getAllChannels()) result.add(ch.to1.getDir());
            return result;
        }
    }
}
