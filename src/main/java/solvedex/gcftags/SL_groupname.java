/*
 * Station-label field bound to the groupname element of the station label.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.StationLabelElementField;

public class SL_groupname extends SL {

    public SL_groupname() {
        super(StationLabelElementField.groupname);
    }
}
