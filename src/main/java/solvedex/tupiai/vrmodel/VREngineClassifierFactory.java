package solvedex.tupiai.vrmodel;

/**
 * List (for user interfaces) of vrengine classification libraries:
 * <ul>
 * <li>DTPS School Zones</li>
 * <li>Coco Dataset</li>
 * </ul> 
 *
 */
public enum VREngineClassifierFactory {

    /**
     * The classifier is loaded by reflection, so this name must match a class on the classpath.
     */
    coco("solvedex.tupiai.opencv.CocoObjectClassifier"), //COCO classes

    dtpschoolzone("solvedex.gcfreader.extensions.vicroads.schoolcrossings.ObjectTrajectoryClassifier");

    public final String className;

    VREngineClassifierFactory(String className) {
        this.className = className;
    }

    /**
     * Needs a public no-arg constructor; throws if the class is missing or is not a
     * VREngineClassifier.
     */
    public VREngineClassifier create() throws Exception {
        return (VREngineClassifier) Class.forName(className).newInstance();
    }

}
