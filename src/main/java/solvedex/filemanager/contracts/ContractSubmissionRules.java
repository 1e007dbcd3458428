/*
 * Holds one contract's details, its enabled checks and their parameters, and runs the enabled
 * checks against an imported header. Enabled checks live in an array indexed by check ordinal, so
 * each check occupies at most one slot and evaluation follows declaration order.
 */
package solvedex.filemanager.contracts;

import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules for the contract. Typically this involves checking against existing
 * details: loading the rule list
 */
public class ContractSubmissionRules {

    /**
     * Use an array, not a list, so rules are unique.
     */
    private final ContractSubmissionChecks[] checkrules;

    public final ContractDetails details = new ContractDetails();

    /**
     * Parameters to mind checking against
     */
    public final ContractSubmissionCheckParams checkparams;

    public ContractSubmissionRules() {
        // One slot per check constant, null until addCheck fills it.
        this.checkrules = new ContractSubmissionChecks[ContractSubmissionChecks.values().length];
        this.checkparams = new ContractSubmissionCheckParams();
    }

    /**
     * True when addCheck has been called for this check.
     */
    public boolean hasCheck(ContractSubmissionChecks c) {
        return this.checkrules[c.ordinal()] != null;
    }

    public void addCheck(ContractSubmissionChecks c) {
        // Adding the same check twice just rewrites its slot, so counts never double.
        this.checkrules[c.ordinal()] = c;
    }

    /**
     * Human-readable
     */
    public String getDescription() {
        return details.toString();
    }

    /**
     * Ignores the header and returns the stored parameters.
     */
    public ContractSubmissionCheckParams initParams(RawTrafficDataHeader data) {
        // right now, just return what we have
        return this.checkparams;
    }

    public int getNumberOfRules() {
        int result = 0;
        for (ContractSubmissionChecks c : ContractSubmissionChecks.values()) {
            if (this.checkrules[c.ordinal()] != null) {
                result++;
            }
        }
        return result;
    }

    public class CheckReportItem {

        public final ContractSubmissionChecks rule;
        public CheckResult result;

        public CheckReportItem(ContractSubmissionChecks rule, String message) {
            this.rule = rule;
        }

        public String toString() {
            return rule.name() + "=" + result.name();
        }
    }

    /**
     * skip marks a check that threw, so the data could not be judged either way.
     */
    public enum CheckResult {
        skip, pass, fail;
    }

    /**
     * Returns a pass, fail or skip item for each rule in this contract
     */
    public List<CheckReportItem> evaluateContract(RawTrafficDataHeader data, ContractSubmissionCheckParams params) {
        ArrayList<CheckReportItem> result = new ArrayList<>();

        // Only enabled checks produce items, in ordinal order; a false result gives fail and an
        // exception gives skip, e.g. c001 and c007 enabled with no FU parameter give c001 as pass
        // or fail and c007 as skip.
        for (ContractSubmissionChecks c : ContractSubmissionChecks.values()) {
            CheckReportItem item;
            if (this.checkrules[c.ordinal()] != null) {
                item = null;
                boolean isValid = true;
                try {
                    isValid = this.checkrules[c.ordinal()].isValid(data, params);
                    item = new CheckReportItem(this.checkrules[c.ordinal()], this.checkrules[c.ordinal()].description);
                    item.result = isValid ? CheckResult.pass : CheckResult.fail;
                } catch (Exception ex) {
                    item = new CheckReportItem(this.checkrules[c.ordinal()], ex.getMessage());
                    item.result = CheckResult.skip;
                }

                result.add(item);
            }
        }

        return result;
    }
}
