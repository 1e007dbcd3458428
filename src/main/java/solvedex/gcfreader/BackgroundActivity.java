/*
 * Describes one unit of background work. Each unit has a fixed CRID, a project ID, an action ID,
 * an optional parent CRID and free-form string parameters. fromProperties and toProperties
 * round-trip it through Properties, where the keys "projectid", "actionid" and "parentcrid" are
 * reserved and every other key is a parameter. The result field holds whatever the work produces.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.Properties;

public class BackgroundActivity {
    public long projectID;
    public final long CRID;
    public long parentCRID;
    public String actionID;
    private final Properties props;
    public Object result;
    
    protected BackgroundActivity(final long crid) {
        props = new Properties();
        CRID = crid;
    }
    
    /**
     * A parent CRID of 0, the default when none is loaded, marks a top-level activity.
     */
    public boolean isTopLevel() {
        return parentCRID == 0;
    }
    
    public void setActionAndProjectID(final long pID, final String aID) {
        this.projectID = pID;
        this.actionID = aID;
    }
    
    /**
     * "projectid" and "parentcrid" must be present and numeric, or Long.parseLong throws. The
     * reserved keys are removed after putAll so they live only in the fields. Existing parameters
     * are kept or overwritten, never cleared.
     */
    public void fromProperties(Properties p) {
        setActionAndProjectID(Long.parseLong(p.getProperty("projectid")), p.getProperty("actionid"));
        parentCRID = Long.parseLong(p.getProperty("parentcrid"));
        props.putAll(p);
        props.remove("projectid");
        props.remove("actionid");
        props.remove("parentcrid");
    }
       
    /**
     * The CRID is not written. actionID must be non-null, because Properties rejects null values.
     */
    public Properties toProperties() {
        Properties result = new Properties();
        result.setProperty("projectid", Long.toString(projectID));
        result.setProperty("actionid", actionID);
        result.setProperty("parentcrid", Long.toString(parentCRID));
        // Parameters are added last, so a parameter stored under a reserved key name replaces the
        // field value in the output.
        result.putAll(props);
        return result;
    }
    
    /**
     * Matches when the project and action are equal and every key in p has the same value here.
     * Extra parameters in this activity are ignored, and an empty p matches on the IDs alone.
     */
    public boolean equals(final long projID, final String actID, final Properties p) {
        if (projectID != projID) return false;
        if (!actionID.equals(actID)) return false;
        for (Object key:p.keySet()) {
            String testValue = p.getProperty(key.toString());
            String myValue = props.getProperty(key.toString());
            if (!testValue.equals(myValue)) return false;
        }
        return true;
    }
    
    public void setParams(Properties p) {
        props.putAll(p);
    }
    
    public String getParam(final String key) {
        return props.getProperty(key);
    }
    
    public boolean getParamAsBoolean(final String key) {
        return getParamAsBoolean(key, false);
    }
    
    public boolean getParamAsBoolean(final String key, boolean defaultValue) {
        String paramValue = getParam(key);
        if (paramValue == null) return defaultValue;
        // Only "true", in any case, gives true. Any other present value gives false.
        return Boolean.parseBoolean(paramValue);
    }
    
    public long getParamAsLong(final String key) {
        // A missing or non-numeric parameter throws NumberFormatException.
        return Long.parseLong(getParam(key));
    }
    
    public void setParam(final String key, final boolean value) {
        setParam(key, Boolean.toString(value));
    }
    
    public void setParam(final String key, final long value) {
        setParam(key, Long.toString(value));
    }
    
    public void setParam(final String key, final String value) {
        props.setProperty(key, value);
    }
    
    public String[] getParamAsStringArray(String key) {
        String values = getParam(key);
        if (values == null) return null;
        // Stored arrays are '|'-separated strings.
        return RawFmtUtils.split(values, '|');
    }
}
