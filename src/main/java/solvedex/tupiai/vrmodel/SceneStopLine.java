package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.ChannelDirEnum;

/**
 * Anchor points of a stop or give-way line. A stop or yield line is defined by two anchor points
 *
 **/
public class SceneStopLine extends AbstractSceneLine {

    public ChannelDirEnum flowDirection;
    public SceneSignal signal;

    protected SceneStopLine(SceneGeometry p, String id, String title, String color, SceneSignal signal) {
        super(p, id, title, color);
        this.signal = signal;
        // A false result is ignored; flowDirection may then stay undefined or null.
        setFlowDirection(id); //Attempt to determine flow direction from the ID
    }

    /**
     * Tries the label first, then the lower-cased enum name. Returns true only for a defined
     * direction.
     */
    public boolean setFlowDirection(String value) {
        try {
            flowDirection = ChannelDirEnum.fromLabel(value);
            if (flowDirection != ChannelDirEnum.undefined)
                return true;
        } catch(Exception e) {
            //Fall through to enum name lookup
        }
        try {
            flowDirection = ChannelDirEnum.valueOf(value.toLowerCase());
            if (flowDirection == ChannelDirEnum.undefined)
                return false;
            return true;
        } catch(Exception e) {
            return false;
        }
    }

}
