package solvedex.traffic.onlineqc;

/**
 * A generic container for parameters associated with
 * a rule set.
 */
public interface OnlineQCCheckParameters {
    
}
