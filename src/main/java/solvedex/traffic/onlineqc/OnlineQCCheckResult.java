/*
 * Outcome of a check; only fail makes OnlineQCReportData.failed() return true.
 */
package solvedex.traffic.onlineqc;

public enum OnlineQCCheckResult {
    
    skip, pass, warn, fail
    
}
