/*
 * Pairs a check with the group it ran in and its outcome. Both constructors leave result null, so
 * it must be assigned afterwards, as createOnlineQCCheckReportItem does, or toString shows null.
 */
package solvedex.traffic.onlineqc;

public class OnlineQCCheckReportItem {
    
    public final String checkGroup;
    public final OnlineQCCheck check;
    public OnlineQCCheckResult result;

    public OnlineQCCheckReportItem(OnlineQCCheck qc, String checkGroup) {
        this.checkGroup = checkGroup;
        this.check = qc;
    }

    public OnlineQCCheckReportItem(String onlineCheckID, String onlineCheckName, String checkGroup) {
        this(new OnlineQCCheck(), checkGroup);
        check.ID = onlineCheckID;
        check.name = onlineCheckName;
    }
    
    @Override
    public String toString() {
        return "[" + this.check.ID + "] " + this.check.name + ": " + this.result;
    }
    
}
