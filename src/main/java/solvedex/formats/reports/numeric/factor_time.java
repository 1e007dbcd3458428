/*
 * Monthly single-field report on the user-defined tally field named by the constructor argument,
 * with integer values.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyFieldNamespaceEnum;

public class factor_time extends SingleTFReport {
    
    private final String prop;
    
    public factor_time(String prop) {
        this.prop = prop;
    }
    
    /**
     * A name the user-defined namespace cannot resolve yields null here instead of an exception.
     */
    public TallyCountField getTalliedProperty() {
        try {
            return TallyFieldNamespaceEnum.userdefined.fromField(prop);
        } catch (Exception e) {
            return null;
        }
    }
    
    public boolean isInteger() {
        return true;
    }
    
    protected boolean matchesTD(TallyDurationEnum TD) {
        return TD==TallyDurationEnum.month;
    }

}
