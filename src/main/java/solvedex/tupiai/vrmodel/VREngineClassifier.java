package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.tupiai.trajectory.ObjectTrajectory;

/**
 * Classify an object, for statistical analysis:
 * <ul>
 * <li>DTPS School Zones</li>
 * <li>Coco Dataset</li>
 * </ul>
 *
 */
public interface VREngineClassifier extends IdDesc {

    /**
     * Return type class for the given trajectory
     */
    int getObjectClass(ObjectTrajectory trajectory);
    
    /**
     * Maps a COCO class index to this classifier's class.
     */
    int getObjectClassFromCoco(int cocoClass);

    SpecialClassificationCounter getWKTypeClassifier(WKTypeClass cocoClass);

    void assignTo(ClassifiedVehTypeDef classifiedVehTypeDef);
    
}
