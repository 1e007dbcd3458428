/*
 * Each constant compares one super-class count from a SchemeFSuperClasses summary with its own
 * ratio in NCDOT_Parameters and returns fail when the count is greater than that share; a count
 * exactly at the limit passes. cg6 runs all six checks, in declaration order, on the totals of
 * every tally in the file.
 */
package solvedex.traffic.onlineqc.ncdot;

import solvedex.traffic.onlineqc.OnlineQCCheckResult;

/**
 * Check Rule for -Total Volume Class Distribution Check-
 * part of NCDOT QC Rules for the 13 Class Vehicle Scheme
 *
 */
public enum TotalVolumeClassDistributionCheck {

    // Total Volume Class Distribution Check
    tvd1("Cars vs. 2A4T") {
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses totals, NCDOT_Parameters params) {
            // Here the ratio scales CAR rather than the total, so with CAR at zero any positive
            // _2A4T count fails.
            return totals._2A4T > params.tvd1*totals.CAR ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    },

    tvd2("MC") {
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses totals, NCDOT_Parameters params) {
            // For example, with total 1000 and tvd2 0.02, the check fails when MC is above 20.
            // With all counts zero, every check in this enum passes, because 0 is not greater than
            // 0.
            return totals.MC > params.tvd2*totals.total ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    },

    tvd3("Bus") {
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses totals, NCDOT_Parameters params) {
            return totals.BUS > params.tvd3*totals.total ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    },

    tvd4("SU") {
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses totals, NCDOT_Parameters params) {
            return totals.SU > params.tvd4*totals.total ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    },

    tvd5("ST") {
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses totals, NCDOT_Parameters params) {
            return totals.ST > params.tvd5*totals.total ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    },

    tvd6("MT") {
        @Override
        public OnlineQCCheckResult evaluate(SchemeFSuperClasses totals, NCDOT_Parameters params) {
            return totals.MT > params.tvd6*totals.total ? OnlineQCCheckResult.fail : OnlineQCCheckResult.pass;
        }
    };

    public final String description;
    TotalVolumeClassDistributionCheck(String n) { description = n; }

    /**
     * The description is the check's label in report items, and name() serves as its id.
     */
    public abstract OnlineQCCheckResult evaluate(SchemeFSuperClasses totals, NCDOT_Parameters params);
}
