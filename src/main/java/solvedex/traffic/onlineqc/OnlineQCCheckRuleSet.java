/*
 * Contract for a rule set: the caller creates parameters with init and asks for check groups. It
 * then calls evaluate once per group with the same data and parameters, collecting the report
 * items.
 */
package solvedex.traffic.onlineqc;

import solvedex.traffic.formats.RawTrafficData;

import java.util.Collection;
import java.util.List;

/**
 * Interface for on-line checking of traffic count data.
 */
public interface OnlineQCCheckRuleSet {
    
    public String getDescription();
    
    public OnlineQCCheckParameters init(RawTrafficData data) throws Exception;
    
    public Collection<String> getQCCheckGroups(RawTrafficData data, OnlineQCCheckParameters params);
    
    public List<OnlineQCCheckReportItem> evaluate(String checkGroup, RawTrafficData data, OnlineQCCheckParameters params);
    
}
