/*
 * Lists the built-in selector presets. Each constant writes its own has-counts rule into the
 * GCFileSelector it is handed. TOCDocument.addSystemSelector builds a station selector, stores it
 * under the constant's name and passes that selector's rules to setRules.
 */
package solvedex.filemanager.countbooks;

import solvedex.gcfselectors.GCFileSelector;
import solvedex.gcfselectors.HasCountsOperand;
import solvedex.traffic.formats.IdDesc;

public enum SYSTEM_SELECTORS implements IdDesc {
    /**
     * Leaves the rules exactly as TOCStationSelector built them, so this preset adds no has-counts
     * condition.
     */
    _DEFAULT("Default") {
        @Override
        public void setRules(GCFileSelector result) throws Exception {
         //DOES NOTHING HERE
        }        
    },
    _TIMELESS("Timeless") {
        @Override
        public void setRules(GCFileSelector result) throws Exception {
            // Limits matching to the timeless has-counts state.
            result.setHasCounts(HasCountsOperand.HasCountsOperandState.timeless);
        }
    },
    _HASCOUNTS("Has counts") {
        @Override
        public void setRules(GCFileSelector result)throws Exception  {
            result.setHasCounts(HasCountsOperand.HasCountsOperandState.hascounts);
        }
    };
    private final String desc;
    SYSTEM_SELECTORS(String d)
    {
        this.desc=d;
    }
    
    @Override
    public String getId() {
        // The ID is the constant name, for example "_TIMELESS", and addSystemSelector uses it
        // unchanged as the selector map key.
        return this.name();
    }

    @Override
    public String getDescription() {
        return this.desc;
    }
    /**
     * Each constant must supply its rule here, and the call may throw on whatever GCFileSelector
     * rejects.
     */
    public abstract void setRules(GCFileSelector result) throws Exception ;
}
