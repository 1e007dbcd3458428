package solvedex.filemanager.plugins.threedimensional;

/**
 *
 * Represents a single car movement from a starting
 * location to an ending location at a specific
 * duration/speed (really distance)
 */
public class ThreeDTrajectory {
    public final Integer channelID;
    public final ThreeDVector startPosition, endPosition, rotation;
    /**
     * Distance between start and end, computed once in the constructor; since the position fields
     * are final references but ThreeDVector is mutable, changing either vector later leaves this
     * value stale.
     */
    public final double length; //precalculated to speed up processes
    
    public ThreeDTrajectory(Integer channelID, ThreeDVector startPosition, ThreeDVector endPosition,
            ThreeDVector rotation) {
        super();
        this.channelID = channelID;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.rotation = rotation;
        // Both positions must be non-null here or construction fails.
        this.length = this.startPosition.substract(this.endPosition).length();
    }
    
}
