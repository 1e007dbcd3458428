/*
 * Implements a rule set with one check group, "All Checks", whose evaluate runs every
 * BasicCheckRule constant in declaration order and returns one report item per constant. Each item
 * uses the constant's name as its ID and its constructor string as its name. Its result is pass,
 * fail or skip, computed from the raw data. init returns an empty BasicParameters, which the rules
 * receive but never read, so the parameters from init only need to be passed through to evaluate.
 */
package solvedex.traffic.onlineqc;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Provides a few simple sanity checks on the given tally
 * data.
 */
public class BasicTrafficQC implements OnlineQCCheckRuleSet {

    @Override
    public String getDescription() {
        return "A few basic sanity checks on traffic count data";
    }

    @Override
    public OnlineQCCheckParameters init(RawTrafficData data) throws Exception {
        BasicParameters params = new BasicParameters();
        return params;
    }

    @Override
    public Collection<String> getQCCheckGroups(RawTrafficData data, OnlineQCCheckParameters params) {
        ArrayList<String> result = new ArrayList<>();
        result.add("All Checks");
        return result;
    }

    @Override
    public List<OnlineQCCheckReportItem> evaluate(String checkGroup, RawTrafficData data, OnlineQCCheckParameters params) {
        ArrayList<OnlineQCCheckReportItem> result = new ArrayList<>();
        // Because values() is used, a constant added to BasicCheckRule is evaluated with no change
        // here.
        for (BasicCheckRule qc : BasicCheckRule.values()) {
            result.add(qc.createItem(checkGroup, data, params));
        }
        return result;   
    }
    
    /**
     * Carries no settings; it gives init a concrete OnlineQCCheckParameters to return.
     */
    public class BasicParameters implements OnlineQCCheckParameters {
        
    }
        
    public static enum BasicCheckRule {
        
        rule01("Some traffic records exist") {
            @Override
            public OnlineQCCheckReportItem createItem(String checkGroup, RawTrafficData data, OnlineQCCheckParameters params) {
                // Fails only when both counts are zero; for example, no tallies but 5 observations
                // still passes.
                OnlineQCCheckResult qcresult = (data.numberOfTallies() == 0) && (data.numberOfObservations() == 0)
                        ? /* Fail condition */ OnlineQCCheckResult.fail
                        : OnlineQCCheckResult.pass;
                return createOnlineQCCheckReportItem(this.name(), description, checkGroup, qcresult);
            }
        },
        rule02("Traffic tallies are counting either motorized vehicles or axles") {
            @Override
            public OnlineQCCheckReportItem createItem(String checkGroup, RawTrafficData data, OnlineQCCheckParameters params) {
                // When header.T reports it is not recording, the check does not apply and is
                // reported as skip.
                if (data.header.T.isRecording()) {
                    // Passes if TF holds either the motorized or the axles field; holding both
                    // also passes.
                    boolean qcresult = data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized)
                            || data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.axles);
                    return createOnlineQCCheckReportItem(
                        this.name(), description, checkGroup,
                        qcresult 
                           ? OnlineQCCheckResult.pass
                           : OnlineQCCheckResult.fail);
                }
                return createOnlineQCCheckReportItem(this.name(), description, checkGroup, OnlineQCCheckResult.skip);
            }
        },
        rule03("All channels have motorized counts") {
            @Override
            public OnlineQCCheckReportItem createItem(String checkGroup, RawTrafficData data, OnlineQCCheckParameters params) {
                // The header.VV branch is tried first, so when both VV and T are recording only
                // the per-channel observation counts are checked. The first channel with zero
                // fails, and an empty array passes.
                if (data.header.VV.isRecording()) {
                    int[] counts = data.numberOfObservationsByChannel();
                    for (int c : counts) {
                        if (c == 0) return createOnlineQCCheckReportItem(this.name(), description, checkGroup, OnlineQCCheckResult.fail);
                    }
                    return createOnlineQCCheckReportItem(this.name(), description, checkGroup, OnlineQCCheckResult.pass);
                } else if (data.header.T.isRecording()&& data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized)) {
                    Map<Integer,Integer> counts = data.getTalliedMotorizedVehsByChannel();
                    for (Map.Entry<Integer,Integer> c : counts.entrySet()) {
                        if (c.getValue() == 0) {
                            return createOnlineQCCheckReportItem(this.name(), description, checkGroup, OnlineQCCheckResult.fail);
                        }
                    }
                    return createOnlineQCCheckReportItem(this.name(), description, checkGroup, OnlineQCCheckResult.pass);
                }
                // Neither source of motorized counts is available, so the check is skipped.
                return createOnlineQCCheckReportItem(this.name(), description, checkGroup, OnlineQCCheckResult.skip);
            }
        };

        /**
         * Set once by the constructor and used as the report item's name.
         */
        protected String description;
        /**
         * The three-argument constructor creates a fresh OnlineQCCheck from the ID and
         * description; the result is assigned afterwards because no constructor takes it.
         */
        protected OnlineQCCheckReportItem createOnlineQCCheckReportItem(String id, String checkDesc, String checkGroup, OnlineQCCheckResult qcresult) { 
            OnlineQCCheckReportItem result = new OnlineQCCheckReportItem(id, checkDesc, checkGroup);
            result.result = qcresult;
            return result;
        };
        
        BasicCheckRule(String desc) {
            description = desc;
        }

        /**
         * Creates a report item.
         * @param checkGroup the identifier of the group this item belongs to
         * @param data the tally data being tested
         * @param params the previously assembled parameters
         * @return the report item
         */
        public abstract OnlineQCCheckReportItem createItem(String checkGroup, RawTrafficData data, OnlineQCCheckParameters params);
    };

}
