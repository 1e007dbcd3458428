/*
 * Plain holder for contract metadata strings, filled and read through ContractDetailsEnum; a null
 * field counts as unset.
 */
package solvedex.filemanager.contracts;

public class ContractDetails {

    public String contractid;
    public String contractitemid;
    public String contracttype;
    public String contractor;
    public String validitydate;
    public String author;
    public String purchaser;
    public String qcmethod;
    public String gcprojectid;
    public String tsdatasource;

    /**
     * Joins the set fields in enum declaration order, e.g. "Purchaser: P1; Type of count contract:
     * T2", and returns an empty string when none is set.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (ContractDetailsEnum e : ContractDetailsEnum.values()) {
            if (e.isSet(this)) {
                if (result.length() > 0) {
                    result.append("; ");
                }
                result.append(e.description + ": " + e.get(this));
            }
        }
        return result.toString();
    }
}
