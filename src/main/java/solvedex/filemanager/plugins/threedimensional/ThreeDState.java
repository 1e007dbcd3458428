package solvedex.filemanager.plugins.threedimensional;

/**
 *
 * Represents a single 3D position chunk in time+space
 */
public class ThreeDState extends ThreeDTimedObject {
    /**
     * Position and rotation at the time given by the inherited timeMSecs.
     */
    public ThreeDVector position;
    public ThreeDVector rotation;
}
