/*
 * Holds one counter per vehicle class ID, from 0 to the classifier's highest ID. add increments
 * the counter chosen by the matching rule's class ID.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.filemanager.ClassificationSystemRulesTableController;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.VehicleRec;

public class ChannelCountData {

    public final ClassificationSystemRulesTableController.ChannelClassCountData[] counts;
 
    public ChannelCountData( VehicleClassificationSystem observationClassifier) {
        // For example, a highest class ID of 13 gives 14 slots. All slots are filled up front, and
        // a rule class ID outside 0..highest throws ArrayIndexOutOfBoundsException.
        counts = new ClassificationSystemRulesTableController.ChannelClassCountData[1+observationClassifier.getHighestClassID()];
        for ( int i = 0; i< counts.length; i++ ) {
            counts[i] = new ClassificationSystemRulesTableController.ChannelClassCountData();
        }
    }

    public void add(VCRule rule, VehicleRec veh) {
        counts[rule.vehClassID()].inc(veh);
    }    
}
