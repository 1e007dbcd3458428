/*
 * Maps each ContractDetails field to a readable description plus get, set and isSet accessors, so
 * callers can loop over the fields instead of naming each one. The constant names are the keys
 * used in a rules file: ContractSubmissionCheckParamsIO looks up a line's first word with valueOf
 * and calls set, and writes name() back out, while ContractDetails.toString prints the description
 * instead. Declaration order fixes the order of both outputs.
 */
package solvedex.filemanager.contracts;

/**
 * Each line has: NAME_OF_PROPERTY TheValueOfTheProperty So it is up to the parser
 * to make some allowance for colons and spaces
 */
public enum ContractDetailsEnum {

    /**
     * A rules line "purchaser P1" reaches here as set("P1", details); a second purchaser line
     * later in the file overwrites the first, so the last one wins.
     */
    purchaser("Purchaser") {
        @Override
        public String get(ContractDetails result) {
            return result.purchaser;
        }

        @Override
        public void set(String value, ContractDetails result) {
            result.purchaser = value;
        }

        @Override
        public boolean isSet(ContractDetails details) {
            // Only null counts as unset; an empty string, which a line holding just the name and
            // trailing spaces trims down to, still counts as set and is written back.
            return details.purchaser != null;
        }
    },
    /**
     * The description text is for display only; files carry the constant name, so renaming a
     * constant makes valueOf fail on older rule files, while changing the description does not.
     */
    contractid("Purchaser's identification number for the contract") {
                @Override
                public String get(ContractDetails result) {
                    return result.contractid;
                }

                @Override
                public void set(String value, ContractDetails result) {
                    result.contractid = value;
                }

                @Override
                public boolean isSet(ContractDetails details) {
                    return details.contractid != null;
                }
            },
    contractitemid("Purchaser's identification number for the item") {
                @Override
                public String get(ContractDetails result) {
                    return result.contractitemid;
                }

                @Override
                public void set(String value, ContractDetails result) {
                    result.contractitemid = value;
                }

                @Override
                public boolean isSet(ContractDetails details) {
                    return details.contractitemid != null;
                }
            },
    contracttype("Type of count contract") {
                @Override
                public String get(ContractDetails result) {
                    return result.contracttype;
                }

                @Override
                public void set(String value, ContractDetails result) {
                    result.contracttype = value;
                }

                @Override
                public boolean isSet(ContractDetails details) {
                    return details.contracttype != null;
                }
            },
    author("Author of these rules") {
                @Override
                public String get(ContractDetails result) {
                    return result.author;
                }

                @Override
                public void set(String value, ContractDetails result) {
                    result.author = value;
                }

                @Override
                public boolean isSet(ContractDetails details) {
                    return details.author != null;
                }
            },
    /**
     * The date is kept as the raw text from the file; nothing here parses or checks it.
     */
    validitydate("Valid from date") {
                @Override
                public String get(ContractDetails result) {
                    return result.validitydate;
                }

                @Override
                public void set(String value, ContractDetails result) {
                    result.validitydate = value;
                }

                @Override
                public boolean isSet(ContractDetails details) {
                    return details.validitydate != null;
                }
            },
    contractor("Intended for contractor") {
                @Override
                public String get(ContractDetails result) {
                    return result.contractor;
                }

                @Override
                public void set(String value, ContractDetails result) {
                    result.contractor = value;
                }

                @Override
                public boolean isSet(ContractDetails details) {
                    return details.contractor != null;
                }
            },
    qcmethod("Method of QC to be used") {
                @Override
                public String get(ContractDetails result) {
                    return result.qcmethod;
                }

                @Override
                public void set(String value, ContractDetails result) {
                    result.qcmethod = value;
                }

                @Override
                public boolean isSet(ContractDetails details) {
                    return details.qcmethod != null;
                }
            },
    gcprojectid("SOLVEDEX Project ID") {
                @Override
                public String get(ContractDetails result) {
                    return result.gcprojectid;
                }

                @Override
                public void set(String value, ContractDetails result) {
                    result.gcprojectid = value;
                }

                @Override
                public boolean isSet(ContractDetails details) {
                    return details.gcprojectid != null;
                }
            },
    tsdatasource("Traffic Server Datasource") {
                @Override
                public String get(ContractDetails result) {
                    return result.tsdatasource;
                }

                @Override
                public void set(String value, ContractDetails result) {
                    result.tsdatasource = value;
                }

                @Override
                public boolean isSet(ContractDetails details) {
                    return details.tsdatasource != null;
                }
            }
    /**
     * A new constant needs all three methods, and its name must be at least four characters and
     * must not start with param_, or the details parser in ContractSubmissionCheckParamsIO never
     * claims its lines.
     */
    ;

    /**
     * Human-readable label used by ContractDetails.toString and, through it,
     * ContractSubmissionRules.getDescription.
     */
    public final String description;

    private ContractDetailsEnum(String desc) {
        this.description = desc;
    }

    /**
     * Returns the raw field value, or null when it was never set.
     */
    public abstract String get(ContractDetails result);

    /**
     * Overwrites the field unconditionally; a null value makes the field unset again.
     */
    public abstract void set(String value, ContractDetails result);

    /**
     * Must agree with get, true exactly when get returns non-null, since toString and writeText
     * skip fields where this is false.
     */
    public abstract boolean isSet(ContractDetails details);
}
