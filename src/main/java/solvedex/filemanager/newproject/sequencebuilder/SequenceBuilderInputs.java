/*
 * Holds the user's choices for the sequence builder: the selected plan, copied into a fixed
 * planParams object, and the photo chain ID, with toString giving the plan's description used in
 * output names.
 */
package solvedex.filemanager.newproject.sequencebuilder;

import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.filemanager.surveys.SequenceVehiclePlan;

import java.io.File;
import java.util.List;

public class SequenceBuilderInputs implements ProjectMacroInputs {
    File initialFile;
    public final SequenceVehiclePlan planParams = new SequenceVehiclePlan(null);
    public String photoChainID;

    @Override
    public String toString() {
        return this.planParams.getDescription();
    }

    /**
     * Copies the first plan whose ID matches. It returns false, leaving planParams unchanged, when
     * the list is empty or no ID matches.
     */
    public boolean setFrom(List<SequenceVehiclePlan> plans, long selectedID) {
        for (SequenceVehiclePlan p : plans) {
            if (p.ID == selectedID) {
                setFrom(p);
                return true;
            }
        }
        return false;
    }

    public void setFrom(SequenceVehiclePlan p){
        this.planParams.setFrom(p);
    }
}
