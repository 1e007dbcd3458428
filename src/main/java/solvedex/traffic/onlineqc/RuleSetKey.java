package solvedex.traffic.onlineqc;

/**
 * Enum of rule sets implemented in the system.
 */
public enum RuleSetKey {
    
    basic("Basic Traffic QC", "Example Counts Inc.", "solvedex.traffic.onlineqc.BasicTrafficQC"),
    /**
     * Constant names are the keys accepted by fromId; the third argument is a class name loaded by
     * reflection, so renaming that class breaks the key.
     */
    ncdot("Regional portable", "Regional Transport Agency", "solvedex.traffic.onlineqc.ncdot.NCDOT_TrafficRules");
    
    public final String ruleSetClass;
    public final String name;
    public final String creator;

    RuleSetKey(String n, String c, String cn) {
        this.name = n;
        this.ruleSetClass = cn;
        this.creator = c;
    }
    
    
    public String getId() {
        return this.name();
    }
    
    
    /**
     * Locate the rule set based on the key.
     * @param key the key for locating the ruleset
     * @return the ruleset
     */
    public static RuleSetKey fromId(String key) {
        try {
            // valueOf is case-sensitive and throws on null or unknown names; both cases fall back
            // to basic.
            return RuleSetKey.valueOf(key);
        } catch (Exception ex) {
            return RuleSetKey.basic;
        }
    }
    
    
    /**
     * Returns the description for the rule set.
     * @return the description
     * @throws Exception if there was a problem getting the description
     */
    public String getDescription() throws Exception {
        // A new rule set instance is created on every call.
        OnlineQCCheckRuleSet rs = (OnlineQCCheckRuleSet) Class.forName(ruleSetClass).newInstance();
        return rs.getDescription();
    }
}
